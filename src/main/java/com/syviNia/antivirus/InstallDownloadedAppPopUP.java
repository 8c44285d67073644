/*
 * Shows a dialog asking the user to install an APK saved in the download folder. The APK's file
 * name comes in the FILE_NAME intent extra. onCreate builds the shared popup frame, inflates the
 * install body into it, wires OK and Cancel, and calls setIcon to show the archive's icon and
 * label. OK opens the system package installer for the file after checking that the file resolves
 * inside the download folder. Both buttons then remove that file's entry from the "dnldPref"
 * preferences and close the dialog. The back key does nothing, and onDestroy clears every entry in
 * those preferences.
 */
package com.syviNia.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.commonGlobalVariables;

import java.io.File;
import java.io.IOException;

public class InstallDownloadedAppPopUP extends Activity {

	
	String appName;
	ImageView titalImageView;
	SharedPreferences pref;
	public static final String FILE_NAME = "file_name";
	/**
	 * onCreate overwrites this external-storage default with the directory from
	 * commonGlobalVariables.getDirectoryPath, so the default only holds until then. install and
	 * setIcon both build their paths from this field.
	 */
	public String apk_download_path = Environment.getExternalStorageDirectory() + "/eScan/eScan Download";
	public View.OnClickListener okListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// If install throws, the catch skips the preference removal below, but finish
				// still runs.
				install(appName);
				
				// The preference key removed is the APK file name itself.
				SharedPreferences.Editor editor=pref.edit();
				editor.remove(appName);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();

		}
	};

	public View.OnClickListener cancleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				SharedPreferences.Editor editor=pref.edit();
				editor.remove(appName);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setIcon at the end of onCreate, because setIcon builds its path
		// from this field.
		apk_download_path = commonGlobalVariables.getDirectoryPath(this) + "/eScan/eScan Download";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		 // pref must be set here because both button listeners and onDestroy edit it.
		 pref=getSharedPreferences("dnldPref",MODE_PRIVATE);
		LinearLayout llCenter=(LinearLayout)findViewById(R.id.middelCommonLayout);
		LayoutInflater inflator=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.install_downloaded_app_popup, llCenter);
		
		Button btnCancle=(Button)findViewById(R.id.btnCancelCommon);
		btnCancle.setOnClickListener(cancleClickListener);
		
		Button btnCloes=(Button)findViewById(R.id.btnCloseCommon);
		btnCloes.setVisibility(View.GONE);
		
		Button btnSave=(Button)findViewById(R.id.btnOkCommon);
		btnSave.setOnClickListener(okListener);
		
		titalImageView = (ImageView) findViewById(R.id.titleImageView);
		
		TextView tvTital=(TextView)findViewById(R.id.commonTitleId);
		tvTital.setText(R.string.install_following_app);
		
		Bundle bundle = getIntent().getExtras();
		// The name is relative to apk_download_path, and install, setIcon and both preference
		// removals use it exactly as given.
		appName = bundle.getString(FILE_NAME);
		setIcon(appName);

	}

	/**
	 * Builds the full path from the download folder and the file name. It does nothing unless the
	 * file exists and its canonical path lies inside that folder. For example, a name of
	 * "../x.apk" resolves to the folder's parent and is refused. The installer receives a file URI
	 * with the APK MIME type.
	 */
	public void install(String apkname) throws IOException,
			InterruptedException {
		String filename = apk_download_path + "/" + apkname;
		File file = new File(filename);
		if (file.exists() && isInsideDownloadPath(file)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(apk_download_path
					+ "/" + apkname)),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended to
	 * the base first, so a sibling folder whose name merely starts with the base name, such as
	 * base + "2", does not count as inside.
	 */
	private boolean isInsideDownloadPath(File file) throws IOException {
		String base = new File(apk_download_path).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Reads the APK's package info without installing it. If the archive is absent or cannot be
	 * parsed, the method returns early and the title image and message keep their layout defaults.
	 */
	public void setIcon(String appName) {
		String APKFilePath = apk_download_path + "/" + appName;
		PackageManager pm = getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(APKFilePath, 0);
		if (pi == null) {
			return;
		}
		// loadIcon and loadLabel read resources through these paths, so both are pointed at the
		// APK file itself.
		pi.applicationInfo.sourceDir = APKFilePath;
		pi.applicationInfo.publicSourceDir = APKFilePath;
		titalImageView.setImageDrawable(pi.applicationInfo.loadIcon(pm));
		String applicationName = pi.applicationInfo.loadLabel(pm).toString();

		TextView tvMessageDownloaded = (TextView) findViewById(R.id.tvMessageDownloaded);
		tvMessageDownloaded.setText(getResources().getString(
				R.string.your_administrator_requested_you_to_install_the_following_app_)
				+ "\n" + applicationName);

	}
	
	/**
	 * The empty body consumes the back key, so the dialog stays open until a button is tapped.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * Clears all of dnldPref, not only this file's entry, each time the dialog is destroyed,
	 * including after either button closes it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			SharedPreferences.Editor editor=pref.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
