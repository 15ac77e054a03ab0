/*
 * Shows the settings screen: a custom action bar whose back icon finishes the activity, the
 * installed version name, a version-check row and an about row that opens AboutUsActivity. Tapping
 * the version row fetches the latest version code on a new thread and posts it to handler, which
 * runs on the main thread and compares it with the installed code. When the remote code is higher,
 * a dialog offers an update, and the APK download is queued with DownloadManager from another
 * thread.
 */
package com.bellebex.zouba;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.zouba.util.APK;
import com.bellebex.zouba.util.HttpClientHelper;

public class SettingActivity extends Activity{

	private ImageView backIv = null;
	private TextView versionTv = null;
	
	private View versionView = null;
	private View aboutView = null;
	
	/**
	 * Created on the thread that constructs the activity, so handleMessage runs there and may show
	 * dialogs and toasts; worker threads reach the UI only through it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				
				String versionCode = (String) msg.obj;
				
				// A null or empty reply shows the up-to-date toast. A remote code above the
				// installed one offers the update; an equal or lower one shows the toast too.
				if (versionCode != null && !versionCode.equals("")) {
					
					// The reply is read as a decimal integer, so a remote code of 12 against an
					// installed 11 opens the dialog, while 11 or lower shows the toast.
					int versionCodeValue = Integer.parseInt(versionCode);
					
					if (versionCodeValue > APK.getVerCode(SettingActivity.this)) {
						
						new AlertDialog.Builder(SettingActivity.this).setTitle("有新版本，是否更新？")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										new Thread() {
											
											public void run() {
												
												Resources resources = getResources();
												// The APK address is the two string resources joined
												// with nothing between them.
												String apkUrl = resources.getString(R.string.url)
														+ resources.getString(R.string.downloadApk);
												DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
												DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
												
												// The download is saved as Zouba.apk under
												// Zouba/update in the public Downloads folder, and its
												// notification stays after completion.
												request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Zouba/update/Zouba.apk");
												request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
												downloadManager.enqueue(request);
											}
										}.start();
									}
								}).setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
									
									// Leaving this empty still closes the dialog, since dialog
									// buttons dismiss it by default.
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
					} else {
						Toast.makeText(SettingActivity.this, "已是最新版", Toast.LENGTH_LONG).show();
					}
				} else {
					
					Toast.makeText(SettingActivity.this, "已是最新版", Toast.LENGTH_LONG).show();
				}
			} else {
				// error
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.back_action_bar, null);

		backIv = (ImageView) view.findViewById(R.id.backIv);
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SettingActivity.this.finish();
			}
		});
		
		actionBar.setCustomView(view);
		
		versionTv = (TextView)findViewById(R.id.versionTv);
		versionTv.setText(APK.getVerName(this));
		
		versionView = findViewById(R.id.version);
		versionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				new Thread() {
					
					public void run() {
						
						// getLastVersion is a network call, so it runs here rather than on the
						// main thread; the string it returns, even null, is passed on unchanged.
						String versionCode = HttpClientHelper.getLastVersion(SettingActivity.this);
						Message msg = new Message();
						msg.obj = versionCode;
						// what 0 is the code handleMessage treats as a version reply.
						msg.what = 0;
						handler.sendMessage(msg);
					};
				}.start();
			}
		});
		
		aboutView = findViewById(R.id.aboutView);
		aboutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		super.onCreate(savedInstanceState);
	}
}
