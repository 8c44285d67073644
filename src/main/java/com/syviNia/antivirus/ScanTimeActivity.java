package com.syviNia.antivirus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

/**
 * Shows a running scan of ScanService: progress, files scanned, the file being scanned and the
 * elapsed time. The user can hide the window (the scan goes on), pause or resume, or cancel.
 * The window closes when the scan ends.
 */
public class ScanTimeActivity extends Activity {

	private Messenger mService = null;
	private boolean isBound = false;
	private boolean isPaused = false;
	private boolean isCancelling = false;

	private TextView tvInitializing, tvCount, tvScanTimer, tvScanPath;
	private ProgressBar pbScanDialog;
	private Button btnPause, btnCancel;

	OnClickListener hideClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The service goes on scanning; onDestroy only unregisters and unbinds.
			finish();
		}
	};

	OnClickListener pauseClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The service answers with "paused" or "resumed", which sets the button text.
			sendToService(isPaused ? ScanService.MSG_RESUME : ScanService.MSG_PAUSE);
		}
	};

	OnClickListener cancelClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mService != null) {
				sendToService(ScanService.MSG_CANCEL);
				isCancelling = true;
				tvInitializing.setText(R.string.aborting_scan_);
				tvInitializing.setVisibility(View.VISIBLE);
				btnPause.setEnabled(false);
				btnCancel.setEnabled(false);
			}
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Time messages carry the elapsed time in their data; all others a Bundle in obj.
			if (msg.what == ScanService.MSG_TIME_VALUE) {
				Bundle data = msg.getData();
				if (data != null && data.containsKey(ScanService.TIME_STRING)) {
					tvScanTimer.setText(data.getString(ScanService.TIME_STRING));
				}
				return;
			}
			if (!(msg.obj instanceof Bundle)) {
				return;
			}
			Bundle res = (Bundle) msg.obj;
			if (res.containsKey("paused")) {
				isPaused = true;
				btnPause.setText(R.string.resume);
			}
			if (res.containsKey("resumed")) {
				isPaused = false;
				btnPause.setText(R.string.pause);
			}
			if (res.containsKey("status")) {
				if ("end".equals(res.getString("status"))) {
					finish();
					return;
				}
			}
			if (!isCancelling && (res.containsKey("status") || res.containsKey("percentage"))) {
				tvInitializing.setVisibility(View.GONE);
			}
			if (res.containsKey("percentage")) {
				pbScanDialog.setProgress(res.getInt("percentage"));
			}
			if (res.containsKey("count")) {
				tvCount.setText(String.valueOf(res.getInt("count")));
			}
			if (res.containsKey("path")) {
				tvScanPath.setText(res.getString("path"));
			}
		}
	};

	/**
	 * Passed as replyTo so that the service's messages run on this activity's handler.
	 */
	protected Messenger mMessenger = new Messenger(handler);

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);
			// Registering makes the service send its last scan message and the pause state.
			Message msg = Message.obtain(null, ScanService.MSG_FROM_USER_SCAN_ACTIVITY);
			msg.replyTo = mMessenger;
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private void sendToService(int what) {
		if (mService != null) {
			try {
				mService.send(Message.obtain(null, what));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("ScanTimeActivity - Create", this);
		super.onCreate(savedInstanceState);
		// Opened from the notification or the dashboard after the scan has ended: nothing to show.
		if (!ScanService.isRunning()) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.scan_time_dialog, llCenter);

		ImageView titleImage = (ImageView) findViewById(R.id.titleImageView);
		titleImage.setImageResource(R.drawable.escan_dialog_logo);

		int scanType = getIntent().getIntExtra(ScanService.SCAN_TYPE, 0);
		int titleId;
		switch (scanType) {
		case 2:
			titleId = R.string.memory_scan;
			break;
		case 3:
			titleId = R.string.folder_scan;
			break;
		case 5:
			titleId = R.string.schedule_scan;
			break;
		default:
			titleId = R.string.full_scan;
			break;
		}
		TextView tvTitle = (TextView) findViewById(R.id.commonTitleId);
		tvTitle.setText(getString(titleId) + " : " + getString(R.string.running));

		TextView tvFileScannedText = (TextView) findViewById(R.id.tvFileScannedText);
		tvFileScannedText.setText(getString(R.string.files_scanned) + " : ");
		TextView tvScanTimeText = (TextView) findViewById(R.id.tv_scan_time);
		tvScanTimeText.setText(getString(R.string.scan_Time) + " : ");

		tvInitializing = (TextView) findViewById(R.id.tvInitializing);
		tvInitializing.setText(R.string.initializing);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvCount.setText("0");
		tvScanTimer = (TextView) findViewById(R.id.tvScanTimer);
		tvScanTimer.setText(ScanService.timeString(0));
		tvScanPath = (TextView) findViewById(R.id.tvScanPath);
		pbScanDialog = (ProgressBar) findViewById(R.id.pbScanDialog);
		pbScanDialog.setMax(100);
		pbScanDialog.setProgress(0);

		Button btnHide = (Button) findViewById(R.id.btnOkCommon);
		btnHide.setText(R.string.hide);
		btnHide.setOnClickListener(hideClick);
		btnPause = (Button) findViewById(R.id.btnCloseCommon);
		btnPause.setText(R.string.pause);
		btnPause.setOnClickListener(pauseClick);
		btnCancel = (Button) findViewById(R.id.btnCancelCommon);
		btnCancel.setText(R.string.cancel);
		btnCancel.setOnClickListener(cancelClick);

		isBound = bindService(new Intent(this, ScanService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		WriteLogToFile.write_general_log("ScanTimeActivity - destroy", this);
		super.onDestroy();
		if (mService != null) {
			sendToService(ScanService.MSG_UNREGISTER_CLIENT);
			mService = null;
		}
		if (isBound) {
			unbindService(mConnection);
		}
	}
}
