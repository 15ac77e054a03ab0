/*
 * Shows one story. onCreate loads the story's web page from the base url plus the story id, and
 * sets the title from the AbstractStory passed in the intent. A worker thread fetches the header
 * icon from the "detail_icon_bitmap" string extra and posts the bitmap to handler, which displays
 * it on the main thread.
 */
package com.bellebex.zouba;

import android.annotation.SuppressLint;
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

import com.bellebex.zouba.entity.AbstractStory;
import com.bellebex.zouba.util.HttpClientHelper;

@SuppressLint("HandlerLeak") 
public class DetailStoryActivity extends Activity{

	private WebView webView = null;
	private ImageButton backImgBtn = null;
	private ImageView shopDetailIcon = null;  //上方的店铺图标，作为背景
	private TextView titleTv = null;  //支吧故事的标题
	private String detailIconBitmap = null;  //原详情页面的店铺主图标
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().hide();
		setContentView(R.layout.detail_story);
		webView = (WebView)findViewById(R.id.storyContent);	
		WebSettings webSettings = webView.getSettings();		
		// Single-column layout fits the page's content to the WebView width so it reads without
		// sideways scrolling.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);		
		backImgBtn = (ImageButton)findViewById(R.id.backImgBtn);
		backImgBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});
		shopDetailIcon = (ImageView)findViewById(R.id.shopDetailIcon);
		titleTv = (TextView)findViewById(R.id.title);
		
		Intent intent = getIntent();
		AbstractStory abstractStory = (AbstractStory)intent.getSerializableExtra("abstract_story");
		Resources res = getResources();
		String url = res.getString(R.string.url);
		String getStoryContent = res.getString(R.string.getStoryContent);
		// The query appends the story id; for example, an id of 7 yields the base url, then the
		// story path, then "?id=7".
		getStoryContent = url + getStoryContent + "?id=" + abstractStory.getId();
		webView.loadUrl(getStoryContent);	
		
		detailIconBitmap = (String)intent.getStringExtra("detail_icon_bitmap");
		new Thread() {
			public void run() {
				Bitmap bitmap = HttpClientHelper.returnBitMap(detailIconBitmap);
				Message msg = new Message();
				// What 1 is the only value handler acts on; 0, 2 and any other value are ignored.
				msg.what = 1;
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
		}.start();
		titleTv.setText(abstractStory.getTitle());
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so setImageBitmap runs on the
	 * UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: break;
			case 1 : 
				Bitmap bitmap = (Bitmap)msg.obj;
				shopDetailIcon.setImageBitmap(bitmap);
				break;
			case 2: break;
			default:
				break;
			}
			super.handleMessage(msg);
		}		
	};
	
	
}
