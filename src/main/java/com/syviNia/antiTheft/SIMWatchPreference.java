/*
 * Settings screen for a SIM-change watch, backed by default shared preferences that it shares with
 * SimWatchPopUp. Turning the watch on stores the current subscriber ID and enables two dependent
 * categories: one for the phone number and email address, which are edited in SimWatchPopUp, and
 * one for the block option. Ticking the block option needs an active device admin first, either
 * directly or after DeviceAdminActivity returns to onActivityResult; then activateAntiTheft sets
 * the block flag and starts ParentalService. onResume syncs summaries and checkboxes with the
 * stored values, and onBackPressed stops the user from leaving with the watch on but nothing
 * configured.
 */
package com.syviNia.antiTheft;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.syviNia.adp.work.R;
import com.syviNia.common.DeviceAdminActivity;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.help.MainHelp;
import com.syviNia.parental.ParentalService;

public class SIMWatchPreference extends PreferenceActivity 
{
	/**
	 * Request code for the home-screen launch in the enable-block dialog; onActivityResult has no
	 * case for it, so that result falls to default.
	 */
	protected static final int CHECKBOX_ENABLED_REQUEST = 1001;

	/**
	 * These keys must match the preference keys in R.xml.sim_watch, because onCreate finds each
	 * preference by them and the framework persists checkbox states under them.
	 */
	public static final String KEY_ENABLE_SIM_WATCH = "enable_sim_watch";
	public static final String KEY_PHONE_NUMBER = "phone_number";
	public static final String KEY_EMAIL_ADDRESS = "email_address";
	public static final String KEY_BLOCK_SIM_WATCH = "block_state_sim_watch";
	
	/**
	 * Request code for DeviceAdminActivity, matched in onActivityResult to finish enabling the
	 * block.
	 */
	public static final int RC_ANTITHEFT = 1002;
	/**
	 * Dialog ids passed to showDialog and built once each in onCreateDialog.
	 */
	private static final int DIALOG_SETTINGS_NOT_CONFIGURED = 1;
	private static final int DIALOG_ENABLE_BLOCK = 0;
	private static final int DIALOG_OTHER_IS_DEFAULT = 2;

	/**
	 * Holds the subscriber ID captured when the watch is switched on; it is refreshed only at that
	 * moment.
	 */
	public static final String SIM_NUMBER = "sim_number";
	/**
	 * Intent extra for SimWatchPopUp: true edits the phone number, false edits the email address.
	 */
	public static final String FROM_PHONE = "from_phone";
	CheckBoxPreference blockSimWatch;
	PreferenceCategory categoryNewNumber;
	PreferenceCategory categoryBlock;
	Preference phn_no;
	Preference email_add;
	CheckBoxPreference simWatchOn;
	Preference.OnPreferenceChangeListener blockSimWatchChangeListener = new Preference.OnPreferenceChangeListener()
	{

		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SIMWatchPreference.this);
			// The branch depends on the stored flag, not on newValue, so the stored state decides
			// whether this click disables or enables blocking.
			boolean state = pref.getBoolean(KEY_BLOCK_SIM_WATCH, false);
			if(state){
				
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(KEY_BLOCK_SIM_WATCH,false );
				// The commit happens before the service starts, in this branch and in
				// activateAntiTheft.
				editor.commit();
				Intent parentalService = new Intent(SIMWatchPreference.this, ParentalService.class);
				startService(parentalService);
			}
			else
			{
				DevicePolicyManager devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
	    		ComponentName deviceAdminComponentName = new ComponentName(SIMWatchPreference.this, DeviceAdminEscanReceiver.class);
	    		// Without an active admin, blocking is not switched on here; for example, with the
	    		// flag false and the admin inactive, the admin screen opens and the flag stays
	    		// false until onActivityResult confirms the admin.
	    		boolean isActive = devicePolicyManager.isAdminActive(deviceAdminComponentName);
	    		
	    		if(isActive)
	    		{
	    			activateAntiTheft();

	    		}else{
			    		Intent intent = new Intent(SIMWatchPreference.this,DeviceAdminActivity.class);
			    		startActivityForResult(intent, RC_ANTITHEFT);
	    		}
			}
			// Returning true lets the checkbox take the new checked state.
			return true;
		}
	};

	Preference.OnPreferenceClickListener emailListener = new Preference.OnPreferenceClickListener()
	{

		public boolean onPreferenceClick(Preference preference)
		{
			Intent i = new Intent(SIMWatchPreference.this, com.syviNia.antiTheft.SimWatchPopUp.class);
			i.putExtra(FROM_PHONE, false);
			startActivity(i);
			// Returning false reports the click as not handled, so the default preference click
			// handling still runs.
			return false;
		}
	};

	Preference.OnPreferenceClickListener numberListener = new Preference.OnPreferenceClickListener()
	{

		public boolean onPreferenceClick(Preference preference)
		{
			Intent i = new Intent(SIMWatchPreference.this, com.syviNia.antiTheft.SimWatchPopUp.class);
			i.putExtra(FROM_PHONE, true);
			startActivity(i);
			return false;
		}
	};

	Preference.OnPreferenceChangeListener simWatchOnListener = new Preference.OnPreferenceChangeListener()
	{

		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			// isChecked still reports the old state inside a change listener, so an unchecked box
			// here means the user is turning the watch on.
			if (!simWatchOn.isChecked())
			{

				// getSubscriberId may return null when no SIM is readable, and that value is
				// stored as is.
				String SIMNumber = SIMNumber();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SIMWatchPreference.this);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(SIM_NUMBER, SIMNumber);
				editor.commit();
				// The state is set by hand, and both categories are enabled or disabled together
				// with it.
				simWatchOn.setChecked(true);
				categoryNewNumber.setEnabled(true);
				categoryBlock.setEnabled(true);

			}
			else
			{
				simWatchOn.setChecked(false);
				categoryNewNumber.setEnabled(false);
				categoryBlock.setEnabled(false);
			}

			return true;
		}
	};

	private String currentHomePackage = "";
	/**
	 * Package whose app-details page the settings button of DIALOG_OTHER_IS_DEFAULT opens.
	 */
	private String currentHomePagePassed = "";

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
		// Sets the flag only when device admin is active after the admin screen returns.
		case RC_ANTITHEFT:
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			// The admin state is checked again instead of trusting resultCode, so a cancelled
			// admin screen leaves the flag unchanged.
			if (devicePolicyManager.isAdminActive(new ComponentName(this, DeviceAdminEscanReceiver.class)))
			{
				activateAntiTheft();
			}
			break;


		default:
			break;
		}
		
		
	}

	/**
	 * Shared by the block listener and onActivityResult; the flag is written and committed before
	 * ParentalService is started.
	 */
	public void activateAntiTheft() 
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SIMWatchPreference.this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_BLOCK_SIM_WATCH,true);
		editor.commit();
		Intent parentalService = new Intent(SIMWatchPreference.this, ParentalService.class);
		startService(parentalService);
		
	}

	/**
	 * Acts only while the block flag is set: if another app is the default home, the checkbox and
	 * flag are cleared; otherwise the flag is read again and, while true, the checkbox stays
	 * ticked.
	 */
	public void HomeDialogCancle()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SIMWatchPreference.this);
		SharedPreferences.Editor editor = pref.edit();
		boolean status = pref.getBoolean(KEY_BLOCK_SIM_WATCH, false);
		if (status)
		{
			if (!isMyLauncherDefault())
			{
				blockSimWatch.setChecked(false);
				editor.putBoolean(KEY_BLOCK_SIM_WATCH, false);
				editor.commit();
			}
			else
			{
				if (!pref.getBoolean(KEY_BLOCK_SIM_WATCH, false))
				{
					blockSimWatch.setChecked(false);
				}
				else
				{

					blockSimWatch.setChecked(true);
					editor.putBoolean(KEY_BLOCK_SIM_WATCH, true);
					editor.commit();
				}
			}
		

		}
	}

	/**
	 * Finds the default HOME activity while EnterAntiLost1 is briefly enabled, then disables it
	 * again. The result is false for no match, for the system package "android" (no default
	 * chosen) or for another package, which is recorded in currentHomePackage. It is true only
	 * when this app's own package resolves.
	 */
	public boolean isMyLauncherDefault()
	{
	    boolean result = true;
	    final PackageManager pm = getPackageManager();
	    ComponentName cn = new ComponentName(this, com.syviNia.antiTheftCloud.EnterAntiLost1.class);
	    pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	    if(info==null){
	    	result = false;
	    }
	    else if(info.activityInfo.packageName.equals("android")){
	    	result = false;
	    }
	    else if(!info.activityInfo.packageName.equals(getPackageName())){
	    	result = false;
	    	currentHomePackage = info.activityInfo.packageName;
	    }
	    
	    return result;
	}

	/**
	 * Clears both the checkbox and the stored block flag.
	 */
	public void okBackKeyPress()
	{
		blockSimWatch.setChecked(false);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SIMWatchPreference.this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_BLOCK_SIM_WATCH, false);
		editor.commit();

	}

	@Override
	@SuppressWarnings("deprecation")
	public void onBackPressed()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SIMWatchPreference.this);
		// These literal keys are the ones SimWatchPopUp writes. For example, with the watch on,
		// both addresses empty and blocking off, the not-configured dialog is shown instead of
		// closing.
		if (pref.getBoolean("enable_sim_watch", false))
		{
			if (pref.getString("phone_simwatch_address", "").equals("") && pref.getString("email_simwatch_address", "").equals(""))
			{
				if (!pref.getBoolean(KEY_BLOCK_SIM_WATCH, false))
				{
					showDialog(DIALOG_SETTINGS_NOT_CONFIGURED);
				}
				else
				{
					finish();
				}
			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Preferences are looked up after inflation; each cast needs the matching preference type
		// in the XML.
		addPreferencesFromResource(R.xml.sim_watch);
		simWatchOn = (CheckBoxPreference) findPreference(KEY_ENABLE_SIM_WATCH);
		simWatchOn.setOnPreferenceChangeListener(simWatchOnListener);
		categoryNewNumber = (PreferenceCategory) findPreference("category_send_new_number");
		categoryBlock = (PreferenceCategory) findPreference("category_block");
		phn_no = (Preference) findPreference(KEY_PHONE_NUMBER);
		phn_no.setOnPreferenceClickListener(numberListener);
		email_add = (Preference) findPreference(KEY_EMAIL_ADDRESS);
		email_add.setOnPreferenceClickListener(emailListener);
		blockSimWatch = (CheckBoxPreference) findPreference(KEY_BLOCK_SIM_WATCH);
		blockSimWatch.setOnPreferenceChangeListener(blockSimWatchChangeListener);

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Unknown ids return null.
		Dialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
		// Non-cancelable dialog whose OK enables EnterAntiLost1 and opens a HOME intent flagged
		// with is_sim_watch_block.
		case DIALOG_ENABLE_BLOCK:
		{
			
		
				builder.setTitle(R.string.escan_mobile_security_mdm);
				builder.setMessage(R.string.default_home_screen_message);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
				{

					
							public void onClick(DialogInterface dialog, int which)
							{
								PackageManager pm  = getPackageManager();
									
								ComponentName cn = new ComponentName(SIMWatchPreference.this,com.syviNia.antiTheftCloud.EnterAntiLost1.class);
								pm.setComponentEnabledSetting(cn,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP );
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startMain.putExtra("is_sim_watch_block", true);
								startActivityForResult(startMain, CHECKBOX_ENABLED_REQUEST);
								Log.v("SMSBROADCAST", "ertrtrrtretrt");
								
							}
						});

				builder.setCancelable(false);
				dialog = builder.create();
			
		}
			break;
		case DIALOG_SETTINGS_NOT_CONFIGURED:
			builder.setTitle(R.string.sim_watch_settings_not_configured);
			builder.setMessage(R.string.to_enable_sim_watch_adjust_the_settings_for_sending_of_the_new_number_or_adjust_the_settings_for_blocking_of_the_device_);
			builder.setPositiveButton(R.string.configure, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Configure only dismisses the dialog, so the user stays on this screen to
					// fill in the settings.
					SIMWatchPreference.this.dismissDialog(DIALOG_SETTINGS_NOT_CONFIGURED);
				}

			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel switches the watch off before leaving, so the next back press is not
					// blocked.
					simWatchOn.setChecked(false);
					finish();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_OTHER_IS_DEFAULT:
			builder.setTitle("eScan Mobile Security");
			builder.setMessage(R.string.to_enable_block_set_default);
			builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					int currentapiVersion = Build.VERSION.SDK_INT;
					final Intent intent = new Intent();

					// Gingerbread and later use the app-details settings action; older releases
					// open InstalledAppDetails directly, passing the package under "pkg" on Froyo
					// and under the longer key otherwise.
					if (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD)
					{
						startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + currentHomePagePassed)));
					}
					else
					{
						final String appPkgName = (currentapiVersion == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");

						intent.setAction(Intent.ACTION_VIEW);
						intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						intent.putExtra(appPkgName, currentHomePagePassed);

						startActivity(intent);
					}

				}

			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					SIMWatchPreference.this.dismissDialog(DIALOG_OTHER_IS_DEFAULT);

				}

			});
			dialog = builder.create();
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.icontext:
			// Open help...
			Intent intentHelp = new Intent(this, MainHelp.class);
			// MainHelp receives the raw resource id of the help content to show.
			intentHelp.putExtra("raw_id", R.raw.sim_watch_help);
			startActivity(intentHelp);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume()
	{

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SIMWatchPreference.this);
		// The summaries show the values SimWatchPopUp saved, so returning from the pop-up updates
		// them.
		phn_no.setSummary(pref.getString("phone_simwatch_address", null));
		email_add.setSummary(pref.getString("email_simwatch_address", null));
		if (!pref.getBoolean(KEY_ENABLE_SIM_WATCH, false))
		{
			categoryNewNumber.setEnabled(false);
			categoryBlock.setEnabled(false);

		}

		if (pref.getBoolean(KEY_BLOCK_SIM_WATCH, false))
		{
			DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName deviceAdminComponentName = new ComponentName(this, DeviceAdminEscanReceiver.class);
			boolean isActive = devicePolicyManager.isAdminActive(deviceAdminComponentName);
			// If the admin was deactivated while blocking was on, the checkbox is unticked and
			// false is written under "block_state".
			if (!isActive)
			{
				blockSimWatch.setChecked(false);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("block_state", false);
				editor.commit();
			}
		}
		else
		{
			blockSimWatch.setChecked(false);
		}

		// super.onResume is called only after the preferences have been synced.
		super.onResume();
	}

	/**
	 * Returns the subscriber ID (IMSI) from TelephonyManager, which may be null.
	 */
	public String SIMNumber()
	{
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String SIMNumber = tMgr.getSubscriberId();
		return SIMNumber;

	}

}
