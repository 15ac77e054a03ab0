/*
 * Shows one recommendation article received as a Serializable extra under
 * "abstract_recommendation". The article body is loaded into a WebView from an address built from
 * two string resources and the recommendation id. The header icon address comes as the string
 * extra "detail_icon_bitmap"; that image is downloaded on a worker thread and handed to the
 * main-thread handler with code 1.
 */
package com.bellebex.zouba;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.zouba.entity.AbstractRecommendation;
import com.bellebex.zouba.util.HttpClientHelper;

public class DetailRecommendationActivity extends Activity{
	// 推荐内容页面
	private WebView webView = null;
	// 返回
	private ImageButton backImgBtn = null;
	// 图标
	private ImageView shopDetailIcon = null;
	// 标题
	private TextView titleTv = null;
	// 展示页面ICON
	private String detailIconBitmap = null;
	// 传过来的推荐资讯数据
	private AbstractRecommendation abstractRecommendation = null;
	// 定义Handler更新相应的UI组件
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Code 1 is the only value handled; any other message falls through to the base
			// Handler.
			if(msg.what == 1)
			{
				Bitmap bitmap = (Bitmap) msg.obj;
				shopDetailIcon.setImageBitmap(bitmap);
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		getActionBar().hide();
		setContentView(R.layout.detail_recommendation);
		webView = (WebView) findViewById(R.id.recommendationContent); 
		WebSettings settings = webView.getSettings();
		// SINGLE_COLUMN lays the page content out to fit the width of the WebView.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 返回
		backImgBtn = (ImageButton)findViewById(R.id.backImgBtn);
		backImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 图标
		shopDetailIcon = (ImageView) findViewById(R.id.shopDetailIcon);
		// 标题
		titleTv = (TextView)findViewById(R.id.title);
		
		Intent intent = getIntent();
		abstractRecommendation = (AbstractRecommendation) intent.getSerializableExtra("abstract_recommendation");
		// 得到内容
		Resources r=getResources();
		String urlString = r.getString(R.string.url);
		String getRecommendationContentUrl = r.getString(R.string.getRecommendationContent);
		// The parts are joined with no separator added, so the two resources must supply any
		// slashes themselves; for example, base B, path P and id 7 give "BP?id=7".
		webView.loadUrl(urlString + getRecommendationContentUrl +"?id=" + abstractRecommendation.getId());
		
		detailIconBitmap = intent.getStringExtra("detail_icon_bitmap");
		// 线程获取图像
		new Thread()
		{
			// The download runs off the main thread, and the result is posted back so that the
			// ImageView is updated only on the UI thread.
			public void run()
			{
				// 得到图标图片的Bitmap
				Bitmap bitmap = HttpClientHelper.returnBitMap(detailIconBitmap);
				// 将该线程的消息放入消息队列
				Message msg = new Message();
				msg.obj = bitmap;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
		// 标题
		titleTv.setText(abstractRecommendation.getTitle());
		super.onCreate(savedInstanceState);
	}
	
}
