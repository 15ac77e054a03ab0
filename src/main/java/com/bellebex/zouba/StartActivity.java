/*
 * Runs the app's splash screen: it checks for a newer app version, then routes to the main screen.
 * A background thread fetches the server's latest version code and posts it as message 0 to the
 * main-thread handler, which compares it with the installed version code. If the server's is
 * newer, a dialog offers to download the new APK through DownloadManager. Both dialog buttons, and
 * both the no-update and no-version paths, call authenticate(). That method either waits briefly
 * or calls the authentication service with the stored value, then opens MainFragmentActivity and
 * finishes this screen.
 */
package com.bellebex.zouba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bellebex.zouba.util.APK;
import com.bellebex.zouba.util.Authentication;
import com.bellebex.zouba.util.HttpClientHelper;

public class StartActivity extends Activity {

	private SharedPreferences share;
	private String authentication = null;
	private String authenticationUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.start);

		// The version lookup is a network call, so it runs off the main thread and returns its
		// string through the handler.
		new Thread() {
			@Override
			public void run() {
				String versionCode = HttpClientHelper.getLastVersion(StartActivity.this);
				Message msg = new Message();
				msg.obj = versionCode;
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}.start();
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * The handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there and may show dialogs and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				String versionCode = (String) msg.obj;
				// A null or empty version string skips the comparison and goes straight to
				// authentication.
				if (versionCode != null && !versionCode.equals("")) {
					int versionCodeV = Integer.parseInt(versionCode);
					int curVersionCode = APK.getVerCode(StartActivity.this);
					// For example, server "12" against installed 11 shows the dialog, while "11"
					// against 11 goes straight to authenticate().
					if (versionCodeV > curVersionCode) {
						new AlertDialog.Builder(StartActivity.this)
								.setTitle("有新版本，是否更新？").setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										// DownloadManager saves the file as Zouba.apk under
										// Zouba/update in the public Downloads folder (Android
										// refuses other folders). authenticate() runs at once and
										// does not wait for the download.
										new Thread() {
											@Override
											public void run() {
												Resources res = getResources();
												
												// The download URL is the base url string followed
												// by the downloadApk path.
												String apkUrl = res.getString(R.string.url) + res.getString(R.string.downloadApk);
												
												DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
												DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
												request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
														"Zouba/update/Zouba.apk");
												request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
												request.setMimeType("application/vnd.android.package-archive");
												downloadManager.enqueue(request);
											}
										}.start();
										
										authenticate();
									}
								}).setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										authenticate();
									}
								}).show();
					} else {
						authenticate();
					}
				} else {
					authenticate();
				}
			}
			
		}
	};
	
	/**
	 * Reads the saved authentication value from the private "Zouba" preferences, where "" is the
	 * default when nothing is stored under that key.
	 */
	private void authenticate() {
		share = getSharedPreferences("Zouba", MODE_PRIVATE);
		authentication = share.getString("authentication", "");
		
		if (authentication.equals("")) {
			
			// With no stored value the splash stays up for 2900 ms before the main screen opens;
			// finish() keeps the splash out of the back stack.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent mainIntent = new Intent(StartActivity.this, MainFragmentActivity.class);
					StartActivity.this.startActivity(mainIntent);
					StartActivity.this.finish();
				}
			}, 2900);
			
		} else {
			Resources res = getResources();
			authenticationUrl = res.getString(R.string.url) + res.getString(R.string.authentication);
			
			// The listener ignores the result string, so the main screen opens whenever the call
			// reports completion, whatever it returned.
			Authentication.authentication(authenticationUrl, 
					authentication, new Authentication.RegisterCompletedListener() {
				@Override
				public void registerCompleted(String result) {
					Intent mainIntent = new Intent(StartActivity.this, MainFragmentActivity.class);
					StartActivity.this.startActivity(mainIntent);
					StartActivity.this.finish();
				}
			});
		}
	}

}
