/*
 * Dialog shown for a detected threat, with the file path and threat name passed in the FILE_PATH
 * and THREAT extras and Delete, Skip and Help actions. Skip reports a skip event through Events
 * and closes. Delete normally deletes the file and reports a delete event. When the path is the
 * public APK of an installed app, Delete instead opens the system uninstall screen, and
 * onActivityResult reports delete or skip depending on whether the app is still installed. Help
 * opens MainHelp with a raw help resource. onCreate sets context to this, and the listeners and
 * onDestroy log through it.
 */
package com.syviNia.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.Events;
import com.syviNia.help.MainHelp;

import java.io.File;
import java.util.List;

public class InstallationVirusActionActivity extends Activity {

	public static final String THREAT = "threatName";
	public static final String FILE_PATH = "filePath";
	/**
	 * Both values are read from the intent extras in onCreate and used by every action.
	 */
	protected String filePath, threat;
	Context context;

	public View.OnClickListener help_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(InstallationVirusActionActivity.this,
					MainHelp.class);
			WriteLogToFile.write_general_log("Virus Detection Help", context);
			intent.putExtra("raw_id", R.raw.therat_detected_help);
			startActivity(intent);

		}
	};

	/**
	 * Each outcome path writes this flag, but only onActivityResult reads it.
	 */
	private boolean isDeleted = false;

	public View.OnClickListener virus_skip = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WriteLogToFile.write_general_log("Virus Detection SKIP", context);
			isDeleted = false;
			Events obj = new Events(InstallationVirusActionActivity.this);
			obj.eventVirusSkip(threat);

			finish();
		}
	};
	/**
	 * onActivityResult matches this code to recognise the return from the uninstall screen.
	 */
	private int requestCode = 1;
	public View.OnClickListener virus_delete = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WriteLogToFile.write_general_log("Virus Detection Delete", context);
			boolean status = false;
			// An installed app's APK is not deleted as a file. Its uninstall is requested by
			// package name instead. The delete or skip event is sent when the uninstall screen
			// returns, based on whether the app is still installed.
			if (isApp(context, filePath)) {
				PackageManager pkgmanager = context.getPackageManager();
				// The package name is read from the archive file, which isApp has already matched
				// to an installed app's public source path.
				PackageInfo pk = pkgmanager.getPackageArchiveInfo(filePath,
						PackageManager.GET_ACTIVITIES);
				Intent i = new Intent(Intent.ACTION_DELETE);
				i.setData(Uri.parse("package:" + pk.packageName));
				startActivityForResult(i, requestCode);
			} else {
				File file = new File(filePath);
				// If the delete fails, no event is sent and the dialog just closes, so the threat
				// is reported neither deleted nor skipped.
				status = file.delete();

				if (status) {
					isDeleted = true;
					Events obj = new Events(InstallationVirusActionActivity.this);
					obj.eventVirusDelete(threat);
					finish();
				} else {
					isDeleted = false;
					finish();
				}
			}

		}
	};

	/**
	 * Walks every installed application and returns true at the first one whose publicSourceDir
	 * equals path as a plain string. A path written in a different but equivalent form, for
	 * example with a trailing slash, does not match.
	 */
	public static boolean isApp(Context context, String path) {
		boolean status = false;
		PackageManager pkgmanager = context.getPackageManager();
		// Returns a List of application packages
		List<ApplicationInfo> appCollection = pkgmanager
				.getInstalledApplications(PackageManager.GET_ACTIVITIES);
		for (ApplicationInfo applicationInfo : appCollection) {
			if (applicationInfo.publicSourceDir.equals(path)) {
				status = true;
				break;
			}
		}

		return status;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parameter shadows the field, hence this.requestCode. The outcome is judged by
		// whether the package is still installed, not by resultCode. For example, if the user
		// cancels the uninstall, isApp still finds the app and a skip event is sent. finish runs
		// for any request code.
		if (requestCode == this.requestCode) {
			isDeleted = !isApp(context, filePath);
			Events obj = new Events(InstallationVirusActionActivity.this);
			if (isDeleted) {
				obj.eventVirusDelete(threat);
			} else {
				obj.eventVirusSkip(threat);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.virus_dialog);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		TextView btnCancle = (TextView) findViewById(R.id.tv_virus_delete);
		btnCancle.setOnClickListener(virus_delete);

		TextView btnOk = (TextView) findViewById(R.id.tv_Virus_Skip);
		btnOk.setOnClickListener(virus_skip);

		TextView tvHelp = (TextView) findViewById(R.id.tv_virus_help);
		tvHelp.setOnClickListener(help_click);
		
		// This assignment only needs to come before the listeners run, and clicks cannot arrive
		// until onCreate has returned.
		context = this;
		Bundle bundle = getIntent().getExtras();
		filePath = bundle.getString(FILE_PATH);
		threat = bundle.getString(THREAT);
		String threatstring = getString(R.string.threat) + " : " + threat;
		TextView tvThreat = (TextView) findViewById(R.id.tvThreatName);
		tvThreat.setText(threatstring);

		TextView tvApplication = (TextView) findViewById(R.id.tvApplicationName);
		tvApplication.setText(context.getString(R.string.application) + " : "
				+ filePath);

	}

	@Override
	protected void onDestroy() {
		// Logs before the superclass teardown, using the context field set in onCreate.
		WriteLogToFile.write_general_log("Virus Detection Destroy", context);
		super.onDestroy();
	}
}
