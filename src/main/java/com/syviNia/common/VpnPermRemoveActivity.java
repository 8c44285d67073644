/*
 * Shows a pop-up in the shared common layout to confirm turning off the firewall VPN. OK stops
 * SinkholeService, opens the system VPN settings screen and closes. The close button, relabelled
 * cancel, only closes.
 */
package com.syviNia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.syviNia.firewall.SinkholeService;

/**
 * Activity that stops the firewall VPN and opens the system VPN settings
 * 
 *
 */
public class VpnPermRemoveActivity extends Activity {
	public static final int REQUEST_VPN = 1010;
	private final String TAG = VpnPermRemoveActivity.class.getSimpleName();

	public SharedPreferences getPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);

		// The window is sized after setContentView, so the dialog spans the screen width but is
		// only as tall as its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((ImageView) findViewById(R.id.titleImageView)).setImageResource(R.drawable.escan_logo_shadow);
		LinearLayout llcenter = (LinearLayout) findViewById(R.id.middelCommonLayout);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The page-specific view is inflated into the middle container of the shared layout and
		// attached as its child.
		inflater.inflate(R.layout.activity_vpn_permission_remove, llcenter);

		TextView tvCommonTitle = (TextView) findViewById(R.id.commonTitleId);
		tvCommonTitle.setText(R.string.vpn);

		Button btnCancel = (Button) findViewById(R.id.btnCancelCommon);
		// Only two of the shared layout's three buttons are used here.
		btnCancel.setVisibility(View.GONE);

		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setText(R.string.cancel);
		btnClose.setOnClickListener(skipListener);

		Button btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setText(R.string.ok);
		btnSave.setOnClickListener(clickListener);
	}

	View.OnClickListener skipListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Back is ignored, so the prompt can only be left through its buttons.
		return;
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			SinkholeService.stop("prepared", VpnPermRemoveActivity.this);
			// The settings screen is opened in a new task, and this activity finishes right after,
			// so it is not left behind.
			Intent settingsIntent = new Intent("android.net.vpn.SETTINGS");
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			VpnPermRemoveActivity.this.startActivity(settingsIntent);
			finish();
		}
	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}
}
