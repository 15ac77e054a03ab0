/*
 * Shows the about-us layout under a custom action bar whose back image closes this screen.
 */
package com.bellebex.zouba;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public class AboutUsActivity extends Activity {
	private ImageView backIv = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about_us);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater)getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.back_action_bar, null);
		backIv = (ImageView)v.findViewById(R.id.backIv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() closes only this activity, returning to whichever screen started it.
				finish();
			}
		});
		
		actionBar.setCustomView(v);
		
		super.onCreate(savedInstanceState);
	}
}
