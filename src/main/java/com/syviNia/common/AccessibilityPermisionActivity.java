/*
 * Shows a dialog-sized prompt that asks the user to turn on an accessibility service. The prompt
 * is built by loading a shared popup frame and placing the permission layout in its middle area.
 * Skip closes the screen. Next opens the system accessibility settings for a result, and when that
 * screen returns, the prompt reports RESULT_OK to its caller and closes. Back does nothing, so
 * only the two buttons can end it.
 */
package com.syviNia.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;

public class AccessibilityPermisionActivity extends Activity{

	/**
	 * Request code for the accessibility settings screen, matched in onActivityResult. The sibling
	 * prompts use 1001 and 1002, so the three stay distinct.
	 */
	public static final int REQUEST_ENABLE = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because requesting a window feature after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		// The window fills the screen width and wraps its content height, which makes the activity
		// look like a dialog.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		ImageView imageView = ((ImageView) findViewById(R.id.titleImageView));
		imageView.setImageResource(R.drawable.escan_logo_shadow);
		LinearLayout llcenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Passing the container as the parent attaches the inflated permission content directly
		// inside the popup's middle area.
		inflater.inflate(R.layout.activity_accessibility_permission, llcenter);
		TextView titileTextview = ((TextView) findViewById(R.id.commonTitleId));
		titileTextview.setText(R.string.title_activity_accessibility_parental_permission);		
		Button btnCross = ((Button) findViewById(R.id.btnCancelCommon));
		btnCross.setVisibility(View.GONE);
		Button closeButton = ((Button) findViewById(R.id.btnCloseCommon));
		closeButton.setText(R.string.skip);
		closeButton.setOnClickListener(skipListener);
		Button okButton = ((Button) findViewById(R.id.btnOkCommon));
		okButton.setText(R.string.next);
		okButton.setOnClickListener(clickListener);
	}

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	OnClickListener skipListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent gotoSettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			startActivityForResult(gotoSettings, REQUEST_ENABLE);
		}
	};

	@Override
	public void onBackPressed() {
		// Back is ignored; the user has to choose Skip or Next
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		Log.v("Request code", requestCode+":"+resultCode+":"+data);
		switch (requestCode) {
		case REQUEST_ENABLE:
			// resultCode is not checked. Any return from the settings screen counts as success, so
			// this code never learns whether the service was actually enabled.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		
	}

}
