/*
 * Shows a blocking screen for the app named by the "packageName" extra, then either hands off to
 * ParentalLoginActivity or sends the user home and stops that package. onCreate looks up the app's
 * label and checks whether the app handles web VIEW intents. It then uses the stored parental_mode
 * to pick the message and decide whether the exclusion button is shown. The two access buttons set
 * chkClick before finishing, so that leaving the screen is not treated as dismissing it. A back
 * press, the close button or any other pause goes through closeApplication.
 */
package com.syviNia.parental;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

import java.util.List;

public class BlockApplicationActivity extends Activity 
{
	/**
	 * ONE_TIME and EXCLUSION are the values sent under EXCLUSION_TYPE to tell the login screen
	 * which kind of access the user asked for.
	 */
	public static final int ONE_TIME = 0;
	public static final int EXCLUSION = 1;
	public static final String EXCLUSION_TYPE = "exclusion_type";
	private String applicationName;
	String packageName;
	/**
	 * Only the two access buttons set this to true; while it is false, onPause closes the blocked
	 * app.
	 */
	Boolean chkClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		WriteLogToFile.write_general_log("BlockApplicationActivity- create",this);
		super.onCreate(savedInstanceState);
		// This default label stays in place if the lookup below throws NameNotFoundException.
		applicationName = getString(R.string.unknown_application);
		packageName = getIntent().getStringExtra("packageName");
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName,PackageManager.GET_ACTIVITIES);
			applicationName = info.loadLabel(pm).toString();
		}catch(PackageManager.NameNotFoundException nme) {
			nme.printStackTrace();
		}
		
		// Get Parental Mode status
		int mode = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("parental_mode", 0);
		// Check if Application is Browser or not
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("http://www.google.com"));
		// An app counts as a browser when one of its activities resolves a VIEW intent for a plain
		// web URL.
		List <ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		boolean isBrowser = false;
		for(ResolveInfo info : infos) {
			if(info.activityInfo.packageName.equalsIgnoreCase(packageName)) {
				isBrowser = true;
				break;
			}
		}
		// The stock browser package is never treated as a browser here, so it gets the normal
		// block text and keeps the exclusion button.
		if(packageName.equalsIgnoreCase("com.android.browser")){
			isBrowser = false;
		}
		setContentView(R.layout.block_application_popup);
		
		String strBlockText = String.format(getString(R.string.block_page_string),"<b><i>"+applicationName+"</i></b>");
		
		// Only modes 1 and 3 restrict browsers. For example, mode 3 with a third-party browser
		// shows the native-browsers-only message and hides btnAddExclusion. Every other case
		// appends the second block line to the formatted app name.
		if(isBrowser == true && (mode == 3 || mode == 1)){
			strBlockText = this.getString(R.string.only_native_browsers_are_allowed_under_parental_control_mode);
			Button btnAddExclusion = (Button) findViewById(R.id.btnAddExclusion);
			btnAddExclusion.setVisibility(View.GONE);
		}else{
			strBlockText = strBlockText + "\n" +this.getString(R.string.block_page_string_1);
		}
		TextView tv_block_app = (TextView)findViewById(R.id.tv_block_app_string);
		// Html.fromHtml renders the bold-italic app name, and treats the "\n" added above as
		// ordinary whitespace.
		tv_block_app.setText(Html.fromHtml(strBlockText));
	}

	public void onOneTimeAccessClick(View view) 
	{
		WriteLogToFile.write_general_log("BlockApplicationActivity- otp",this);
		Intent intent = new Intent(this,ParentalLoginActivity.class);
		// Copies every original extra, including packageName, so the login screen knows which app
		// to unlock.
		intent.putExtras(getIntent().getExtras());
		intent.putExtra(EXCLUSION_TYPE, ONE_TIME);
		// Set before finish so that the onPause that follows does not stop the app being unlocked.
		chkClick = true;
		startActivity(intent);
		finish();
	}
	
	public void addExclusionClick(View view) 
	{
		WriteLogToFile.write_general_log("BlockApplicationActivity- add excl",this);
		Intent intent = new Intent(this,ParentalLoginActivity.class);
		intent.putExtras(getIntent().getExtras());
		intent.putExtra(EXCLUSION_TYPE, EXCLUSION);
		chkClick = true;
		startActivity(intent);
		finish();
	}
	private void closeApplication() 
	{	
		WriteLogToFile.write_general_log("BlockApplicationActivity- closeapp",this);
		// Brings up the home screen in a new task before stopping the blocked package, so the user
		// is not left on the blocked app.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Skipped when there is no package name, so no package is stopped in that case.
		if(packageName != null) {
			ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(packageName);
		}
		finish();
	}
	
	public void closeClick(View view) 
	{	
		WriteLogToFile.write_general_log("BlockApplicationActivity- close",this);		
		closeApplication();
	}
	
	@Override
	public void onBackPressed() {
		closeApplication();
		WriteLogToFile.write_general_log("BlockApplicationActivity- back press",this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		WriteLogToFile.write_general_log("BlockApplicationActivity- on pause",this);
		// Leaving this screen by any route other than the two access buttons, such as switching to
		// another app, closes the blocked application.
		if(chkClick == false){
			closeApplication();
		}
	}
}
