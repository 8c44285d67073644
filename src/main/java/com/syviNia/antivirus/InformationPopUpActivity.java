/*
 * Two-button information dialog tied to ScanService over Messengers. onCreate starts and binds the
 * service; on connection it sends MSG_FROM_INFORMATION_POPUP with its own Messenger as replyTo, so
 * the service can close it with what 1. Yes sends MSG_MAXIMIZE_POPUP and closes, No only closes,
 * and onDestroy sends MSG_UNREGISTER_INFO before unbinding.
 */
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

public class InformationPopUpActivity extends Activity{
	/**
	 * Null until the service connects and again after a disconnect, so each send checks it.
	 */
	private Messenger mService;
	
	public View.OnClickListener closeClickListener= new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			finish();
			// finish() only schedules closing, so this log line still runs.
			WriteLogToFile.write_general_log("InformationPopUpActivity - close",InformationPopUpActivity.this);
			
		}
		
	};
	/**
	 * Created on the main thread, so service replies run there; only what 1 has an effect.
	 */
	private Messenger mMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			
				 finish();

				break;

			default:
				break;
			}

		}
	});
	private View.OnClickListener btnYesClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Message msg= Message.obtain();
			msg.what=ScanService.MSG_MAXIMIZE_POPUP;
			try {
				// Before connection the message is dropped, but the dialog still closes.
				if (mService != null) {
					mService.send(msg);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		// Full width, height fitted to the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.information_pop_up, llCenter);
		
		//hiding cancel button
		Button btnCancel=(Button)findViewById(R.id.btnCancelCommon);
		// Hidden so only Yes and No remain.
		btnCancel.setVisibility(View.GONE);
		
		//setting yes button
		Button btn_yes=(Button) findViewById(R.id.btnOkCommon);
		btn_yes.setText(R.string.yes);
		btn_yes.setOnClickListener(btnYesClickListener);
		
		//setting  no button
		Button btn_close=(Button) findViewById(R.id.btnCloseCommon);
		btn_close.setOnClickListener(closeClickListener);
		btn_close.setText(R.string.no);
		
		//setting Title
		TextView tvInfoTitle=(TextView) findViewById(R.id.commonTitleId);
		tvInfoTitle.setText(R.string.information);
		
		// Starting before binding keeps the service alive after this activity unbinds.
		Intent i = new Intent(this,ScanService.class);
		startService(i);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);

	}
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			WriteLogToFile.write_general_log("Service connection",InformationPopUpActivity.this);
			mService = new Messenger(service);
			// replyTo hands the service this activity's Messenger for replies.
			Message msg = Message.obtain(null, ScanService.MSG_FROM_INFORMATION_POPUP);
			msg.replyTo = mMessenger;
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			WriteLogToFile.write_general_log("Service connection - disconn",InformationPopUpActivity.this);
			// Called only when the service dies unexpectedly; doUnbind then skips the unregister
			// message.
			mService = null;

		}
	};
	public void doUnbind() {
		WriteLogToFile.write_general_log("Service connection - unbinding",this);
		if (mService != null) {
			Message msg = Message.obtain(null, ScanService.MSG_UNREGISTER_INFO);
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Always unbinds, since onCreate always bound.
		unbindService(mConnection);
	}
	
	@Override
	protected void onDestroy() {
		WriteLogToFile.write_general_log("Service connection - destroy",this);
		super.onDestroy();
		
		doUnbind();
	}
}
