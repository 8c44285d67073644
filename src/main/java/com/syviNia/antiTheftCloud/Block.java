/*
 * Shows the anti-theft settings screen and keeps its "block_state" checkbox, the stored flag of
 * the same key, device-admin status and a remote server in step. Turning the option on needs an
 * active device admin: if none is active, the admin activity is opened with RC_ANTITHEFT and
 * onActivityResult either activates or unchecks the box. Activating and deactivating both commit
 * the flag to default preferences, start ParentalService, and post the new state from a background
 * thread built by antiTheftStatusRunnable. onResume clears the flag and reports it if admin rights
 * were revoked while the screen was away. Static home-launcher helpers and two managed dialogs
 * deal with the default home screen.
 */
package com.syviNia.antiTheftCloud;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.syviNia.additional.MessageHistory;
import com.syviNia.adp.work.R;
import com.syviNia.common.DeviceAdminActivity;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.Events;
import com.syviNia.help.MainHelp;
import com.syviNia.license.EscanException;
import com.syviNia.license.EscanServerCommunication;
import com.syviNia.parental.ParentalService;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Block extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * "ADMIN" preferences file; onCreate reads its "AdminValue" flag to decide whether the
     * checkbox can be used at all.
     */
    public SharedPreferences getPref;
    /**
     * Used both as the CheckBoxPreference key in the XML screen and as the default-preferences
     * boolean read by the listener, onResume and the status runnable.
     */
    public static final String KEY_ENABLE_BLOCK = "block_state";
    /**
     * Request code for the device-admin activity; it is the only case onActivityResult handles.
     */
    public static final int RC_ANTITHEFT = 1002;
    /**
     * Extra key put on the home intent by the DIALOG_ENABLE button, where it is always false.
     */
    public static final String IS_SIMWATCH_BLOCK = "is_sim_watch_block";
    protected static final int CHECKBOX_ENABLED_REQUEST = 1001;
    /**
     * Static, so the value written by isMyLauncherDefault is seen by every caller; it holds the
     * last non-system default home package found.
     */
    private static String currentHomePackage = "";
    /**
     * Dialog ids passed to onCreateDialog.
     */
    private static final int DIALOG_ENABLE = 0;
    private static final int DIALOG_OTHER_IS_DEFAULT = 1;
    public CheckBoxPreference chkEnable;
    /**
     * Last field of the status command: 1 when block_state is true, -1 otherwise.
     */
    private static final int ANTI_THEFT_STATE_DISABLE = -1;
    private static final int ANTI_THEFT_STATE_ENABLE = 1;
    public SharedPreferences pref;
    public Preference message_history;
    Preference password;
    /**
     * Both are filled by antiTheftStatusRunnable on its worker thread just before the command
     * string is built.
     */
    String IMEIID;
    String macAddress;
    /**
     * Package whose app-details settings page the DIALOG_OTHER_IS_DEFAULT "settings" button opens.
     */
    private String currentHomePagePassed = "";

    public void HomeDialogCancleListener()
    {
    }

    /**
     * Turns anti-theft off locally: unchecks the box, writes false and starts ParentalService;
     * unlike the other off paths it sends nothing to the server.
     */
    public void okBackKeyPress()
    {
        chkEnable.setChecked(false);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Block.this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_ENABLE_BLOCK, false);
        // commit() writes synchronously, so the flag is stored before the service starts.
        editor.commit();

        Intent parental_intent = new Intent(Block.this, ParentalService.class);
        startService(parental_intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The screen must be inflated first, or findPreference below returns null and the next
        // line throws.
        addPreferencesFromResource(R.xml.ant_theft_block);

        chkEnable = (CheckBoxPreference) findPreference(KEY_ENABLE_BLOCK);
        chkEnable.setOnPreferenceChangeListener(EnableChangeListener);

        getPref = getSharedPreferences("ADMIN", 0);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing "AdminValue" defaults to false, so the checkbox stays disabled until that flag
        // is written true.
        Boolean ff = getPref.getBoolean("AdminValue", false);

        if (ff == true)
        {
            chkEnable.setEnabled(true);
        }
        else
        {
            chkEnable.setEnabled(false);
        }

        message_history = (Preference) findPreference("message_history");
        message_history
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
                {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        Intent message_history_intent = new Intent(Block.this,
                                MessageHistory.class);
                        startActivity(message_history_intent);
                        WriteLogToFile.write_general_log(
                                "message_history Opened", Block.this);
                        // Returning false reports the click as unhandled; the history activity has
                        // already been started either way.
                        return false;
                    }
                });
    }

    /**
     * Builds a "{"-separated command: "4", device id, MAC, license key from "ktlk" (default
     * "UNKNOWN") and the state, e.g. "4{UNKNOWN{UNKNOWN{UNKNOWN{1" when enabled with nothing
     * stored and no id. It is sent as the "action" POST field; it runs only through
     * Send_AntiTheft_State_To_Server on a separate thread because it does network I/O.
     */
    private final Runnable antiTheftStatusRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            String command, lic_key;
            SharedPreferences mDefaultPrefs = PreferenceManager
                    .getDefaultSharedPreferences(Block.this);
            lic_key = mDefaultPrefs.getString("ktlk", "UNKNOWN");
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can return null, e.g. with no telephony; null or empty becomes
            // "UNKNOWN", otherwise it is upper-cased.
            IMEIID = manager.getDeviceId();
            if (IMEIID == null || IMEIID.length() == 0)
            {
                IMEIID = "UNKNOWN";
            }
            else
            {
                IMEIID = IMEIID.toUpperCase();
            }
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The MAC is read from WifiInfo only up to API 21; on later versions the field is
            // always "UNKNOWN".
            if (Build.VERSION.SDK_INT <= 21)
            {
                macAddress = wifiInfo.getMacAddress();
                if (macAddress == null || macAddress.length() == 0)
                {
                    macAddress = "UNKNOWN";
                }
                else
                {
                    macAddress = macAddress.toUpperCase();
                }
            }
            else
            {
                macAddress = "UNKNOWN";
            }
            // The state comes from stored preferences at run time, not from the checkbox, so
            // callers must commit the flag before starting this thread.
            if (mDefaultPrefs.getBoolean(KEY_ENABLE_BLOCK, false))
            {
                command = "4{" + IMEIID + "{" + macAddress + "{" + lic_key
                        + "{" + ANTI_THEFT_STATE_ENABLE;
                WriteLogToFile.write_general_log("Parameters = " + command,
                        Block.this);
            }
            else
            {
                command = "4{" + IMEIID + "{" + macAddress + "{" + lic_key
                        + "{" + ANTI_THEFT_STATE_DISABLE;
                WriteLogToFile.write_general_log("Parameters = " + command,
                        Block.this);
            }
            WriteLogToFile.write_general_log(
                    "Block - Sending Anti Theft Parameters - " + command,
                    Block.this);
            EscanServerCommunication esc = new EscanServerCommunication(
                    Block.this);
            String message;
            try
            {
                ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("action", command));
                // The reply is only logged; on EscanException the failure is logged and nothing is
                // retried.
                message = esc
                        .communicate(
                                "http://db.antivirus.example/mwscnew/chkatservices1.asp",
                                parameters, EscanServerCommunication.POST);
                WriteLogToFile.write_general_log("Block - Sending Anti Theft Status" + message, Block.this);
            }
            catch (EscanException e)
            {
                WriteLogToFile.write_general_log("Block - Sending Anti Theft Status failed - " + e, Block.this);
            }
        }
    };

    /**
     * Temporarily enables the EnterAntiLost1 component so it counts as a HOME candidate, resolves
     * the default HOME activity, then disables it again. Returns true when nothing resolves or the
     * default is this app; returns false when the resolved package is "android" (the system
     * chooser, meaning no default is set) or another app, and in the latter case stores that
     * package in currentHomePackage.
     */
    public static boolean isMyLauncherDefault(Context ctx)
    {
        boolean result = true;
        final PackageManager packageManager = ctx.getPackageManager();
        ComponentName cN = new ComponentName(ctx, EnterAntiLost1.class);

        // Without enabling first, this app's home activity could not be the resolved default, and
        // the method would report false for it.
        packageManager.setComponentEnabledSetting(cN,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo defaultLauncher = ctx.getPackageManager().resolveActivity(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Disabled again right after the lookup so the component does not stay registered as a
        // home screen; DONT_KILL_APP keeps the process running through both changes.
        packageManager
                .setComponentEnabledSetting(cN,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);

        if (defaultLauncher != null)
        {
            String pkgName = defaultLauncher.activityInfo.packageName;
            if (pkgName.equals("android"))
            {
                result = false;
            }
            else if (!defaultLauncher.activityInfo.packageName
                    .equals(ctx.getPackageName()))
            {
                /* remember the current default home package */
                currentHomePackage = defaultLauncher.activityInfo.packageName;
                result = false;
            }
        }
        return result;
    }

    /**
     * Starts a new thread per call with no de-duplication, so two quick toggles send two
     * independent posts.
     */
    public void Send_AntiTheft_State_To_Server()
    {
        Thread antiTheftStatusThread = new Thread(antiTheftStatusRunnable);
        antiTheftStatusThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The resultCode is ignored; admin status is checked directly, since it is the only
        // reliable sign the user granted rights.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case RC_ANTITHEFT:
                DevicePolicyManager mDPM =
                        (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (mDPM.isAdminActive(new ComponentName(Block.this, DeviceAdminEscanReceiver.class)))
                {
                    activateAntiTheft();
                }
                else
                {
                    // setChecked from code does not call the change listener, so this undo does
                    // not loop back into EnableChangeListener.
                    chkEnable.setChecked(false);
                }

                break;
        }
    }

    /**
     * The order matters: the flag is committed as true before Send_AntiTheft_State_To_Server,
     * whose runnable reads it from preferences.
     */
    public void activateAntiTheft()
    {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Block.this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_ENABLE_BLOCK, true);
        editor.commit();

        Intent parental_intent = new Intent(Block.this, ParentalService.class);
        startService(parental_intent);
        Send_AntiTheft_State_To_Server();

    }

    /**
     * Branches on the stored flag rather than on newValue. If it is stored true, the flag is
     * cleared, the service started, an event and "is_setting_change" recorded, and the state sent.
     * If it is stored false, anti-theft is activated at once when admin is active, else the admin
     * activity is opened and onActivityResult finishes the job. Always returns true, so the box
     * shows the new value even while admin rights are still pending.
     */
    Preference.OnPreferenceChangeListener EnableChangeListener = new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    Boolean bBlock;
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Block.this);
                    bBlock = pref.getBoolean(KEY_ENABLE_BLOCK, false);

                    if (bBlock)
                    {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean(KEY_ENABLE_BLOCK, false);
                        editor.commit();

                        Intent parental_intent = new Intent(Block.this, ParentalService.class);
                        startService(parental_intent);

                        Events obj = new Events(Block.this);
                        // newValue is the checkbox's Boolean, compared through its string form to
                        // choose the event.
                        if (newValue.toString().equals("false"))
                        {
                            // The first commit already stored false; this second commit, at the
                            // end of the block, saves "is_setting_change".
                            editor.putBoolean("is_setting_change", true);
                            obj.eventAntiTheftDisabled();
                        }
                        else
                        {
                            editor.putBoolean("is_setting_change", true);
                            obj.eventAntiTheftEnabled();
                        }
                        editor.commit();

                        // Sent only after both commits, so the runnable reads the cleared flag and
                        // reports -1.
                        Send_AntiTheft_State_To_Server();
                    }
                    else
                    {
                        DevicePolicyManager mDPM =
                                (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                        ComponentName mDeviceAdmin = new ComponentName(Block.this, DeviceAdminEscanReceiver.class);
                        boolean mAdminActive = mDPM.isAdminActive(mDeviceAdmin);
                        if (mAdminActive)
                        {

                            // activateAntiTheft commits, starts the service and sends the state
                            // before the event is recorded below.
                            activateAntiTheft();

                            Events obj = new Events(Block.this);
                            SharedPreferences.Editor editor = pref.edit();
                            if (newValue.toString().equals("false"))
                            {
                                editor.putBoolean("is_setting_change", true);
                                obj.eventAntiTheftDisabled();
                            }
                            else
                            {
                                editor.putBoolean("is_setting_change", true);
                                obj.eventAntiTheftEnabled();
                            }
                            editor.commit();
                        }
                        else
                        {
                            // The flag is left untouched here; onActivityResult sets or reverts it
                            // once the admin activity returns.
                            Intent mAdminEnable = new Intent(Block.this, DeviceAdminActivity.class);
                            startActivityForResult(mAdminEnable, RC_ANTITHEFT);
                        }
                    }
                    return true;
                }

                // True whenever ConnectivityManager reports an active NetworkInfo; null means
                // there is no default network.
                private Boolean CheckInternetConnection()
                {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetInfo != null)
                    {
                        // connected to the internet
                        return true;
                    }
                    else
                    {
                        // not connected to the internet
                        return false;
                    }
                }
            };

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Unknown ids fall through the switch and return null, which the managed-dialog framework
        // treats as no dialog.
        Dialog dialog = null;
        AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);
        switch (id)
        {
            case DIALOG_ENABLE:
                /* default screen block enable option */
                customBuilder.setTitle(R.string.escan_mobile_security_mdm);
                customBuilder.setMessage(R.string.default_home_screen_message);
                customBuilder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                // Enables EnterAntiLost1 as a HOME candidate, then fires a HOME
                                // intent so the system lets the user pick a home screen that can
                                // include this app.
                                final PackageManager packageManager = getPackageManager();
                                ComponentName cN = new ComponentName(
                                        Block.this, EnterAntiLost1.class);

                                packageManager
                                        .setComponentEnabledSetting(
                                                cN,
                                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                                PackageManager.DONT_KILL_APP);
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_HOME);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra(IS_SIMWATCH_BLOCK, false);
                                startActivityForResult(i, CHECKBOX_ENABLED_REQUEST);

                                Log.v("SMSBROADCAST", "ertrtrrtretrt");
                            }
                        });
                // Not cancelable, so the dialog can only be left through OK.
                customBuilder.setCancelable(false);
                dialog = customBuilder.create();
                break;

            case DIALOG_OTHER_IS_DEFAULT: /* default screen change and block */
                customBuilder
                        .setTitle(getString(R.string.escan_mobile_security_mdm));

                customBuilder.setMessage(R.string.to_enable_block_set_default);
                customBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String packageToOpen = null;
                        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                        Intent myIntent = new Intent();
                        // From API 9 the app-details page is opened through a "package:" URI.
                        // Below that, InstalledAppDetails is launched directly, and the extra key
                        // is "pkg" on API 8 and "com.android.settings.ApplicationPkgName" earlier.
                        packageToOpen = currentHomePagePassed;
                        if (currentApiVersion >= 9)
                        {
                            startActivity(new Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + packageToOpen)));
                        }
                        else
                        { /* older api levels */
                            final String appPkgName = (currentApiVersion == 8 ? "pkg"
                                    : "com.android.settings.ApplicationPkgName");
                            myIntent.setAction(Intent.ACTION_VIEW);
                            myIntent.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            myIntent.putExtra(appPkgName, packageToOpen);
                            startActivity(myIntent);
                        }
                    }
                });
                customBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // dismissDialog hides the managed dialog but keeps it cached, so a later
                        // showDialog reuses the built instance.
                        dismissDialog(DIALOG_OTHER_IS_DEFAULT);
                    }
                });
                dialog = customBuilder.create();
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intentForHelp;
        switch (item.getItemId())
        {
            case R.id.icontext:
                intentForHelp = new Intent(this, MainHelp.class);
                // The help screen is told which raw resource to display.
                intentForHelp.putExtra("raw_id", R.raw.anti_theft_tablet);
                startActivity(intentForHelp);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sp, String key)
    {
    }

    /**
     * Reconciles the screen with admin status: if the flag is set but admin was revoked, the box
     * is unchecked, the flag cleared and -1 sent to the server. If the flag is false, the box is
     * just unchecked to match. When both are set, the box is left as it is.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Block.this);
        Boolean bBlock;
        bBlock = pref.getBoolean(KEY_ENABLE_BLOCK, false);
        if (bBlock)
        {
            DevicePolicyManager mDPM =
                    (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName mDeviceAdmin = new ComponentName(Block.this, DeviceAdminEscanReceiver.class);
            boolean mAdminActive = mDPM.isAdminActive(mDeviceAdmin);
            if (mAdminActive)
            {

            }
            else
            {
                chkEnable.setChecked(false);
                SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(Block.this);
                SharedPreferences.Editor editor = pref2.edit();
                editor.putBoolean(KEY_ENABLE_BLOCK, false);
                editor.commit();
                Send_AntiTheft_State_To_Server();
            }
        }
        else
        {
            chkEnable.setChecked(false);
        }
    }
}
