/*
 * Asks the user what to do with one detected threat, given its file path and name in the launching
 * intent's extras. Delete uninstalls an installed app through the system uninstall screen or
 * deletes a plain file directly; Skip records a skip event and Help opens a help page. While
 * ScanService runs, the activity binds to it and sends code 2 on connect. In onDestroy it sends
 * code 2 again with an isDeleted flag before unbinding, so the scan learns the outcome.
 */
package com.syviNia.antivirus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.Events;
import com.syviNia.help.MainHelp;

import java.io.File;
import java.util.List;

public class VirusActionActivity extends Activity {

	/**
	 * Intent extra keys the caller must set; onCreate reads both without checking them.
	 */
	public static final String FILE_PATH = "filePath";
	public static final String THREAT = "threatName";
	Context context;
	protected String filePath;
	protected String threat;

	public View.OnClickListener help_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent helpIntent = new Intent(VirusActionActivity.this,
					MainHelp.class);
			helpIntent.putExtra("raw_id", R.raw.therat_detected_help);
			startActivity(helpIntent);
			WriteLogToFile.write_general_log("VirusActionActivity - " + "help",
					context);

		}// onclick
	};// help_click

	/**
	 * Holds the result of bindService, so onDestroy unbinds only after a successful bind.
	 */
	private Boolean isBound = false;
	/**
	 * Outcome reported to ScanService in onDestroy; it stays false for skips, failed deletes and
	 * cancelled uninstalls.
	 */
	private boolean isDeleted = false;
	private Messenger mService;

	public View.OnClickListener virus_skip = new OnClickListener() {
		@Override
		public void onClick(View v) {
			WriteLogToFile.write_general_log("VirusActionActivity - "
					+ "skip", context);
			// Skip reports false and records a skip event for the threat before closing.
			isDeleted = false;

			Events obj = new Events(VirusActionActivity.this);

			obj.eventVirusSkip(threat);
			finish();
		}
	};

	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = new Messenger(service);

			// Connect sends code 2 with no data; onDestroy later sends the same code with the
			// isDeleted flag.
			Message msg = Message.obtain(null, 2);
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

	/**
	 * Tags the uninstall request so onActivityResult can recognise its reply.
	 */
	private int requestCode = 1;

	public View.OnClickListener virus_delete = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WriteLogToFile.write_general_log("VirusActionActivity - "
					+ "virus delete", context);
			// A path matching an installed app's source APK is handed to the system uninstall
			// screen; any other path is deleted directly as a file.
			if (isApp(context, filePath)) {
				PackageManager pkgmanager = context.getPackageManager();
				// The package name is read from the APK at filePath and sent as a package: URI,
				// for example package:com.example.app.
				PackageInfo pk = pkgmanager.getPackageArchiveInfo(filePath,
						PackageManager.GET_ACTIVITIES);

				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(Uri.parse("package" + ":" + pk.packageName));
				startActivityForResult(intent, requestCode);
				// The delete event is recorded in onActivityResult once the outcome is known.
			} else {
				File file = new File(filePath);
				// The activity closes either way; only a successful delete sets the flag and
				// records an event.
				if (file.delete()) {
					isDeleted = true;

					Events obj = new Events(VirusActionActivity.this);

					obj.eventVirusDelete(threat);

					finish();
				} else {
					isDeleted = false;

					finish();
				}
			}

		}
	}; // virus delete

	/**
	 * Returns true only when path equals, character for character, the publicSourceDir of some
	 * installed application. Any other string gives false, including a null path or the same file
	 * written in another form.
	 */
	public static boolean isApp(Context context, String path) {
		WriteLogToFile.write_general_log("VirusActionActivity - "
				+ "isapp", context);
		PackageManager pkgmanager = context.getPackageManager();
		List<ApplicationInfo> appCollection = pkgmanager
				.getInstalledApplications(PackageManager.GET_ACTIVITIES);
		for (ApplicationInfo applicationInfo : appCollection) {
			if (applicationInfo.publicSourceDir.equals(path)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The uninstall screen's resultCode is not used. Success is judged by whether the path
		// still belongs to an installed app, so a cancelled uninstall leaves isDeleted false.
		if (requestCode == this.requestCode) {
			isDeleted = !isApp(context, filePath);
			if (isDeleted) {
				new Events(VirusActionActivity.this).eventVirusDelete(threat);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes for any result, so onDestroy reports the outcome.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.virus_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		TextView btnCancle = (TextView) findViewById(R.id.tv_virus_delete);
		btnCancle.setOnClickListener(virus_delete);

		TextView btnOk = (TextView) findViewById(R.id.tv_Virus_Skip);
		btnOk.setOnClickListener(virus_skip);

		TextView tvHelp = (TextView) findViewById(R.id.tv_virus_help);
		tvHelp.setOnClickListener(help_click);

		// The listeners read context; clicks arrive only after onCreate returns, so setting it
		// here is in time.
		context = this;
		// getExtras() must not be null here, since both values are read from it directly.
		Bundle bundle = getIntent().getExtras();
		filePath = bundle.getString(FILE_PATH);
		threat = bundle.getString(THREAT);
		String threatstring = getString(R.string.threat) + " : " + threat;
		TextView tvThreat = (TextView) findViewById(R.id.tvThreatName);
		tvThreat.setText(threatstring);
		TextView tvApplication = (TextView) findViewById(R.id.tvApplicationName);
		tvApplication.setText(context.getString(R.string.application) + " : "
				+ filePath);

		// The service is started with extra command 1 and then bound; isBound records whether the
		// bind succeeded.
		if (ScanService.isRunning()) {
			// bind to the running scan service to report the chosen action
			Intent newIntent = new Intent(context, ScanService.class);
			newIntent.putExtra("command", 1);
			this.startService(newIntent);
			isBound = bindService(newIntent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy() {
		WriteLogToFile.write_general_log("VirusActionActivity - destroy",
				context);
		super.onDestroy();
		// The outcome is sent only while ScanService still runs and the connection exists; if the
		// activity closes before connecting, nothing is sent.
		if (ScanService.isRunning()) {
			if (mService != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isDeleted", isDeleted);
				Message msg = Message.obtain(null, 2);
				msg.setData(bundle);
				try {
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// Unbinds whenever the bind call in onCreate succeeded.
		if (isBound) {
			isBound = false;
			unbindService(mConnection);	
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// This only logs: filePath and threat keep the values from the first intent, so the extras
		// of a new intent are not shown.
		WriteLogToFile.write_general_log("VirusActionActivity - " + "new intent",
				context);
		super.onNewIntent(intent);
	}

}// class
