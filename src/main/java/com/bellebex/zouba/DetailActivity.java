/*
 * Shows the full details of one activity entry passed in through the launching Intent. Its text
 * fields are filled directly on the main thread, while five images are each downloaded on their
 * own background thread. Every worker thread posts a Message to the shared handler, whose what
 * code picks the view to update: 0 for the theme icon, 1 to 4 for the numbered icons and 5 for the
 * collect result. The share button builds its popup menu on first use and reuses it after that.
 * The collect button runs HttpClientHelper.collectStore on a worker thread and reports back
 * through the same handler.
 */
package com.bellebex.zouba;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.zouba.util.HttpClientHelper;

public class DetailActivity extends Activity{
	// 返回
	private ImageButton backImgBtn = null;
	// 活动主题图标
	private ImageView activityThemeIcon = null;
	// 活动名称
	private TextView activityNameTv = null;
	// 商户名称
	private TextView storeNameTv = null;
	// 活动类型
	private TextView activityTypeTv = null;
	// 活动内容
	private TextView activityContentTv = null;
	// 活动时间
	private TextView activityTimeTv = null;
	// 活动地点
	private TextView activityAddressTv = null;
	// 参与方式
	private TextView activityParticipationTv = null;
	// 备注
	private TextView activityNoteTv = null;
	// 活动图标1
	private ImageView icon1 = null;
	// 活动图标2
	private ImageView icon2 = null;
	// 活动图标3
	private ImageView icon3 = null;
	// 活动图标4
	private ImageView icon4 = null;
	// 取消
	private Button menuCancel = null;
	// 分享
	private ImageButton shareBtn = null;
	// 收藏
	private ImageButton collectBtn = null;
	// 弹出菜单布局
	private View popMenuView = null;
	// 弹出菜单
	private PopupWindow popMenu = null;
	// 活动主题图标
	private String themeIconBitmap = null;
	// 活动图标1
	private String icon1Bitmap = null;
	// 活动图标2
	private String icon2Bitmap = null;
	// 活动图标3
	private String icon3Bitmap = null;
	// 活动图标4
	private String icon4Bitmap = null;
	// 从活动列表传来的活动活动数据
	private com.bellebex.zouba.entity.Activity activity = null;
	// 定义Handler更新相应的UI组件
	Handler handler = new Handler()
	{
		// Runs on the main thread, because the no-argument Handler constructor binds to the Looper
		// of the thread that creates it, and this field is initialised while the Activity object
		// is built there.
		public void handleMessage(Message msg)
		{
			// The what codes here must match the ones the senders in onCreate set; for example, a
			// message with what 3 puts its bitmap into icon3, so a mismatched code would show an
			// image in the wrong slot.
			if(msg.what == 0)
			{
				// 更新活动主题图标
				Bitmap bitmap = (Bitmap) msg.obj;
				activityThemeIcon.setImageBitmap(bitmap);
			}
			else if(msg.what == 1)
			{
				// 更新活动图标1
				Bitmap bitmap = (Bitmap) msg.obj;
				icon1.setImageBitmap(bitmap);
			}
			else if(msg.what == 2)
			{
				// 更新活动图标2
				Bitmap bitmap = (Bitmap) msg.obj;
				icon2.setImageBitmap(bitmap);
			}
			else if(msg.what == 3)
			{
				// 更新活动图标3
				Bitmap bitmap = (Bitmap) msg.obj;
				icon3.setImageBitmap(bitmap);
			}
			else if(msg.what == 4)
			{
				// 更新活动图标4
				Bitmap bitmap = (Bitmap) msg.obj;
				icon4.setImageBitmap(bitmap);
			}
			else if(msg.what == 5)
			{
				// Code 5 is sent only by the collect thread once collectStore returns.
				Toast.makeText(DetailActivity.this, "店铺已收藏", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		getActionBar().hide();
		// The view lookups below depend on this layout being set first; findViewById returns null
		// for ids not in the current content view.
		setContentView(R.layout.detail_activity);
		
		// 返回
		backImgBtn = (ImageButton)findViewById(R.id.backImgBtn);
		backImgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen and returns to the one beneath it on the back stack.
				finish();
			}
		});
		// 活动名称
		activityNameTv = (TextView)findViewById(R.id.activityName);
		// 商户名称
		storeNameTv = (TextView)findViewById(R.id.storeName);
		// 活动类型
		activityTypeTv = (TextView)findViewById(R.id.activityType);
		// 活动内容
		activityContentTv = (TextView)findViewById(R.id.activityContent);
		// 活动时间
		activityTimeTv = (TextView)findViewById(R.id.activityTime);
		// 活动地点
		activityAddressTv = (TextView)findViewById(R.id.activityAddress);
		// 参与方式
		activityParticipationTv = (TextView)findViewById(R.id.activityParticipation);
		// 备注
		activityNoteTv = (TextView)findViewById(R.id.activityNote);
		// 活动主题图标
		activityThemeIcon = (ImageView)findViewById(R.id.activityThemeIcon);
		// 活动图标1
		icon1 = (ImageView) findViewById(R.id.activityIcon1);
		// 活动图标2
		icon2 = (ImageView) findViewById(R.id.activityIcon2);
		// 活动图标3
		icon3 = (ImageView) findViewById(R.id.activityIcon3);
		// 活动图标4
		icon4 = (ImageView) findViewById(R.id.activityIcon4);
		// 分享
		shareBtn = (ImageButton)findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// 初始化分享的下拉界面
				if(popMenu == null)
				{
					// 得到布局
					popMenuView = getLayoutInflater().inflate(R.layout.share_menu, null);
					
					// 得到取消
					menuCancel = (Button)popMenuView.findViewById(R.id.cancel);
					// 给取消绑定监听器，使之消失
					menuCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// popMenu is already assigned by the time this can run, because the
							// menu becomes visible only after the PopupWindow is constructed
							// below.
							popMenu.dismiss();
						}
					});
					
					// 将 popMenu 显示在 popMenuView
					popMenu = new PopupWindow(popMenuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
					// A background drawable lets the PopupWindow close when the user touches
					// outside it or presses back.
					popMenu.setBackgroundDrawable(new BitmapDrawable());
				}
				
				// 显示分享界面
				popMenu.showAtLocation(shareBtn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		// 收藏
		collectBtn = (ImageButton)findViewById(R.id.collectBtn);
		collectBtn.setOnClickListener(new View.OnClickListener() 
		{
			// The network call is made on a worker thread because Android rejects network access
			// on the main thread.
			public void onClick(View v) 
			{
				// 采用Thread子线程处理并用子线程方法返回结果
				new Thread()
				{
					public void run()
					{
						int collectCount = 0;
						// 调用收藏方法
						collectCount = HttpClientHelper.collectStore(DetailActivity.this, activity.getStore());
						
						Message msg = new Message();
						msg.obj = collectCount;
						msg.what = 5;
						
						// Hands the result to the main thread, where code 5 shows the confirmation
						// toast.
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		
		// The fully qualified name is needed because the entity class has the same simple name as
		// android.app.Activity, which this class extends.
		activity = (com.bellebex.zouba.entity.Activity) getIntent().getSerializableExtra("activity");
		// With no extra, the views keep their layout defaults and no download threads are started.
		if(activity != null)
		{
			// The image addresses are copied into fields so that the anonymous threads below can
			// read them.
			themeIconBitmap = activity.getThemeIcon();
			icon1Bitmap = activity.getIcon1();
			icon2Bitmap = activity.getIcon2();
			icon3Bitmap = activity.getIcon3();
			icon4Bitmap = activity.getIcon4();
			
			// 线程更新主题图像
			new Thread()
			{
				@Override
				public void run() 
				{
					// 得到主题图片的Bitmap
					Bitmap bitmap = HttpClientHelper.returnBitMap(themeIconBitmap);
					// 将该线程的消息放入消息队列
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}.start();
			// 线程更新活动图标1
			new Thread()
			{
				@Override
				public void run() 
				{
					// 得到activity图片的Bitmap
					Bitmap bitmap = HttpClientHelper.returnBitMap(icon1Bitmap);
					// 将该线程的消息放入消息队列
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}.start();
			// 线程更新活动图标2
			new Thread()
			{
				@Override
				public void run() 
				{
					// 得到activity图片的Bitmap
					Bitmap bitmap = HttpClientHelper.returnBitMap(icon2Bitmap);
					// 将该线程的消息放入消息队列
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}.start();
			// 线程更新活动图标3
			new Thread()
			{
				@Override
				public void run() 
				{
					// 得到activity图片的Bitmap
					Bitmap bitmap = HttpClientHelper.returnBitMap(icon3Bitmap);
					// 将该线程的消息放入消息队列
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}.start();
			// 线程更新活动图标4
			new Thread()
			{
				@Override
				public void run() 
				{
					// 得到activity图片的Bitmap
					Bitmap bitmap = HttpClientHelper.returnBitMap(icon4Bitmap);
					// 将该线程的消息放入消息队列
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}.start();
			// These setText calls run at once on the main thread, so the text appears while the
			// images are still loading.
			activityNameTv.setText(activity.getName());
			storeNameTv.setText("商户名称：" + activity.getStoreName());
			activityTypeTv.setText("活动类型：" + activity.getType());
			activityContentTv.setText("活动简介：" +activity.getContent());
			// For example, a start of 9:00 and an end of 18:00 give "活动时间：9:00~18:00".
			activityTimeTv.setText("活动时间：" + activity.getStartTime() + "~" + activity.getEndTime());
			activityAddressTv.setText("活动地点：" + activity.getAddress());
			activityParticipationTv.setText("参与方式：" + activity.getParticipation());
			activityNoteTv.setText("备注：" + activity.getNote());
			
		}
		super.onCreate(savedInstanceState);
	}
	
}
