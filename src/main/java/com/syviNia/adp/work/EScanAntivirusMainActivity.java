/*
 * Main dashboard screen: a scroll view of collapsible module tabs (antivirus, call and SMS filter,
 * backup, parental control, anti-theft, compliance and others), each header filled by FillLayouts.
 * onCreate registers the update and scan progress receivers, builds the screen through setUI and,
 * only when the device is flagged as registered on the local server, runs one-time enrollment,
 * license-alarm and permission steps. onResume re-inflates the whole layout, checks the stored
 * license values and then enables or disables modules and writes their status lines from the
 * default SharedPreferences. Admin state lives under ADMINLOGIN in the "ADMIN" preferences:
 * onPause and onDestroy clear it, and onActivityResult sets it back to true only for children
 * started with ADMIN_LOGIN_STATUS. That is why most click handlers choose between
 * ADMIN_LOGIN_STATUS and 1234 as the request code. The isClickable flag blocks double launches
 * until onResume or a dialog button clears it.
 */
package com.syviNia.adp.work;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.additional.AdditionalActivity;
import com.syviNia.alert.AlertActivity;
import com.syviNia.alert.AlertGetList;
import com.syviNia.antiTheft.Data_wipe_preference;
import com.syviNia.antiTheft.Locate;
import com.syviNia.antiTheft.SIMWatchPreference;
import com.syviNia.antiTheftCloud.AntiTheft_LoginActivity;
import com.syviNia.antiTheftCloud.Block;
import com.syviNia.antiTheftCloud.GoogleSignInPopUp;
import com.syviNia.antiTheftCloud.MainIntentService;
import com.syviNia.antivirus.ArcProgress;
import com.syviNia.antivirus.Folder_Scan_Activity;
import com.syviNia.antivirus.InformationPopUpActivity;
import com.syviNia.antivirus.ScanService;
import com.syviNia.antivirus.ScanTimeActivity;
import com.syviNia.antivirus.Scan_Schedule_Pref_Activity;
import com.syviNia.antivirus.UpdateService;
import com.syviNia.antivirus.UpdaterThread;
import com.syviNia.appstore.AppStoreSetting;
import com.syviNia.backup.BackupRestoreLogActivity;
import com.syviNia.backup.ContactBackupPopUpActivity;
import com.syviNia.backup.RestoreContactFromclientThread;
import com.syviNia.backup.SMSbackupDBActivity;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.DeviceAdminActivity;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.common.DevicePermisionActivity;
import com.syviNia.common.VpnPermisionActivity;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.ApplicationRestraction;
import com.syviNia.communication.Events;
import com.syviNia.communication.GeneralFunctions;
import com.syviNia.communication.MonitorDeviceLock;
import com.syviNia.communication.OutgoingCallsMainActivity;
import com.syviNia.communication.SentSMSObserver;
import com.syviNia.communication.UploadToServer;
import com.syviNia.contentLibrary.ContentLibraryMain;
import com.syviNia.help.MainHelp;
import com.syviNia.license.EnDecode;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.KeyData;
import com.syviNia.license.License;
import com.syviNia.license.RemainingTime;
import com.syviNia.login.Initonupgrade;
import com.syviNia.login.Login;
import com.syviNia.parental.ApplicationList;
import com.syviNia.parental.ParentalService;
import com.syviNia.parental.WebsiteTypeList;
import com.syviNia.parentalcontrol.events.MyAccessibilityService;
import com.syviNia.parentalcontrol.utils.PackageUtils;
import com.syviNia.privacy.CategoryWisePrivacyActivity;
import com.syviNia.smsncallFilter.blacklistMainPage;
import com.syviNia.smsncallFilter.mainFilterPage;
import com.syviNia.smsncallFilter.whitelistMainPage;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class EScanAntivirusMainActivity extends Activity {
    /**
     * Ids for the legacy managed dialogs built in onCreateDialog; DIALOG_SCANNING has a case there
     * but produces no dialog.
     */
    static final int DIALOG_SCAN_SELECTOR = 0;
    static final int DIALOG_SCANNING = 1;

    static final String TAG = "EScanAntivirusMainActivity";
    /**
     * DIALOG_PROGRESS is shown while GCM registration waits for the broadcast handled by
     * mHandleMessageReceiver.
     */
    private static final int DIALOG_PARENTAL_MODE = 2;
    private static final int DIALOG_PROGRESS = 3;
    private static final int DIALOG_OUTGOING_MODE = 4;
    private static final int REQUEST_CODE_FOR_RESTORE_CONTACTS = 1000;
    /**
     * Compared against the result code, not the request code, in the ADMIN_RESULT branch of
     * onActivityResult; a child returning this value makes the dashboard finish.
     */
    private static final int REQUEST_CODE_FOR_UPDATE = 2000;
    private static final String updateURL = "http://upgrade.bitdefender.com/av32bit-arm";
    /**
     * Keys of the Bundle returned by onRetainNonConfigurationInstance and read back in setUI after
     * a configuration change.
     */
    private static final String KEY_OPEN_TAB = "KeyOpenTab";
    private static final String KEY_VERIFY_DB = "KeyVerifyDB";
    /**
     * Boolean key in the default preferences that records whether the parental service was last
     * started with isRunning true.
     */
    public static final String PARENTAL_LOCK_STATE = "parentalLockState";
    /**
     * Request code whose result restores the admin flag in onActivityResult; children launched
     * with 1234 instead leave the flag cleared by onPause.
     */
    public static final int ADMIN_LOGIN_STATUS = 1200;
    /**
     * Key in the "ADMIN" preferences holding the admin session flag; ADMINPREF names the key
     * adminClick sets before opening the login screen.
     */
    public static final String ADMINLOGIN = "adminlogin";
    public static final String ADMINPREF = "Adminclick";
    /**
     * Broadcast actions listened for by mReceiverScan and mReceiver; each carries its progress
     * text in the "some_msg" extra.
     */
    public static final String COM_SCAN_RECEIVER = "com.scan.receiver";
    public static final String COM_UPDATE_RECEIVER = "com.update.receiver";

    /**
     * Values stored in OpndTab to remember which panel is expanded; setUI uses them to reopen that
     * panel after a configuration change.
     */
    private static final String OPEN_TAB_ANTIVIRUS = "antivirus";
    private static final String OPEN_TAB_CALL_AND_SMS = "call&sms";
    private static final String OPEN_TAB_BACKUP = "backup";
    private static final String OPEN_TAB_PARENTALLOCK = "parentalLock";
    private static final String OPEN_TAB_ANTITHEFT = "antiTheft";
    private static final String OPEN_TAB_COMPLIENCE = "complience";

    public static final String IS_BLOCKED = "is_blocked";
    public static final String BLOCK_STATE = "block_state";
    public static final String BLOCK_STATE_SIM_WATCH = "block_state_sim_watch";
    /**
     * Holds the same string as BLOCK_STATE, so both constants address one preference entry.
     */
    public static final String IS_HW_SW_EVENT_SEND = "block_state";
    public static final String DATABASE_PATH = "databasePath";
    public static final int ADMIN_RESULT = 2107;
    public static AlarmManager am;
    public static PendingIntent pendingIntent;
    /**
     * Set to true by adminClick; it is static, so the value is shared by every instance of this
     * activity in the process.
     */
    public static boolean checkAdmin = false;
    public static Intent my123intent;
    /**
     * Field initializers run after the object exists, so this is the activity itself, used as the
     * Context inside listeners where "this" is the listener.
     */
    final Context appContext = this;
    public static String logconcatString = "";
    public static int checkforgcmrestore = 0;
    /**
     * Static so the sent-SMS content observer is registered once per process, not once per
     * activity instance; recreating the activity after rotation keeps the flag.
     */
    private static boolean isSmsObserverRegisteredInProcess = false;
    public static final String FLAG_TO_SET_SYSTEM_APP = "flag_to_set_system_app";
    /**
     * Set by setUI to the app's cache directory path; static, so other classes can read it once
     * this screen has been built.
     */
    public static String tempPath;
    /**
     * Default SharedPreferences, assigned in onCreate; usermodeerror and scanBackGraundClick read
     * it, so they depend on onCreate having run.
     */
    static SharedPreferences pref;
    /**
     * Points at the "ADMIN" preferences; it is only assigned inside FillLayouts, adminClick and
     * the license branch of onResume, so every handler that reads it relies on setUI having run
     * first.
     */
    public SharedPreferences getPref;
    /**
     * The savedInstanceState from onCreate, kept so onResume can pass the same Bundle to setUI
     * when it rebuilds the layout.
     */
    Bundle resume;
    SharedPreferences filepreference;
    public LinearLayout antivirus,
            privacyProtection,
            antiTheftCloud,
            antiTheft,
            parentalLock,
            callAndSms,
            optimization,
            privacyAdvisor,
            additional,
            alertmsg;
    public LinearLayout appStore;
    public LinearLayout contentlibrary;
    public LinearLayout backup;
    long otpExpiredTime;
    AlertDialog alertDialog;
    private ImageView ivHelp;
    private Button btnMode,
            btnBlacklist,
            btnWhitelist,
            btnBackup,
            btnRestore,
            btnParentalMode,
            btnUpdate,
            btnSimWatch,
            btnGPSFind,
            btnBlock,
            btnWipeData,
            btnScan,
            btnAddition,
            btnOutgoing,
            btnOutgoingMode;
    private Cursor cursor;
    private Cursor contactCursor;
    private String data = "";
    private TextView tvError;
    private String path;
    /**
     * Guard against launching the same child twice from rapid taps; handlers that check it set it
     * false, and it becomes true again in onResume (registered devices only) or in the dialog
     * buttons.
     */
    private boolean isClickable = true;
    /**
     * Carried across configuration changes through the retained Bundle; setUI enables or disables
     * the scan and additional buttons from it.
     */
    private boolean isScanEnabled = false;
    private UpdaterThread updaterThread = null;
    /**
     * One-shot receiver for the GCM display-message broadcast registered in registerToGCM; it
     * requires the intent to carry extras, since getExtras() returns null otherwise and the
     * getString call would throw.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String newMessage = intent.getExtras().getString("message");

                    // Unregisters itself first so at most one broadcast is handled; this is why
                    // onDestroy catches IllegalArgumentException when unregistering it again.
                    context.unregisterReceiver(this);
                    // Closes the progress dialog shown by registerToGCM just before it registered
                    // this receiver, then opens the anti-theft login screen.
                    dismissDialog(DIALOG_PROGRESS);

                    Intent newIntent = new Intent(context, AntiTheft_LoginActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newIntent);
                }
            };
    public UploadToServer ui = null;
    HttpURLConnection conn = null;
    Object obj = new Object();
    /**
     * Empty when no panel is expanded; onBackPressed collapses panels instead of finishing while
     * this holds a tab id.
     */
    String OpndTab = "";
    ProgressDialog progressdialog = null;
    /**
     * Packages reported by AlertGetList.reSetList; onResume refills it before setUI, and its size
     * decides the compliance icon, status text and whether the compliance panel opens.
     */
    List<PackageInfo> RemoveApplications = new ArrayList<PackageInfo>();
    boolean is_called_for_contact_restore = false;

    /**
     * Attached to btnRestore in setUI; asks for confirmation before restoring contacts.
     */
    View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RestoreContacts(EScanAntivirusMainActivity.this);
        }
    };

    /**
     * Opens the scan schedule settings; the request code is ADMIN_LOGIN_STATUS only while an admin
     * is logged in, so returning from the child restores the admin flag that onPause clears when
     * this screen is covered.
     */
    public void additionalButtonClick(View v) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - additionalButtonClick", this);

        if (isClickable) {
            setIsClickable(false);
            Boolean value = getPref.getBoolean(ADMINLOGIN, false);
            if (value) {
                Intent intent = new Intent(this, Scan_Schedule_Pref_Activity.class);
                startActivityForResult(intent, ADMIN_LOGIN_STATUS);
            } else {
                Intent intent = new Intent(this, Scan_Schedule_Pref_Activity.class);
                startActivityForResult(intent, 1234);
            }
        }
    }

    /**
     * Mirrors the admin flag into "AdminValue" in the ADMIN preferences before opening the
     * additional settings; only the admin path uses startActivityForResult and so keeps the admin
     * session on return. This handler does not check isClickable.
     */
    public void AdditionalClick(View view) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - AdditionalClick", this);

        Intent intent = new Intent(this, AdditionalActivity.class);
        Boolean value = getPref.getBoolean(ADMINLOGIN, false);
        SharedPreferences.Editor edit = getPref.edit();
        if (value) {
            edit.putBoolean("AdminValue", true);
            edit.commit();
            startActivityForResult(intent, ADMIN_LOGIN_STATUS);
        } else {
            edit.putBoolean("AdminValue", false);
            edit.commit();
            startActivity(intent);
        }
    }

    public void AlertClick(View view) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - AlertClick", this);

        Intent intent = new Intent(this, AlertActivity.class);
        startActivity(intent);
    }

    /**
     * Accordion toggle: tapping an open panel collapses everything; tapping a closed one first
     * collapses all others through checkTabStatus, then shows and animates this panel, flips its
     * arrow up and scrolls it into view.
     */
    public void antiTheftOnClick(View v) {
        // isShown() is true only when the view and all its ancestors are visible, so a panel
        // inside a hidden container counts as closed.
        if (findViewById(R.id.antiTheftInside).isShown()) {
            checkTabStatus();
        } else {
            checkTabStatus();
            // Recorded so the back button collapses this panel and a configuration change can
            // track it.
            OpndTab = OPEN_TAB_ANTITHEFT;
            LinearLayout linear = (LinearLayout) findViewById(R.id.antiTheftInside);
            Animation myAnimation = AnimationUtils.loadAnimation(appContext, R.anim.my_animation);
            linear.setVisibility(View.VISIBLE);
            linear.startAnimation(myAnimation);
            ((ImageView) antiTheft.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_up);
            scroll(v);
        }
    }

    /**
     * Same accordion toggle as antiTheftOnClick for the antivirus panel (layout id stub).
     */
    public void antivirusOnClick(View v) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - antivirusOnClick", this);

        if (findViewById(R.id.stub).isShown()) {
            checkTabStatus();
        } else {
            checkTabStatus();
            OpndTab = OPEN_TAB_ANTIVIRUS;
            LinearLayout linear = (LinearLayout) findViewById(R.id.stub);
            Animation myAnimation = AnimationUtils.loadAnimation(appContext, R.anim.my_animation);
            linear.setVisibility(View.VISIBLE);
            linear.startAnimation(myAnimation);
            ((ImageView) antivirus.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_up);
            scroll(v);
        }
    }

    /**
     * Opens the contact backup popup for a manual backup; the extra marks that the request did not
     * come through GCM.
     */
    public void BackupContacts(View view) throws IOException {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - BackupContacts", this);

        if (isClickable) {
            setIsClickable(false);
            Intent newIntent = new Intent(this, ContactBackupPopUpActivity.class);
            newIntent.putExtra("is_called_from_gcm_for_backup_restore", false);
            startActivity(newIntent);
        }
    }

    /**
     * Same accordion toggle for the backup panel.
     */
    public void backupOnClick(View v) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - Backup", this);

        if (findViewById(R.id.backupInside).isShown()) {
            checkTabStatus();
        } else {
            checkTabStatus();
            OpndTab = OPEN_TAB_BACKUP;
            LinearLayout linear = (LinearLayout) findViewById(R.id.backupInside);
            Animation myAnimation = AnimationUtils.loadAnimation(appContext, R.anim.my_animation);
            linear.setVisibility(View.VISIBLE);
            linear.startAnimation(myAnimation);
            ((ImageView) backup.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_up);
            scroll(v);
        }
    }

    /**
     * Opens the SMS backup screen with type "1"; restoreSMS opens the same screen with type "2".
     */
    public void backupSMS(View v) throws IOException {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - Backup SMS", this);

        if (isClickable) {
            setIsClickable(false);
            Intent newIntent = new Intent(this, SMSbackupDBActivity.class);
            newIntent.putExtra("type", "1");
            startActivity(newIntent);
        }
    }

    /**
     * Opens the blacklist editor; request code chosen by admin state as in additionalButtonClick.
     */
    public void blacklistButtonClick(View sender) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - blacklistButtonClick", this);

        if (isClickable) {
            setIsClickable(false);
            Boolean value = getPref.getBoolean(ADMINLOGIN, false);

            if (value) {
                Intent intent = new Intent(this, blacklistMainPage.class);
                startActivityForResult(intent, ADMIN_LOGIN_STATUS);
            } else {
                Intent intent = new Intent(this, blacklistMainPage.class);
                startActivityForResult(intent, 1234);
            }
        }
    }

    /**
     * The four anti-theft buttons open their screens directly, without the isClickable guard or
     * admin-dependent request code.
     */
    public void btnAntiTheftBlockOnClick(View view) {
        Intent intent = new Intent(this, Block.class);
        startActivity(intent);
    }

    public void btnAntiTheftDataWipeOnClick(View view) {
        Intent dataWipeIntent = new Intent(this, Data_wipe_preference.class);
        startActivity(dataWipeIntent);
    }

    public void btnAntiTheftGpsFindOnClick(View view) {
        Intent intent = new Intent(this, Locate.class);
        startActivity(intent);
    }

    public void btnAntiTheftSimWatchOnClick(View view) {
        Intent intent = new Intent(this, SIMWatchPreference.class);
        startActivity(intent);

    }

    /**
     * Opens the application blocking list; no isClickable guard, request code chosen by admin
     * state.
     */
    public void btnBlockAppsOnClick(View view) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - block app", this);
        Boolean value = getPref.getBoolean(ADMINLOGIN, false);

        if (value) {
            Intent intent = new Intent(this, ApplicationList.class);
            startActivityForResult(intent, ADMIN_LOGIN_STATUS);
        } else {
            Intent intent = new Intent(this, ApplicationList.class);

            startActivityForResult(intent, 1234);

        }
    }

    /**
     * Opens the website category list; no isClickable guard, request code chosen by admin state.
     */
    public void btnBlockWebOnClick(View view) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - block website", this);
        Boolean value = getPref.getBoolean(ADMINLOGIN, false);

        if (value) {
            Intent intent = new Intent(this, WebsiteTypeList.class);
            startActivityForResult(intent, ADMIN_LOGIN_STATUS);
        } else {
            Intent intent = new Intent(this, WebsiteTypeList.class);

            startActivityForResult(intent, 1234);

        }
    }

    /**
     * Same accordion toggle for the call and SMS filter panel.
     */
    public void callAndSMSOnClick(View v) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - call&sms", this);

        if (findViewById(R.id.callAndSMSFilterInside).isShown()) {
            checkTabStatus();
        } else {
            checkTabStatus();
            OpndTab = OPEN_TAB_CALL_AND_SMS;
            LinearLayout linear = (LinearLayout) findViewById(R.id.callAndSMSFilterInside);
            Animation myAnimation = AnimationUtils.loadAnimation(appContext, R.anim.my_animation);
            linear.setVisibility(View.VISIBLE);
            linear.startAnimation(myAnimation);
            ((ImageView) callAndSms.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_up);
            scroll(v);
        }
    }

    /**
     * Accordion toggle for the compliance panel; when opening it also fills in the result, using
     * the RemoveApplications size computed in onResume.
     */
    public void AlertClick1(View v) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - call&sms", this);

        if (findViewById(R.id.llcomplienceinside).isShown()) {
            checkTabStatus();
        } else {
            checkTabStatus();
            OpndTab = OPEN_TAB_COMPLIENCE;
            LinearLayout linear = (LinearLayout) findViewById(R.id.llcomplienceinside);
            Animation myAnimation = AnimationUtils.loadAnimation(appContext, R.anim.my_animation);
            linear.setVisibility(View.VISIBLE);
            linear.startAnimation(myAnimation);
            ((ImageView) alertmsg.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_up);
            Button btndetail = (Button) linear.findViewById(R.id.btndetail);

            ImageView compliance_img = (ImageView) linear.findViewById(R.id.imgComplienceResult);
            TextView tvComplianceError = (TextView) linear.findViewById(R.id.tvcomplaincemsg);
            // This text is overwritten in both branches below, so the button always ends up
            // reading view_details.
            btndetail.setText(R.string.register_license);
            int listsize = RemoveApplications.size();
            getString(R.string.restricted_apps_found_);

            // No restricted packages: hide the details button and show a green healthy message.
            // Otherwise show the count, e.g. 3 packages gives "Restricted Apps Found:3", and keep
            // the button visible.
            if (listsize <= 0) {
                btndetail.setVisibility(View.GONE);
                btndetail.setText(R.string.view_details);
                compliance_img.setBackgroundResource(R.drawable.tick_mark_02);
                String SubString = getString(R.string.device_is_healthy);
                String MSG = "<font color=\"#c0d234\">" + SubString + "</font>";

                tvComplianceError.setText(Html.fromHtml(MSG));
            } else {
                btndetail.setVisibility(View.VISIBLE);
                btndetail.setText(R.string.view_details);
                compliance_img.setBackgroundResource(R.drawable.alert_02);
                tvComplianceError.setText("Restricted Apps Found:" + listsize);
            }

            scroll(v);
        }
    }

    /**
     * Collapses each of the eight panels that is currently shown and turns its arrow down; panels
     * already hidden are left alone, and OpndTab is cleared at the end in every case.
     */
    public void checkTabStatus() {
        if (findViewById(R.id.stub).isShown()) {
            findViewById(R.id.stub).setVisibility(View.GONE);
            ((ImageView) antivirus.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_down);
        }
        if (findViewById(R.id.privacyProtectionInside).isShown()) {
            findViewById(R.id.privacyProtectionInside).setVisibility(View.GONE);
            ((ImageView) privacyProtection.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_down);
        }
        if (findViewById(R.id.antiTheftInside).isShown()) {
            findViewById(R.id.antiTheftInside).setVisibility(View.GONE);
            ((ImageView) antiTheft.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_down);
        }
        if (findViewById(R.id.callAndSMSFilterInside).isShown()) {
            findViewById(R.id.callAndSMSFilterInside).setVisibility(View.GONE);
            ((ImageView) callAndSms.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_down);
        }
        if (findViewById(R.id.backupInside).isShown()) {
            findViewById(R.id.backupInside).setVisibility(View.GONE);
            ((ImageView) backup.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_down);
        }
        if (findViewById(R.id.optimizationInside).isShown()) {
            findViewById(R.id.optimizationInside).setVisibility(View.GONE);
            ((ImageView) optimization.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_down);
        }
        if (findViewById(R.id.parentalLockInside).isShown()) {
            findViewById(R.id.parentalLockInside).setVisibility(View.GONE);
            ((ImageView) parentalLock.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_down);
        }
        if (findViewById(R.id.llcomplienceinside).isShown()) {
            findViewById(R.id.llcomplienceinside).setVisibility(View.GONE);
            ((ImageView) alertmsg.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_down);
        }
        OpndTab = "";
    }

    /**
     * Fills one tab header with title, subtitle, icon and arrow. As a side effect it points
     * getPref at the "ADMIN" preferences, which every later getPref read depends on. Without an
     * admin session some entries are greyed: titles equal to "Backup" or "Web and App Control"
     * (literal English, case-insensitive), and subtitles equal to backup_contacts_and_sms or
     * containing the mode or disabled strings.
     */
    public void FillLayouts(
            LinearLayout lt, String st1, String st2, int icon1, int icon2) {
        getPref = getSharedPreferences("ADMIN", MODE_PRIVATE);
        Boolean adminFlag = getPref.getBoolean("adminlogin", false);
        if (adminFlag) {
            ((TextView) lt.findViewById(R.id.txtvPrivacyProtectionCustom)).setText(st1);
            ((TextView) lt.findViewById(R.id.txtvDBPrivacyProtectionCustom)).setText(st2);
            ((ImageView) lt.findViewById(R.id.imgPrivacyProtectionCustom)).
                    setImageResource(icon1);
            ((ImageView) lt.findViewById(R.id.imgvPrivacyProtectionCustomArrow)).
                    setImageResource(icon2);
        } else {
            ((TextView) lt.findViewById(R.id.txtvPrivacyProtectionCustom)).setText(st1);
            if (st1.equalsIgnoreCase("Backup") || st1.equalsIgnoreCase("Web and App Control")) {
                (
                        (TextView) lt.findViewById(R.id.txtvPrivacyProtectionCustom)).setTextColor(Color.GRAY);
            }
            ((TextView) lt.findViewById(R.id.txtvDBPrivacyProtectionCustom)).setText(st2);
            // contains() is used for mode, so a subtitle such as "Mode : Off" (parental lock) is
            // greyed for non-admins whatever the mode value.
            if (st2.equalsIgnoreCase(getString(R.string.backup_contacts_and_sms)) || st2.contains(getString(R.string.mode)) || st2.contains(getString(R.string.disabled)))
                (
                        (TextView) lt.findViewById(R.id.txtvDBPrivacyProtectionCustom)).setTextColor(Color.GRAY);
            ((ImageView) lt.findViewById(R.id.imgPrivacyProtectionCustom)).
                    setImageResource(icon1);
            ((ImageView) lt.findViewById(R.id.imgvPrivacyProtectionCustomArrow)).
                    setImageResource(icon2);
        }
    }

    /**
     * Opens the call and SMS filter mode page; request code chosen by admin state.
     */
    public void modeButtonClick(View sender) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - mode", this);

        if (isClickable) {
            setIsClickable(false);
            Boolean value = getPref.getBoolean(ADMINLOGIN, false);

            if (value) {
                Intent intent = new Intent(this, mainFilterPage.class);
                startActivityForResult(intent, ADMIN_LOGIN_STATUS);

            } else {

                Intent intent = new Intent(this, mainFilterPage.class);
                startActivityForResult(intent, 1234);

            }
        }
    }

    /**
     * Shows the outgoing-call mode dialog; isClickable stays false until one of that dialog's
     * buttons resets it.
     */
    public void outgoingcallsModeclicked(View view) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - mode", this);

        if (isClickable) {
            setIsClickable(false);
            showDialog(DIALOG_OUTGOING_MODE);
        }
    }

    /**
     * First back press collapses the open panel, the next finishes. The optimization and privacy
     * protection panels do not set OpndTab, so back finishes directly while only they are open.
     */
    @Override
    public void onBackPressed() {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - back press", this);

        if (!(OpndTab.equals(""))) {
            checkTabStatus();
        } else
            finish();
    }

    @Override
    protected void onDestroy() {
        // Ends any admin session when the screen is destroyed, so a new instance starts without
        // admin rights.
        try {
            SharedPreferences.Editor admin = getPref.edit();
            admin.putBoolean(ADMINLOGIN, false);
            admin.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with the registrations in onCreate; both receivers must have been registered there
        // or these calls throw.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiverScan);
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered or already unregistered
        }
        super.onDestroy();
    }

    /**
     * Opens the scan progress screen for the scan type stored under "ScanType" (0 when missing),
     * read from the static pref set in onCreate.
     */
    public void scanBackGraundClick(View v) {
        int type = pref.getInt("ScanType", 0);
        Intent newIntent = new Intent(this, ScanTimeActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("scan_type", type);
        startActivity(newIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Logging is wrapped so a failure to write the log file cannot stop the activity from
            // being created.
            WriteLogToFile.writeCommunicationLog("EScanAntivirusMainActivity - create", this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        commonGlobalVariables.getDirectoryPath(this);

        // Receivers are registered before the layout exists, but their onReceive runs on the main
        // thread and so cannot run until onCreate has returned and setUI has inflated the views
        // they look up.
        IntentFilter intentFilter = new IntentFilter(COM_UPDATE_RECEIVER);
        registerReceiver(mReceiver, intentFilter);

        IntentFilter intentFilter1 = new IntentFilter(COM_SCAN_RECEIVER);
        registerReceiver(mReceiverScan, intentFilter1);
        Intent intent231 = new Intent(this, MonitorDeviceLock.class);
        startService(intent231);
        // Must precede setUI; setUI in turn assigns getPref through FillLayouts, which the admin
        // check further down needs.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        setUI(savedInstanceState);
        resume = savedInstanceState;

        // Unregistered devices are sent to the restriction screen and skip all enrollment, license
        // alarm and permission steps below.
        if (!pref.getBoolean("is_regester_on_local_server", false)) {
            Intent intent2 = new Intent(this, ApplicationRestraction.class);
            startActivity(intent2);
        } else {
            otpExpiredTime =
                    pref.getLong("OTP_EXPIRED_TIME", 0);

            DevicePolicyManager mDPM;
            mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName mComponent =
                    new ComponentName(this, DeviceAdminEscanReceiver.class);

            // Registers the sent-SMS observer on the content resolver once per process and records
            // that in the preferences.
            if (!isSmsObserverRegisteredInProcess) {
                isSmsObserverRegisteredInProcess = true;
                SentSMSObserver smsSentObserver = new SentSMSObserver(new Handler(), this);
                getContentResolver().registerContentObserver(
                        SentSMSObserver.STATUS_URI, true, smsSentObserver);

                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("is_sms_observer_registered", true);
                edit.commit();
            }
            boolean fresh_enrollment = pref.getBoolean("fresh_enrollment", false);
            boolean isAntiTheftBlocked = pref.getBoolean(BLOCK_STATE, false);
            // Sends the enrollment success event once: writing BLOCK_STATE true and
            // fresh_enrollment false makes this condition fail on later starts. If the event call
            // throws, neither flag is written, so it is tried again on the next create.
            if (isAntiTheftBlocked == false && fresh_enrollment) {
                WriteLogToFile.writeCommunicationLog("fresh_enrollment -" + fresh_enrollment, this);

                try {
                    WriteLogToFile.writeCommunicationLog("sending software events", this);

                    Events objEvent = new Events(this);
                    objEvent.eventEnrollmentSuccess();
                    Toast.makeText(this, "Successfully enrolled", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean(BLOCK_STATE, true);
                    edit.putBoolean("fresh_enrollment", false);
                    edit.commit();

                    Intent intent2 = new Intent(this, MainIntentService.class);
                    // Command 16 is passed to MainIntentService after the enrollment event.
                    intent2.putExtra("command", 16);
                    startService(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                    WriteLogToFile.writeCommunicationLog(
                            "Exception in sending software events" + e.getMessage(), this);
                }
            }

            // Schedules the license check alarm at the current wall-clock time when
            // IS_SCHEDULE_FOR_LICENSE_CHECK is false or absent; e.g. at 14:05 it stores hour 14
            // and minute 5 and sets the alarm for 14:05.
            if (!pref.getBoolean("IS_SCHEDULE_FOR_LICENSE_CHECK", false)) {
                try {
                    RemainingTime rtAlarm = new RemainingTime(this);
                    SharedPreferences.Editor edit = pref.edit();

                    // To set Alarm for license check at the current time
                    Calendar now = Calendar.getInstance();
                    int hour = now.get(Calendar.HOUR_OF_DAY);
                    int minute = now.get(Calendar.MINUTE);

                    WriteLogToFile.writeCommunicationLog(
                            "Schedule license check time ->" + hour + ":" + minute, this);
                    edit.putInt("KEY_SCHEDULE_HOUR_LICENSE", hour);
                    edit.commit();

                    edit.putInt("KEY_SCHEDULE_MINUTE_LICENSE", minute);
                    edit.commit();

                    rtAlarm.setAlarmForLicenseCheck(hour, minute);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // API 21 and above: if PackageUtils reports that a permission needed for blocking is
            // missing, the permission screen is opened.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                if (PackageUtils.needPermissionForBlocking(this)) {
                    Intent intent2 = new Intent(this, DevicePermisionActivity.class);
                    startActivity(intent2);
                }
            }
            // getPref is already valid here because setUI ran above.
            Boolean admin_status = getPref.getBoolean(ADMINLOGIN, false);

            // VpnService.prepare returns a non-null Intent while the user has not yet granted VPN
            // consent; then the consent screen opens (keeping the admin session if one exists).
            // Once consent exists it returns null and the running VPN is checked instead. Skipped
            // after the user has denied consent.
            if (android.os.Build.VERSION.SDK_INT >= 21 && !pref.getBoolean("PERMISSION_DENY_VPN", false)) {
                if (VpnService.prepare(this) != null) {
                    WriteLogToFile.writeCommunicationLog("VPN Permission Popup shown", this);
                    if (admin_status) {
                        Intent intent2 = new Intent(this, VpnPermisionActivity.class);
                        intent2.putExtra("mainActivityCall", true);
                        startActivityForResult(intent2, ADMIN_LOGIN_STATUS);
                    } else {
                        Intent intent2 = new Intent(this, VpnPermisionActivity.class);
                        intent2.putExtra("mainActivityCall", true);
                        startActivityForResult(intent2, 1234);
                    }
                } else {
                    GeneralFunctions.checkVpnIsRunningFromMainActivity(this);
                }

            }

            LinearLayout ActivityLayer = (LinearLayout) findViewById(R.id.ActivityLayer);
            // While the update overlay is visible the updater icon spins: a full turn around its
            // own centre every 1000 ms, linear, repeating forever (repeat count -1 means
            // infinite).
            if (ActivityLayer.isShown()) {
                ImageView myImage = (ImageView) findViewById(R.id.UpdaterImageView);

                RotateAnimation ranim = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                ranim.setDuration(1000);
                ranim.setInterpolator(new LinearInterpolator());
                ranim.setRepeatCount(-1);
                ranim.setRepeatMode(Animation.RESTART);

                myImage.startAnimation(ranim);
            }
        }
    }

    /**
     * Overload used only when the activity is declared persistable; it just delegates and does
     * none of the setup in the one-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Asks RemainingTime to set the data-usage alarm with the value 15 and the data event alarm.
     */
    public void setAlarmForDataUsage() {
        Log.v(TAG, "setAlarmForDataUsage() function call");
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - ALARM SET", this);

        RemainingTime rtAlarm = new RemainingTime(this);
        rtAlarm.setAlarmForDataUsage(15);
        rtAlarm.setAlarmForDataEvent();
    }

    /**
     * Legacy managed dialogs: the activity calls this only the first time an id is shown and then
     * reuses the cached dialog, so preselected items read from preferences here reflect the values
     * at first creation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - dialog create", this);

        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                // Indeterminate and cancelable; cancelling unregisters mHandleMessageReceiver so
                // no login screen opens after the user gives up.
                dialog = ProgressDialog.show(
                        this, null, getString(R.string.registering_to_server), true, true);

                // If the dialog is canceled, stop the registration process.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        unregisterReceiver(mHandleMessageReceiver);
                    }
                });
                break;
            case DIALOG_SCAN_SELECTOR:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.scan_area) + " : ");
                String[] scan_item = this.getResources().getStringArray(R.array.scan_item);
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.resume));
                        ((AlertDialog) dialog).show();
                    }
                });
                // Item 0 and item 2 start ScanService with command 0 and scan_type equal to the
                // item index; item 1 opens the folder picker instead of a service.
                builder.setItems(scan_item, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
                        final String databasePath = sharedPref.getString(EScanAntivirusMainActivity.DATABASE_PATH, "not found");
                        switch (item) {
                            case 0:
                                Intent newIntent = new Intent(appContext, ScanService.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("scan_type", 0);
                                bundle.putInt("command", 0);
                                newIntent.putExtras(bundle);
                                startService(newIntent);
                                break;

                            case 1:
                                path = "Folder Scan";
                                Intent myIntent = new Intent(appContext, Folder_Scan_Activity.class);
                                startActivity(myIntent);
                                break;

                            case 2:
                                Intent newIntent1 = new Intent(appContext, ScanService.class);
                                Bundle bundle1 = new Bundle();
                                bundle1.putInt("scan_type", 2);
                                bundle1.putInt("command", 0);
                                newIntent1.putExtras(bundle1);
                                startService(newIntent1);
                                break;
                        }
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_SCANNING:
                break;
            // Parental mode picker: 0 off, 1 website, 2 application, 3 both. Each choice sends
            // matching enable and disable events, starts ParentalService with isRunning and the
            // mode, stores both in preferences, and updates the header and button text.
            case DIALOG_PARENTAL_MODE:
                builder = new AlertDialog.Builder(this);
                final SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(this);
                int mode = prefs.getInt("parental_mode", 0);
                builder.setSingleChoiceItems(
                        R.array.parental_modes,
                        mode,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                boolean state;
                                int resource;

                                Intent ServiceIntent = new Intent(
                                        EScanAntivirusMainActivity.this,
                                        ParentalService.class);

                                Events obj = new Events(EScanAntivirusMainActivity.this);

                                // Out-of-range values fall back to off without sending any event.
                                switch (which) {
                                    case 0: // off
                                        state = false;
                                        resource = R.string.off;

                                        obj.eventWebDisabled();
                                        obj.eventApplicationDisabled();
                                        break;

                                    case 1: // website
                                        state = true;
                                        resource = R.string.website;

                                        obj.eventApplicationDisabled();
                                        obj.eventWebEnabled();
                                        break;

                                    case 2: // application
                                        state = true;
                                        resource = R.string.application1;

                                        obj.eventApplicationEnabled();
                                        obj.eventWebDisabled();
                                        break;

                                    case 3: // both
                                        state = true;
                                        resource = R.string.both;

                                        obj.eventApplicationEnabled();
                                        obj.eventWebEnabled();
                                        break;
                                    default:
                                        state = false;
                                        resource = R.string.off;
                                    }
                                // Flags a settings change before the service is started with the
                                // new mode.
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putBoolean("is_setting_change", true);
                                edit.commit();

                                ServiceIntent.putExtra("isRunning", state);
                                ServiceIntent.putExtra("parental_mode", which);
                                startService(ServiceIntent);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean(PARENTAL_LOCK_STATE, state);
                                editor.putInt("parental_mode", which);
                                editor.commit();

                                ((TextView) parentalLock
                                        .findViewById(R.id.txtvDBPrivacyProtectionCustom))
                                        .setText(getString(R.string.mode)
                                                + " : " + getString(resource));
                                btnParentalMode.setText(getString(R.string.mode)
                                        + " : " + getString(resource));
                                dismissDialog(DIALOG_PARENTAL_MODE);
                                // Re-enables clicks, since onParentalModeClick set isClickable
                                // false before showing this dialog; the close button does the
                                // same.
                                setIsClickable(true);
                            }
                        });
                builder.setTitle(R.string.mode);
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(DIALOG_PARENTAL_MODE);
                        setIsClickable(true);
                    }
                });
                // Not cancelable, so only the list or the close button can dismiss it, and both
                // restore isClickable.
                builder.setCancelable(false);
                dialog = builder.create();
                break;
            // Outgoing-call mode picker: 0 off, 1 whitelist; stores OUTGOING_MODE, refreshes
            // button states and the call and SMS header summary.
            case DIALOG_OUTGOING_MODE:
                builder = new AlertDialog.Builder(this);
                final SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
                int mode1 = prefs1.getInt(OutgoingCallsMainActivity.OUTGOING_MODE, 0);
                builder.setSingleChoiceItems(
                        R.array.prefs_callnsmsFilter_mode_entries_Outgoing,
                        mode1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int resource;

                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(EScanAntivirusMainActivity.this);

                                Events obj = new Events(EScanAntivirusMainActivity.this);

                                switch (which) {
                                    case 0: // off
                                        resource = R.string.off;
                                        break;

                                    case 1: // white list
                                        resource = R.string.white_List;
                                        break;
                                    default:
                                        resource = R.string.off;
                                    }
                                SharedPreferences.Editor edit = prefs1.edit();
                                edit.putBoolean("is_setting_change", true);
                                edit.commit();
                                SharedPreferences.Editor editor = prefs1.edit();
                                editor.putInt(OutgoingCallsMainActivity.OUTGOING_MODE, which);
                                editor.commit();

                                Boolean value = getPref.getBoolean(ADMINLOGIN, false);
                                getPref.edit();

                                Events obj1 = new Events(EScanAntivirusMainActivity.this);

                                String Key_mode = prefs.getString("callnsms_mode", "both");

                                // With an admin session btnOutgoing is enabled only when the mode
                                // is not off; without one the blacklist button is disabled
                                // instead.
                                if (value) {
                                    if (which == 0) {
                                        if (Key_mode.equals("none")) {
                                        }
                                        btnOutgoing.setEnabled(false);
                                    } else {
                                        btnOutgoing.setEnabled(true);
                                    }
                                    edit.putBoolean("AdminValue", true);
                                    edit.commit();
                                } else {
                                    btnBlacklist.setEnabled(false);
                                    edit.putBoolean("AdminValue", false);
                                    edit.commit();
                                }

                                String value2 = prefs1.getString("callnsms_mode", "both");
                                String[] entryValues = getResources().getStringArray(R.array.prefs_callnsmsFilter_mode_entryValues);
                                int i = 0;

                                // Finds the index of the stored callnsms_mode among the entry
                                // values; i ends equal to the array length when nothing matches.
                                for (String myString : entryValues) {
                                    if (myString.equalsIgnoreCase(value2)) {
                                        break;
                                    } else {
                                        ++i;
                                    }
                                }

                                // The header reads Disabled in red only when the filter is at the
                                // first entry value and outgoing mode is off; any other pair reads
                                // Enabled.
                                if (i == 0 && (which == 0)) {

                                    ((TextView) callAndSms.findViewById(R.id.txtvDBPrivacyProtectionCustom))
                                            .setText(Html.fromHtml(getString(R.string.mode)
                                                    + " : " + "<font color=\"#FF3333\">" + getString(R.string.disabled) + "</font>"));
                                } else {
                                    ((TextView) callAndSms.findViewById(R.id.txtvDBPrivacyProtectionCustom))
                                            .setText(getString(R.string.mode)
                                                    + " : " + getString(R.string.enabled));
                                }

                                btnOutgoingMode.setText(getString(R.string.mode)
                                        + " : " + getString(resource));
                                dismissDialog(DIALOG_OUTGOING_MODE);
                                setIsClickable(true);
                            }
                        });
                builder.setTitle(R.string.mode);
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(DIALOG_OUTGOING_MODE);
                        setIsClickable(true);
                    }
                });
                builder.setCancelable(false);
                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - option create", this);

        MenuInflater menuinflator = getMenuInflater();
        // The help menu's only item, R.id.icontext, is handled in onOptionsItemSelected.
        menuinflator.inflate(R.menu.menu_help, menu);
        return true;
    }

    /**
     * Opens help with a raw resource chosen by product: the END_POINT_SECURITY build gets its own
     * help file.
     */
    public void onHelpClick(View view) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - help click", this);

        if (isClickable) {
            setIsClickable(false);
            Intent helpIntent = new Intent(this, MainHelp.class);
            if (CustomizableClass.PRODUCT == CustomizableClass.Products.END_POINT_SECURITY) {
                helpIntent.putExtra("raw_id", R.raw.help_main_end);
            } else {
                helpIntent.putExtra("raw_id", R.raw.help_main);
            }
            startActivity(helpIntent);
        }
    }

    /**
     * Shows the given license error, hides the register button and disables the module headers and
     * update/additional buttons. It then resets module settings with SetModuleOff and stops the
     * parental service, writing its state as off.
     */
    private void onLicenseError(int intString) {
        TextView tvLicenseError = (TextView) findViewById(R.id.tvLicError);
        tvLicenseError.setVisibility(View.VISIBLE);

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        tvLicenseError.setText(intString);
        btnRegister.setVisibility(View.GONE);
        btnRegister.setText(R.string.register_license);

        callAndSms.setEnabled(false);
        privacyAdvisor.setEnabled(false);
        backup.setEnabled(false);
        parentalLock.setEnabled(false);
        findViewById(R.id.tvAntivirusLastUpdate).setVisibility(View.GONE);
        btnUpdate.setEnabled(false);
        btnAddition.setEnabled(false);
        antiTheftCloud.setEnabled(false);
        SetModuleOff();
        // Modulewise lock if product is AntivirusPro
        if (com.syviNia.common.CustomizableClass.PRODUCT
                == com.syviNia.common.CustomizableClass.Products.ANTIVIRUSPRO) {
            Intent ServiceIntent = new Intent(this, ParentalService.class);
            ServiceIntent.putExtra("isRunning", false);
            ServiceIntent.putExtra("parental_mode", 0);
            startService(ServiceIntent);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PARENTAL_LOCK_STATE, false);
            editor.putInt("parental_mode", 0);
            editor.commit();
        }
        Intent ServiceIntent = new Intent(this, ParentalService.class);
        ServiceIntent.putExtra("isRunning", false);
        ServiceIntent.putExtra("parental_mode", 0);
        startService(ServiceIntent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PARENTAL_LOCK_STATE, false);
        editor.putInt("parental_mode", 0);
        editor.commit();
        // END OF PARENTAL LOCK
    }

    /**
     * Resets module settings to their off state in one editor: parental lock, sim watch, GPS, data
     * wipe, outgoing mode, block state and the call and SMS filter mode. Everything commits
     * together at the end, so an exception before commit leaves all stored values unchanged.
     */
    public void SetModuleOff() {
        try {
            //parental lock
            Intent ServiceIntent = new Intent(this, ParentalService.class);
            ServiceIntent.putExtra("isRunning", false);
            ServiceIntent.putExtra("parental_mode", 0);
            startService(ServiceIntent);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PARENTAL_LOCK_STATE, false);
            //antitheft
            editor.putBoolean("enable_sim_watch", false);
            editor.putBoolean("enable_gps", false);
            editor.putInt("parental_mode", 0);
            editor.putBoolean("antiTheft_data_wipe", false);
            editor.putInt(OutgoingCallsMainActivity.OUTGOING_MODE, 0);
            editor.putBoolean(BLOCK_STATE, false);
            //Callsms filter
            String[] entryValues = getResources().getStringArray(R.array.prefs_callnsmsFilter_mode_entryValues);

            // Integer.parseInt("1") - 1 is 0, so the filter mode is set to the first entry value
            // of the array.
            editor.putString("callnsms_mode", entryValues[Integer.parseInt("1") - 1]);

            editor.putBoolean(BLOCK_STATE, false);
            editor.commit();
            // END OF PARENTAL LOCK

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the help icon like onHelpClick; returns true for every item, so the menu event is
     * always treated as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - option select menu", this);

        switch (item.getItemId()) {

            case R.id.icontext:

                if (isClickable) {
                    setIsClickable(false);
                    Intent helpIntent = new Intent(this, MainHelp.class);
                    if (CustomizableClass.PRODUCT == CustomizableClass.Products.END_POINT_SECURITY) {
                        helpIntent.putExtra("raw_id", R.raw.help_main_end);
                    } else {
                        helpIntent.putExtra("raw_id", R.raw.help_main);

                    }
                    startActivity(helpIntent);
                }

                break;
        }
        return true;
    }

    /**
     * Parental mode changes need this app to be an active device administrator; otherwise the
     * admin activation screen opens. On that path isClickable stays false until onResume resets
     * it.
     */
    public void onParentalModeClick(View view) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - parental mode", this);

        if (isClickable) {
            setIsClickable(false);
            DevicePolicyManager devicePolicyManager = ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE));
            ComponentName deviceAdminComponentName = new ComponentName(this, DeviceAdminEscanReceiver.class);
            boolean isActive = devicePolicyManager.isAdminActive(deviceAdminComponentName);
            if (!isActive) {
                Intent intent = new Intent(this, DeviceAdminActivity.class);
                startActivity(intent);
            } else {
                showDialog(DIALOG_PARENTAL_MODE);
            }
        }
    }

    /**
     * Rebuilds the screen on each resume and derives every status from preferences. Order matters:
     * the restricted-app list is refreshed before setUI, setUI re-inflates the layout, and only
     * then are the license checks and status texts applied to the new views.
     */
    @Override
    protected void onResume() {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - resume", this);
        super.onResume();
        LinearLayout ActivityLayer = (LinearLayout) findViewById(R.id.ActivityLayer);
        if (ActivityLayer.isShown()) {
            ImageView myImage = (ImageView) findViewById(R.id.UpdaterImageView);

            RotateAnimation ranim = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            ranim.setDuration(1000);
            ranim.setInterpolator(new LinearInterpolator());
            ranim.setRepeatCount(-1);
            ranim.setRepeatMode(Animation.RESTART);

            myImage.startAnimation(ranim);
        }
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean isupgrade = pref.getBoolean("Isupgrade", false);
        File escanFolder = new File(commonGlobalVariables.getDirectoryPath(appContext) + "/.eScanWeb");
        // Runs the upgrade initialisation thread when the Isupgrade flag is not set or the hidden
        // web folder under the app directory is missing, then marks the upgrade done. A deleted
        // folder therefore triggers it again.
        if (!isupgrade || !escanFolder.exists()) {
            new Initonupgrade(appContext).start();
            WriteLogToFile.write_update_log("Virus DB path Upgraded", appContext);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("Isupgrade", true);
            editor.commit();
        }

        RemoveApplications.clear();
        RemoveApplications = AlertGetList.reSetList(this);
        int listsize = RemoveApplications.size();

        // setContentView inside setUI replaces the whole view tree, so all view fields are rebound
        // and any text set before this line is lost.
        setUI(resume);

        Button btnRegister = (Button) findViewById(R.id.btnRegister);

        Button btnAdmin = (Button) findViewById(R.id.btnadmin);
        btnRegister.setText(R.string.register_license);
        TextView tvLicenseError = (TextView) findViewById(R.id.tvLicError);
        // BEGIN OF LIC VALIDITY CHECK
        String licKey = pref.getString("ktlk", null);
        String strExpiryDate =
                EscanEncoder.androidDecode(pref.getString("csfs", null)).trim();

        boolean isSuspended = pref.getBoolean("kisl", false);

        // No license key stored, or the decoded expiry value is "UNKNOWN": treat as unregistered,
        // show the register button, disable every module header and turn module settings off.
        if ((licKey == null) || (strExpiryDate.equalsIgnoreCase("UNKNOWN"))) {
            btnRegister.setVisibility(View.VISIBLE);
            btnRegister.setText(R.string.register_license);
            antiTheft.setEnabled(false);
            callAndSms.setEnabled(false);
            additional.setEnabled(false);
            privacyAdvisor.setEnabled(false);
            backup.setEnabled(false);
            parentalLock.setEnabled(false);
            findViewById(R.id.tvAntivirusLastUpdate).setVisibility(View.GONE);
            btnUpdate.setEnabled(false);
            btnAddition.setEnabled(false);
            antivirus.setEnabled(false);
            alertmsg.setEnabled(false);
            antiTheftCloud.setEnabled(false);
            SetModuleOff();
            // Modulewise lock if product is AntivirusPro
            if (com.syviNia.common.CustomizableClass.PRODUCT
                    == com.syviNia.common.CustomizableClass.Products.ANTIVIRUSPRO) {
                Intent ServiceIntent = new Intent(this, ParentalService.class);
                ServiceIntent.putExtra("isRunning", false);
                ServiceIntent.putExtra("parental_mode", 0);
                startService(ServiceIntent);
                final SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(
                        EScanAntivirusMainActivity.PARENTAL_LOCK_STATE, false);
                editor.putInt("parental_mode", 0);
                editor.commit();
            }

            Intent ServiceIntent = new Intent(this, ParentalService.class);
            ServiceIntent.putExtra("isRunning", false);
            ServiceIntent.putExtra("parental_mode", 0);
            startService(ServiceIntent);
            final SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(EScanAntivirusMainActivity.PARENTAL_LOCK_STATE, false);
            editor.putInt("parental_mode", 0);
            editor.commit();
        } else {
            // The decoded expiry must parse as a long (milliseconds since the epoch); any other
            // text makes Long.valueOf throw NumberFormatException out of onResume.
            long expiryDate = Long.valueOf(strExpiryDate);

            EnDecode objDecode = new EnDecode();
            // A non-zero result from tDecode marks the key invalid; only a zero result makes the
            // decoded KeyData available.
            if (objDecode.tDecode(licKey.trim().toCharArray()) != 0) {
                WriteLogToFile.writeCommunicationLog(
                        "EScanAntivirusMainActivity - Invalid Lic key, encoded result is not 0",
                        this);
                onLicenseError(R.string.invalid_license_key);
            } else {
                KeyData data = objDecode.getResult();

                String pId = String.valueOf(data.getProductId());
                String pCode = String.valueOf(data.getProductCode());
                // Product id and product code are joined as text and must match one of the four
                // accepted values; e.g. id 5 with code "CE" gives "5CE".
                String tempProductId = pId + pCode;
                if (tempProductId.trim().equals("5CE")
                        || tempProductId.trim().equals("5IA")
                        || tempProductId.trim().equals("5IB")
                        || tempProductId.trim().equals("5CI")) {
                    // License type 1: while time remains, the account is not suspended and the
                    // decoded "khe" value is not "true", whole days left are shown. For example
                    // 2.5 days left is 216000000 ms, and dividing by 86400000 ms per day gives 2.
                    if (data.getTypeOfLic() == 1) {
                        String strHadExpired =
                                EscanEncoder.androidDecode(pref.getString("khe", null));
                        if ((System.currentTimeMillis() < expiryDate)
                                && (!isSuspended)
                                && (!strHadExpired.equalsIgnoreCase("true"))) {
                            tvLicenseError.setText(String.format(
                                    getString(R.string.your_trial_period_will_expire_in_),
                                    ((expiryDate - System.currentTimeMillis()) / 86400000)));
                            btnRegister.setVisibility(View.VISIBLE);
                            tvLicenseError.setVisibility(View.VISIBLE);

                        } else {
                            // Expiry is reported ahead of suspension when both apply.
                            if (strHadExpired.equals("true")) {
                                onLicenseError(R.string.trial_period_expired);
                            } else if (isSuspended) {
                                onLicenseError(R.string.your_trial_period_is_suspended);
                            } else {
                                onLicenseError(R.string.trial_period_expired);
                            }
                        }
                    } else if (data.getTypeOfLic() == 2) {
                        btnRegister.setVisibility(View.GONE);
                        tvLicenseError.setVisibility(View.GONE);

                        btnAdmin.setVisibility(View.VISIBLE);

                        if ((EscanEncoder.androidDecode(pref.getString("cn_dsa", "1234")).equals("ALPHAMARTESCAN"))) {
                            btnAdmin.setEnabled(false);
                        } else {
                            btnAdmin.setEnabled(true);
                        }

                        getPref = getSharedPreferences("ADMIN", MODE_PRIVATE);
                        Boolean adminFlag = getPref.getBoolean("adminlogin", false);
                        // An admin session unlocks every module and hides the admin button;
                        // without one usermodeerror applies the restricted set.
                        if (adminFlag) {
                            onValidUser();
                            btnAdmin.setVisibility(View.GONE);
                        } else {
                            usermodeerror();
                        }
                        // Expiry or suspension is checked after the admin branch, so
                        // onLicenseError disables modules even for a logged-in admin. License
                        // types other than 1 and 2 change nothing here.
                        if ((System.currentTimeMillis() > expiryDate)) {
                            onLicenseError(R.string.license_key_expired);
                        } else if (isSuspended) {
                            onLicenseError(R.string.your_trial_period_is_suspended);
                        }
                    }
                } else {
                    WriteLogToFile.writeCommunicationLog(
                            "EScanAntivirusMainActivity - Invalid Lic key, invalid PID",
                            this);
                    onLicenseError(R.string.invalid_license_key);
                }
            }
        }
        String value = pref.getString("callnsms_mode", "both");
        String[] entryValues = getResources().getStringArray(R.array.prefs_callnsmsFilter_mode_entryValues);
        int i = 0;
        // Same lookup as in the outgoing dialog: i becomes the index of callnsms_mode in the entry
        // values, and the entries array below is indexed with it in parallel.
        for (String myString : entryValues) {
            if (myString.equalsIgnoreCase(value)) {
                break;
            } else {
                ++i;
            }
        }
        TextView tvAntivirusLastUpdate = (TextView) findViewById(R.id.tvAntivirusLastUpdate);
        Long updateTime = 0l;

        String updateTimeString;
        if (pref.contains("update_date")) {
            updateTime = pref.getLong("update_date", 0);
        }

        // 0 means no update has been recorded, so the last-update line is hidden.
        if (updateTime != 0l) {

            tvError.setVisibility(View.GONE);
            tvAntivirusLastUpdate.setVisibility(View.VISIBLE);
            // For the VNM product the pattern puts time first, then weekday, then day/month/year;
            // other products use day, short month, year, then time.
            if (com.syviNia.common.CustomizableClass.PRODUCT
                    == com.syviNia.common.CustomizableClass.Products.VNM) {
                updateTimeString =
                        (String) DateFormat.format("h:mmaa EEEE, dd/MM/yyyy", updateTime);
            } else {
                updateTimeString =
                        (String) DateFormat.format("dd MMM yyyy, h:mmaa", updateTime);
            }

            tvAntivirusLastUpdate.setText(getString(R.string.last_Update) + " : " + updateTimeString);

        } else {
            tvAntivirusLastUpdate.setVisibility(View.GONE);
        }

        boolean real_time_scan = pref.getBoolean("real_time_scan", false);
        String entries = getResources().
                getStringArray(R.array.prefs_callnsmsFilter_mode_entries)[i];

        Button BtnMode = (Button) findViewById(R.id.btnMode);
        BtnMode.setText(getString(R.string.mode)
                + " : " + entries);

        int outmode = pref.getInt(OutgoingCallsMainActivity.OUTGOING_MODE, 0);
        int resource1;
        switch (outmode) {
            case 0: // off
                resource1 = R.string.off;
                break;

            case 1: // white list
                resource1 = R.string.white_List;
                break;

            default:
                resource1 = R.string.off;
        }

        Boolean value1 = getPref.getBoolean(ADMINLOGIN, false);
        SharedPreferences.Editor admin = getPref.edit();
        if (value1) {
            // With an admin session, filter mode index 0 disables both list buttons, 1 enables
            // only the blacklist, 2 only the whitelist, 3 both; any other index disables both.
            switch (i) {
                case 0:
                    btnBlacklist.setEnabled(false);
                    btnWhitelist.setEnabled(false);
                    break;
                case 1:
                    btnBlacklist.setEnabled(true);
                    btnWhitelist.setEnabled(false);
                    break;
                case 2:
                    btnBlacklist.setEnabled(false);
                    btnWhitelist.setEnabled(true);
                    break;
                case 3:
                    btnBlacklist.setEnabled(true);
                    btnWhitelist.setEnabled(true);
                    break;
                default:
                    btnBlacklist.setEnabled(false);
                    btnWhitelist.setEnabled(false);
            }

            // The outgoing list button is only usable when outgoing mode is not off.
            if (outmode == 0) {
                btnOutgoing.setEnabled(false);
            } else {
                btnOutgoing.setEnabled(true);
            }
            admin.putBoolean("AdminValue", true);
            admin.commit();
        } else {
            btnBlacklist.setEnabled(false);
            admin.putBoolean("AdminValue", false);
            admin.commit();
        }
        Button btnOutgoimgMode = (Button) findViewById(R.id.btnOutgoing_calls_Mode);
        btnOutgoimgMode.setText(getString(R.string.mode) + " : " + getString(resource1));

        LinearLayout linear = (LinearLayout)
                findViewById(R.id.CallAndSmsFilter);

        TextView txtvDBPrivacyProtectionCustom = (TextView)
                linear.findViewById(R.id.txtvDBPrivacyProtectionCustom);

        // The call and SMS header reads Disabled only when the filter is at the first entry value
        // and outgoing mode is 0.
        if (i == 0 && (outmode == 0)) {

            txtvDBPrivacyProtectionCustom.setText(Html.fromHtml(getString(R.string.mode)
                    + " : " + "<font color=\"#FF3333\">" + getString(R.string.disabled) + "</font>"));
        } else {
            txtvDBPrivacyProtectionCustom.setText(getString(R.string.mode)
                    + " : " + getString(R.string.enabled));
        }

        LinearLayout myLinear = (LinearLayout) findViewById(R.id.AntiVirusL);

        TextView tvDBPrivacyProtectionCustom = (TextView)
                myLinear.findViewById(R.id.txtvDBPrivacyProtectionCustom);

        // Virus database counts as up to date when updated within the last 7 days
        if (updateTime >= (new Date().getTime()
                - 7 * 24 * 60 * 60 * 1000) && updateTime != 0l) {
            if (real_time_scan) {
                tvDBPrivacyProtectionCustom.setText(getString(R.string.protection)
                        + " : " + getString(R.string.enabled));
            } else {
                tvDBPrivacyProtectionCustom.setText(Html.fromHtml(getString(R.string.protection)
                        + " : " + "<font color=\"#FF3333\">" + getString(R.string.disabled) + "</font>"));
            }
        } else {
            // For this product variant an old database still shows the real-time protection state;
            // for every other product it shows database_out_of_date in red.
            if (com.syviNia.common.CustomizableClass.PRODUCT
                    == com.syviNia.common.CustomizableClass.Products.ALPHAMART) {
                if (real_time_scan) {
                    tvDBPrivacyProtectionCustom.setText(getString(R.string.protection)
                            + " : " + getString(R.string.enabled));
                } else {
                    tvDBPrivacyProtectionCustom.setText(Html.fromHtml(getString(R.string.protection)
                            + " : " + "<font color=\"#FF3333\">" + getString(R.string.disabled) + "</font>"));
                }

            } else {
                tvDBPrivacyProtectionCustom.setText(Html.fromHtml("<font color=\"#FF3333\">"
                        + getString(R.string.database_out_of_date) + "</font>"));
            }
        }
        TextView antiTheftStatus = (TextView)
                antiTheftCloud.findViewById(R.id.txtvDBPrivacyProtectionCustom);
        // Anti-theft header shows Enabled or a red Disabled from BLOCK_STATE, and is greyed when
        // no admin session exists.
        boolean antitheftState = pref.getBoolean(BLOCK_STATE, false);
        String strTheftStatusBlocked = "<font color=\"#FFFFFF\">" + getString(R.string.mode) + " : " + "</font>";
        if (antitheftState) {
            strTheftStatusBlocked = strTheftStatusBlocked
                    + getString(R.string.enabled);
        } else {
            strTheftStatusBlocked = strTheftStatusBlocked
                    + "<font color=\"#FF3333\">" + getString(R.string.disabled) + "</font>";
        }
        antiTheftStatus.setText(Html.fromHtml(strTheftStatusBlocked));

        Boolean adminFlag = getPref.getBoolean(ADMINLOGIN, false);
        if (!adminFlag) {
            antiTheftStatus.setTextColor(Color.GRAY);
        }
        TextView alertMessage = (TextView)
                alertmsg.findViewById(R.id.txtvDBPrivacyProtectionCustom);
        String SubString = getString(R.string.status_non_compliant);
        // No restricted apps clears the compliance notification. Otherwise a tap on the compliance
        // header is simulated and the status shows non-compliant in red.
        if (listsize <= 0) {
            alertMessage.setText(R.string.status_healthy);
            commonGlobalVariables.removeComplianceNotification(this);
        } else {
            alertmsg.performClick();
            alertMessage.setText(Html.fromHtml("<font color=\"#FF3333\">" + SubString + "</font>"));
        }

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String strSummary = "";

        LinearLayout linear1 = (LinearLayout) findViewById(R.id.antiTheft);
        txtvDBPrivacyProtectionCustom = (TextView) linear1
                .findViewById(R.id.txtvDBPrivacyProtectionCustom);
        // Each of the four anti-theft features is processed only if its key exists: its button
        // text gets On or Off and enabled features are appended to the summary. Later items are
        // joined with ", ", so block and GPS enabled give the block and gps_find strings separated
        // by a comma and a space.
        if (sharedPreferences.contains("antiTheft_data_wipe")) {
            SharedPreferences getPref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            btnWipeData = (Button) findViewById(R.id.btnAntiTheftDataWipe);
            if (getPref.getBoolean("antiTheft_data_wipe",
                    false)) {
                btnWipeData.setText(getString(R.string.data_wipe) + " : "
                        + getString(R.string.on));
                if (strSummary.equals("")) {
                    strSummary = strSummary + getString(R.string.data_wipe);
                } else {
                    strSummary = strSummary + ","
                            + getString(R.string.data_wipe);
                }
            } else {
                btnWipeData.setText(getString(R.string.data_wipe) + " : "
                        + getString(R.string.off));
            }
        }
        if (sharedPreferences.contains("block_state")) {
            SharedPreferences getPref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            btnBlock = (Button) findViewById(R.id.btnAntiTheftBlock);
            if (getPref.getBoolean("block_state", false)) {
                btnBlock.setText(getString(R.string.block) + " : "
                        + getString(R.string.on));
                if (strSummary.equals("")) {
                    strSummary = strSummary + getString(R.string.block);
                } else {
                    strSummary = strSummary + ", "
                            + getString(R.string.block);
                }
            } else {
                btnBlock.setText(getString(R.string.block) + " : "
                        + getString(R.string.off));
            }
        }
        if (sharedPreferences.contains("enable_sim_watch")) {
            SharedPreferences getPref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            btnSimWatch = (Button) findViewById(R.id.btnAntiTheftSimWatch);
            if (getPref.getBoolean("enable_sim_watch", false)) {
                btnSimWatch.setText(getString(R.string.sim_watch) + " : "
                        + getString(R.string.on));
                if (strSummary.equals("")) {
                    strSummary = strSummary + getString(R.string.sim_watch);
                } else {
                    strSummary = strSummary + ", "
                            + getString(R.string.sim_watch);
                }
            } else {
                btnSimWatch.setText(getString(R.string.sim_watch) + " : "
                        + getString(R.string.off));
            }
        }
        if (sharedPreferences.contains("enable_gps")) {
            SharedPreferences getPref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            btnGPSFind = (Button) findViewById(R.id.btnAntiTheftGpsFind);
            if (getPref.getBoolean("enable_gps", false)) {
                btnGPSFind.setText(getString(R.string.gps_find) + " : "
                        + getString(R.string.on));
                if (strSummary.equals("")) {
                    strSummary = strSummary + getString(R.string.gps_find);
                } else {
                    strSummary = strSummary + ", "
                            + getString(R.string.gps_find);
                }
            } else {
                btnGPSFind.setText(getString(R.string.gps_find) + " : "
                        + getString(R.string.off));
            }
        }

        // No enabled feature leaves the summary empty, so the header shows all_functions_disable.
        if (strSummary.equals("")) {
            txtvDBPrivacyProtectionCustom.setText(getString(R.string.all_functions_disable));
        } else {
            txtvDBPrivacyProtectionCustom.setText(strSummary);
        }

        // Unregistered devices are sent back to the restriction screen on every resume; only
        // registered ones get clicks re-enabled and the first notification shown.
        if (!pref.getBoolean("is_regester_on_local_server", false)) {
            Intent intent2 = new Intent(this, ApplicationRestraction.class);
            startActivity(intent2);
        } else {
            setIsClickable(true);
            commonGlobalVariables.notifyFirst(this);

        }
    }

    /**
     * Restricted view for a type 2 license without an admin session: call, SMS, backup and
     * parental controls are disabled and cloud anti-theft stays available. The additional button
     * depends on ANTIVIRUS_ENABLE_FROM_OTP.
     */
    private void usermodeerror() {
        btnOutgoing.setEnabled(false);
        btnOutgoingMode.setEnabled(false);
        btnMode.setEnabled(false);
        btnBlacklist.setEnabled(false);
        backup.setEnabled(false);
        parentalLock.setEnabled(false);
        antiTheftCloud.setEnabled(true);
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false)) {
            btnAddition.setEnabled(true);
        } else {
            btnAddition.setEnabled(false);
        }

    }

    /**
     * Passes the open panel and the scan-enabled state across a configuration change; setUI reads
     * this Bundle back through getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPEN_TAB, OpndTab);
        bundle.putBoolean(KEY_VERIFY_DB, isScanEnabled);
        return bundle;
    }

    /**
     * Unlocks every module header and button for an admin session on a valid license; the
     * last-update line stays hidden here and is set again in onResume.
     */
    @SuppressLint("ResourceAsColor")
    private void onValidUser() {
        callAndSms.setEnabled(true);
        additional.setEnabled(true);
        privacyAdvisor.setEnabled(true);
        backup.setEnabled(true);
        alertmsg.setEnabled(true);
        parentalLock.setEnabled(true);
        findViewById(R.id.tvAntivirusLastUpdate).setVisibility(View.GONE);
        btnUpdate.setEnabled(true);
        btnAddition.setEnabled(true);
        antivirus.setEnabled(true);
        antiTheftCloud.setEnabled(true);
        btnOutgoing.setEnabled(true);
        btnOutgoingMode.setEnabled(true);

    }

    /**
     * Accordion toggle for the optimization panel; it does not record itself in OpndTab.
     */
    public void optimizationOnClick(View v) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - optimizationOnClick", this);

        if (findViewById(R.id.optimizationInside).isShown()) {
            checkTabStatus();
        } else {
            checkTabStatus();
            LinearLayout linear = (LinearLayout) findViewById(R.id.optimizationInside);
            Animation myAnimation = AnimationUtils.loadAnimation(appContext, R.anim.my_animation);
            linear.setVisibility(View.VISIBLE);
            linear.startAnimation(myAnimation);
            ((ImageView) optimization.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_up);
            scroll(v);
        }
    }

    /**
     * Same accordion toggle for the parental control panel.
     */
    public void parentalLockOnClick(View v) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - parental lock", this);

        if (findViewById(R.id.parentalLockInside).isShown()) {
            checkTabStatus();
        } else {
            checkTabStatus();
            OpndTab = OPEN_TAB_PARENTALLOCK;
            LinearLayout linear = (LinearLayout) findViewById(R.id.parentalLockInside);
            Animation myAnimation = AnimationUtils.loadAnimation(appContext, R.anim.my_animation);
            linear.setVisibility(View.VISIBLE);
            linear.startAnimation(myAnimation);
            ((ImageView) parentalLock.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_up);
            scroll(v);

        }
    }

    /**
     * Opens the category-wise privacy screen; only the admin path uses a result, so only it
     * restores the admin flag on return.
     */
    public void privacyAdvisorOnClick(View view) {
        if (isClickable) {
            setIsClickable(false);
            Boolean value = getPref.getBoolean(ADMINLOGIN, false);

            WriteLogToFile.write_general_log("EScanAntivirusMainActivity - PrivacyAdvisorClick", this);

            Intent intent = new Intent(this, CategoryWisePrivacyActivity.class);
            if (value) {
                startActivityForResult(intent, ADMIN_LOGIN_STATUS);

            } else {
                startActivity(intent);

            }
        }
    }

    /**
     * Accordion toggle for the privacy protection panel; like optimization it leaves OpndTab
     * empty.
     */
    public void privacyProtectionOnClick(View v) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - privacy", this);

        if (findViewById(R.id.privacyProtectionInside).isShown()) {
            checkTabStatus();
        } else {
            checkTabStatus();
            LinearLayout linear = (LinearLayout) findViewById(R.id.privacyProtectionInside);
            Animation myAnimation = AnimationUtils.loadAnimation(appContext, R.anim.my_animation);
            linear.setVisibility(View.VISIBLE);
            linear.startAnimation(myAnimation);
            ((ImageView) privacyProtection.findViewById(R.id.imgvPrivacyProtectionCustomArrow))
                    .setImageResource(R.drawable.arrow_up);
            scroll(v);
        }
    }

    public void registerClick(View view) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - registerClick", this);

        Intent intent = new Intent(this, License.class);
        // isShowPage true is passed to the License screen opened from the register button.
        intent.putExtra("isShowPage", true);
        startActivity(intent);
    }

    /**
     * Records the admin click in the ADMIN preferences and opens the login screen; the admin flag
     * itself is not set here.
     */
    public void adminClick(View view) {

        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - adminClick", this);

        getPref = getSharedPreferences("ADMIN", MODE_PRIVATE);
        SharedPreferences.Editor admin = getPref.edit();
        admin.putBoolean("Adminclick", true);
        admin.commit();

        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        checkAdmin = true;
    }

    /**
     * Returns true only when accessibility is switched on and this app's service appears in the
     * enabled list. That list is a colon-separated set of "package/class" names, compared
     * case-insensitively with this package plus the service's canonical class name. A missing
     * setting leaves accessibilityEnabled at 0 and gives false.
     */
    private boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service =
                getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " "
                            + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        WriteLogToFile.writeCommunicationLog("***ACCESSIBILITY IS Enabled***",
                                this);
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
            WriteLogToFile.writeCommunicationLog("***ACCESSIBILITY IS DISABLED***", this);
        }

        return false;
    }

    public void detailClick(View view) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - DetailClick", this);

        Intent intent = new Intent(this, AlertActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for confirmation; on OK it runs RestoreContactFromclientThread as an AsyncTask with a
     * single empty-string argument. Cancel only closes the dialog.
     */
    public void RestoreContacts(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.confirm_restore); // dialog title
        builder.setMessage(R.string.are_you_sure_you_want_to_restore_contacts_); // dialog message
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                filepreference = PreferenceManager.getDefaultSharedPreferences(context);
                AsyncTask<String, Void, String> mTD = new RestoreContactFromclientThread(context);
                mTD.execute("");
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show(); // display the dialog
    }

    /**
     * Opens the SMS screen with type "2" and marks that the request does not come from the SMS
     * restore path flagged by is_call_for_sms_restore.
     */
    public void restoreSMS(View v) throws IOException {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - restoreSMS", this);


        if (isClickable) {
            setIsClickable(false);
            Intent newIntent = new Intent(this, SMSbackupDBActivity.class);
            newIntent.putExtra("type", "2");
            newIntent.putExtra("is_call_for_sms_restore", false);

            startActivity(newIntent);
        }
    }

    /**
     * Opens the backup and restore log; request code chosen by admin state, no isClickable guard.
     */
    public void backuprestorelog(View v) {
        Boolean value = getPref.getBoolean(ADMINLOGIN, false);

        if (value) {
            Intent intent = new Intent(this, BackupRestoreLogActivity.class);
            startActivityForResult(intent, ADMIN_LOGIN_STATUS);
        } else {
            Intent intent = new Intent(this, BackupRestoreLogActivity.class);
            startActivityForResult(intent, 1234);
        }
    }

    /**
     * Opens the outgoing-call list; request code chosen by admin state.
     */
    public void outgoingcallsclicked(View v) {
        Boolean value = getPref.getBoolean(ADMINLOGIN, false);

        if (value) {
            Intent intent = new Intent(this, OutgoingCallsMainActivity.class);
            startActivityForResult(intent, ADMIN_LOGIN_STATUS);
        } else {
            Intent intent = new Intent(this, OutgoingCallsMainActivity.class);
            startActivityForResult(intent, 1234);

        }
    }

    /**
     * A scan is refused with a toast while UpdateService reports a running update;
     * updateButtonClick refuses the reverse case. isClickable is neither checked nor changed here.
     */
    public void scanButtonClick(View v) {
        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - scanButtonClick", this);

        String msg;

        if (UpdateService.isRunning) {
            msg = getString(R.string.scan_skipped_due_to_update_in_progress);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            showDialog(DIALOG_SCAN_SELECTOR);
        }
    }


    /**
     * Update progress receiver: "some_msg" must be present, since a null value would throw on
     * equalsIgnoreCase. "Close" hides the overlay, "Uptodate" changes nothing, and any other text
     * shows the overlay and is parsed as the progress value. Non-numeric text is logged and leaves
     * the arc where it was.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg_for_me = intent.getStringExtra("some_msg");
            LinearLayout ActivityLayer = (LinearLayout) findViewById(R.id.ActivityLayer);
            ArcProgress arcProgress = (ArcProgress) findViewById(R.id.arc_progress);
            // Arc styling is reapplied on every broadcast because onResume re-inflates the layout,
            // and a fresh ArcProgress would otherwise lose it.
            arcProgress.setBackgroundColor(0);
            arcProgress.setTextSize(17);
            arcProgress.setArcAngle(320);
            arcProgress.setSuffixText("");
            arcProgress.setTextColor(Color.WHITE);
            arcProgress.setBottomTextSize(10);
            if (msg_for_me.equalsIgnoreCase("Close")) {
                ActivityLayer.setVisibility(View.GONE);
            }
            else if (msg_for_me.equalsIgnoreCase("Uptodate")) {
            } else {
                ActivityLayer.setVisibility(View.VISIBLE);
                try {
                    arcProgress.setProgress(Integer.parseInt(msg_for_me));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Scan progress receiver with the same "some_msg" protocol as mReceiver, driving the scan
     * overlay with a larger 270-degree arc and a 20-pixel stroke.
     */
    BroadcastReceiver mReceiverScan = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg_for_me = intent.getStringExtra("some_msg");
            LinearLayout ActivityLayer = (LinearLayout) findViewById(R.id.ActivityLayerScan);
            ArcProgress arcProgress = (ArcProgress) findViewById(R.id.arc_progressScan);
            arcProgress.setBackgroundColor(0);
            arcProgress.setTextSize(50);
            arcProgress.setArcAngle(270);
            arcProgress.setStrokeWidth((float) 20.0);
            arcProgress.setTextColor(Color.WHITE);
            arcProgress.setBottomTextSize(18);

            if (msg_for_me.equalsIgnoreCase("Close")) {
                ActivityLayer.setVisibility(View.GONE);
            }
            else if (msg_for_me.equalsIgnoreCase("Uptodate")) {
            } else {
                ActivityLayer.setVisibility(View.VISIBLE);
                try {
                    arcProgress.setProgress(Integer.parseInt(msg_for_me));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Scrolls so the tapped header sits at the top: its offset inside its parent plus the tab
     * container's offset in the scroll content. For example a container top of 120 and header top
     * of 300 scroll to y 420. The scroll is posted so it runs after the newly shown panel has been
     * laid out.
     */
    private void scroll(View v) {
        final View V = v;
        final ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
        LinearLayout llTabs = (LinearLayout) findViewById(R.id.llTabs);
        final int value = llTabs.getTop();
        sv.post(new Runnable() {
            public void run() {

                sv.scrollTo(0, V.getTop() + value);

            }
        });
    }

    private void setIsClickable(boolean value) {
        isClickable = value;
    }

    /**
     * Seeds the scan and update schedule on first run; each key is written only when absent, so
     * later user settings are kept. Date.getDay() counts 0 for Sunday to 6, so the stored day is 1
     * to 7.
     */
    public void setPreferencesOnFirstCall() {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(appContext);

        if (!(pref.contains("scan_day"))) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("scan_day",
                    String.valueOf(new java.util.Date().getDay() + 1));
            editor.commit();
        }

        if (!(pref.contains("update_day"))) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("update_day",
                    String.valueOf(new java.util.Date().getDay() + 1));
            editor.commit();
        }

        // Default schedule hour is one hour from now, wrapped past midnight: at 23:40 the hour
        // becomes 24, then 0, with minutes 40.
        int hours = new java.util.Date().getHours() + 1;

        if (hours > 23) {
            hours = hours - 24;
        }

        if (!(pref.contains("scan_time"))) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("scan_time", hours);
            editor.putInt("scan_minutes", new java.util.Date().getMinutes());
            editor.commit();
        }

        // The first time an update time is seeded, update mode "2" and Wi-Fi checking are stored,
        // then clickUpdate is called on a directly constructed Scan_Schedule_Pref_Activity to
        // apply them.
        if (!(pref.contains("update_time"))) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("update_mode", String.valueOf(2));
            editor.putBoolean("check_wifi", true);
            editor.putInt("update_time", hours);
            editor.putInt("update_minutes", new java.util.Date().getMinutes());
            editor.commit();
            Scan_Schedule_Pref_Activity sc = new Scan_Schedule_Pref_Activity();
            sc.clickUpdate(appContext);
        }

        if (!(pref.contains("scan_file_main_screen"))) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("scan_file_main_screen", "true");
            editor.commit();
        }

    }

    /**
     * Inflates the main layout and binds every view field and header; called from onCreate and
     * again from each onResume, so any view state set earlier is discarded each time.
     */
    public void setUI(Bundle savedInstanceState) {

        WriteLogToFile.write_general_log("EScanAntivirusMainActivity - setUI", this);
        setContentView(R.layout.main);
        findViewById(R.id.scrollview).getBackground().setDither(true);
        setPreferencesOnFirstCall();

        // With readAgain false the filter preference defaults are applied only the first time and
        // do not overwrite stored values.
        PreferenceManager.setDefaultValues(this, R.xml.smsncallfilter_preferences, false);

        alertmsg = (LinearLayout) findViewById(R.id.Alert);
        try {
            // Picks the alert or normal compliance icon from the restricted-app count; onResume
            // refreshes that list before calling here.
            int listsize = RemoveApplications.size();
            if (listsize > 0) {
                FillLayouts(alertmsg, getString(R.string.alert), getString(R.string.alert_msg),
                        R.drawable.device_complince_alert,
                        R.drawable.arrow_down);
            } else {
                FillLayouts(alertmsg, getString(R.string.alert), getString(R.string.alert_msg),
                        R.drawable.device_complince,
                        R.drawable.arrow_down);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvantivirus = (TextView) findViewById(R.id.antivirustextspace);

        antivirus = (LinearLayout) findViewById(R.id.AntiVirusL);
        // The antivirus header and its spacer are hidden for the KARBONN and END_POINT_SECURITY
        // builds.
        if ((CustomizableClass.PRODUCT == CustomizableClass.Products.KARBONN) || (CustomizableClass.PRODUCT == CustomizableClass.Products.END_POINT_SECURITY)) {
            antivirus.setVisibility(View.GONE);
            tvantivirus.setVisibility(View.GONE);
        }
        FillLayouts(antivirus, getString(R.string.anti_virus),
                getString(R.string.database_out_of_date),
                R.drawable.antivirus_icon,
                R.drawable.arrow_down);

        privacyProtection = (LinearLayout)
                findViewById(R.id.PrivacyProtection);
        FillLayouts(privacyProtection, getString(R.string.privacy_protection), getString(R.string.protection_mode_set_to_normal),
                R.drawable.antivirus_icon, R.drawable.arrow_down);
        antiTheft = (LinearLayout) findViewById(R.id.antiTheft);
        FillLayouts(antiTheft, getString(R.string.anti_theft),
                getString(R.string.all_functions_disable),
                R.drawable.antitheft_tab_icon,
                R.drawable.arrow_down);

        callAndSms = (LinearLayout) findViewById(R.id.CallAndSmsFilter);
        FillLayouts(callAndSms, getString(R.string.call_sms_filter),
                getString(R.string.mode_both_lists),
                R.drawable.calltab, R.drawable.arrow_down);

        backup = (LinearLayout) findViewById(R.id.Backup);
        FillLayouts(backup, getString(R.string.backup),
                getString(R.string.backup_contacts_sms),
                R.drawable.backupimg, R.drawable.arrow_down);

        optimization = (LinearLayout) findViewById(R.id.optimization);
        FillLayouts(optimization, getString(R.string.optimization),
                getString(R.string.provides_memory_optimization),
                R.drawable.antivirus_icon, R.drawable.arrow_down);

        privacyAdvisor = (LinearLayout)
                findViewById(R.id.privacyAdvisor);
        FillLayouts(privacyAdvisor, getString(R.string.privacy_advisor),
                getString(R.string.privacy_advisor_description),
                R.drawable.privacy_adviser, 0);


        additional = (LinearLayout)
                findViewById(R.id.Additional);
        FillLayouts(additional, getString(R.string.additional),
                getString(R.string.license_advanced_settings),
                R.drawable.additional_tab, 0);

        antiTheftCloud = (LinearLayout)
                findViewById(R.id.Anti_Theft_Cloud);
        FillLayouts(antiTheftCloud, getString(R.string.anti_theft),
                getString(R.string.control_device_through_web),
                R.drawable.antivirus_icon, 0);

        appStore = (LinearLayout) findViewById(R.id.AppStore);
        FillLayouts(appStore, getString(R.string.app_s),
                getString(R.string.escan_application_store),
                R.drawable.antivirus_icon, 0);

        contentlibrary = (LinearLayout)
                findViewById(R.id.ContentLibrary);
        FillLayouts(contentlibrary, getString(R.string.content_library),
                getString(R.string.library_of_files),
                R.drawable.backupimg, 0);
        ivHelp = (ImageView) findViewById(R.id.ivHelp);
        ivHelp.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_help));

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Database folder comes from DATABASE_PATH or, when unset, from commonGlobalVariables.
        // mkdir creates only the last path segment, so a missing parent means it fails and
        // scanning and the additional button are disabled with an error.
        String databasePath = prefs.getString(DATABASE_PATH, commonGlobalVariables.getNewDatabasePath(this));

        File Path = new File(databasePath);

        tvError = (TextView) findViewById(R.id.tvAntivirusError);

        btnScan = (Button) findViewById(R.id.btnScan);
        btnAddition = (Button) findViewById(R.id.btnAdditional);
        if (!Path.exists() && !Path.mkdir()) {
            tvError.append(getString(R.string.cannot_create_path_download_update) + databasePath
                    + " - update not possible\n");
            tvError.setVisibility(View.VISIBLE);
            btnScan.setEnabled(false);
            btnAddition.setEnabled(false);
        }


        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnMode = (Button) findViewById(R.id.btnMode);
        // Placeholder mode text; onResume overwrites it with the mode read from callnsms_mode.
        btnMode.setText(getString(R.string.mode) + " : "
                + getString(R.string.mode_both_lists));

        int outmode = prefs.getInt(OutgoingCallsMainActivity.OUTGOING_MODE, 0);
        int resource1;
        switch (outmode) {
            case 0: // off
                resource1 = R.string.off;
                break;

            case 1: // white list
                resource1 = R.string.white_List;
                break;

            default:
                resource1 = R.string.off;
        }

        btnOutgoing = (Button) findViewById(R.id.btnOutgoing_calls);
        btnOutgoingMode = (Button) findViewById(R.id.btnOutgoing_calls_Mode);
        btnOutgoingMode.setText(getString(R.string.mode) + " : " + getString(resource1));

        btnBlacklist = (Button) findViewById(R.id.btnBlackList);
        btnWhitelist = (Button) findViewById(R.id.btnWhiteList);

        btnBackup = (Button) findViewById(R.id.btnBackup);
        btnRestore = (Button) findViewById(R.id.btnRestore);

        btnRestore.setOnClickListener(restoreClickListener);
        btnParentalMode = (Button) findViewById(R.id.tBtnParentalLockMode);

        btnBlock = (Button) findViewById(R.id.btnAntiTheftBlock);

        btnWipeData = (Button) findViewById(R.id.btnAntiTheftDataWipe);
        btnSimWatch = (Button) findViewById(R.id.btnAntiTheftSimWatch);
        btnGPSFind = (Button) findViewById(R.id.btnAntiTheftGpsFind);
        // Maps the stored parental mode 0 to 3 to off, website, application or both; any other
        // value shows off.
        int mode = prefs.getInt("parental_mode", 0);
        int resource;

        switch (mode) {
            case 0: // off
                resource = R.string.off;
                break;

            case 1: // website
                resource = R.string.website;
                break;

            case 2: // application
                resource = R.string.application1;
                break;

            case 3: // both
                resource = R.string.both;
                break;

            default:
                resource = R.string.off;
        }


        // Anti-theft buttons start as Off; onResume sets their real state for each key that
        // exists.
        btnBlock.setText(getString(R.string.block) + " : "
                + getString(R.string.off));
        btnWipeData.setText(getString(R.string.wipe_data) + " : "
                + getString(R.string.off));
        btnSimWatch.setText(getString(R.string.sim_watch) + " : "
                + getString(R.string.off));
        btnGPSFind.setText(getString(R.string.gps_find) + " : "
                + getString(R.string.off));


        parentalLock = (LinearLayout) findViewById(R.id.parentalLock);
        FillLayouts(parentalLock, getString(R.string.parental_control),
                getString(R.string.mode)
                        + " : "
                        + getString(resource),
                R.drawable.parantal_lock_tab,
                R.drawable.arrow_down);



        btnParentalMode.setText(getString(R.string.mode)
                + " : "
                + getString(resource));

        tempPath = getCacheDir().getPath();

        // After a configuration change the retained Bundle reopens the recorded panel by
        // simulating a tap on its header. The anti-theft id is not in this chain, so that panel is
        // not reopened.
        Bundle bundle = (Bundle) getLastNonConfigurationInstance();
        if (bundle != null) {
            if (bundle.containsKey(KEY_OPEN_TAB)) {
                OpndTab = bundle.getString(KEY_OPEN_TAB);
            }
            if (OpndTab.equals(OPEN_TAB_ANTIVIRUS))
                antivirus.performClick();
            else if (OpndTab.equals(OPEN_TAB_CALL_AND_SMS))
                callAndSms.performClick();
            else if (OpndTab.equals(OPEN_TAB_BACKUP))
                backup.performClick();
            else if (OpndTab.equals(OPEN_TAB_PARENTALLOCK))
                parentalLock.performClick();
            else if (OpndTab.equals(OPEN_TAB_COMPLIENCE))
                alertmsg.performClick();
            // Restores the scan and additional buttons from the retained isScanEnabled value.
            if (bundle.containsKey(KEY_VERIFY_DB)) {
                isScanEnabled = bundle.getBoolean(KEY_VERIFY_DB);
                if (isScanEnabled) {
                    btnScan.setEnabled(true);
                    btnAddition.setEnabled(true);
                } else {
                    btnScan.setEnabled(false);
                    btnAddition.setEnabled(false);
                }
            }
        }
    }

    /**
     * Opens the content library; the admin path uses a result to keep the session. The call and
     * SMS and backup headers are hidden, and stay hidden until the next setUI re-inflates the
     * layout.
     */
    public void ContentLibraryClick(View v) {
        Intent intent = new Intent(this, ContentLibraryMain.class);

        Boolean value = getPref.getBoolean(ADMINLOGIN, false);
        SharedPreferences.Editor admin = getPref.edit();

        if (value) {
            admin.putBoolean("AdminValue", true);
            admin.commit();
            startActivityForResult(intent, ADMIN_LOGIN_STATUS);
        } else {
            admin.putBoolean("AdminValue", false);
            admin.commit();
            startActivity(intent);
        }

        callAndSms.setVisibility(View.GONE);
        backup.setVisibility(View.GONE);

    }

    /**
     * Update request: while a scan runs an information popup opens instead; otherwise
     * UpdateService is started with type 0.
     */
    public void updateButtonClick(View v) {
        WriteLogToFile.write_general_log(
                "EScanAntivirusMainActivity - updateButtonClick", this);

        if (isClickable) {
            setIsClickable(false);
            if (ScanService.isRunning()) {
                Intent newIntent = new Intent(this, InformationPopUpActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
            } else {
                Intent newIntent = new Intent(this, UpdateService.class);
                newIntent.putExtra("type", 0);
                startService(newIntent);
            }

        }
    }

    /**
     * Opens the whitelist editor; request code chosen by admin state.
     */
    public void whitelistButtonClick(View sender) {
        WriteLogToFile.write_general_log(
                "EScanAntivirusMainActivity - whitelistButtonClick", this);

        if (isClickable) {
            setIsClickable(false);

            Boolean value = getPref.getBoolean(ADMINLOGIN, false);

            if (value) {
                Intent intent = new Intent(this, whitelistMainPage.class);
                startActivityForResult(intent, ADMIN_LOGIN_STATUS);
            } else {
                Intent intent = new Intent(this, whitelistMainPage.class);
                startActivityForResult(intent, 1234);
            }
        }
    }

    /**
     * The Google sign-in popup is shown only on API levels below 15 with no Google account; every
     * other device goes straight to registerToGCM.
     */
    public void cloudAntiTheftClick(View view) {
        if ((Build.VERSION.SDK_INT < 15) && !deviceHasGoogleAccount()) {
            WriteLogToFile.write_general_log("Device supports GCM so make sign into google", this);

            ShowGoogleSignInPopUp();
        } else {
            WriteLogToFile.write_general_log("Device has google & Registering to GCM", this);
            registerToGCM();
        }
    }

    private void ShowGoogleSignInPopUp() {
        Intent ShowAccountManagerPage =
                new Intent(EScanAntivirusMainActivity.this, GoogleSignInPopUp.class);
        ShowAccountManagerPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ShowAccountManagerPage);
    }

    /**
     * True when at least one account of type "com.google" is registered on the device.
     */
    private boolean deviceHasGoogleAccount() {
        AccountManager accMan = AccountManager.get(this);
        Account[] accArray = accMan.getAccountsByType("com.google");
        Log.v("The device has google", String.valueOf(accArray.length >= 1));
        return (accArray.length >= 1);
    }

    /**
     * Throws NullPointerException with the error_config message naming the setting when the
     * reference is null.
     */
    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(getString(R.string.error_config, name));
        }
    }

    /**
     * Two product variants open the Block screen directly, keeping the admin session when present.
     * Otherwise GCM is checked: an unsupported device throws from checkDevice and opens the
     * anti-theft login instead.
     */
    public void registerToGCM() {
        Boolean value = getPref.getBoolean(ADMINLOGIN, false);

        if (com.syviNia.common.CustomizableClass.PRODUCT
                == com.syviNia.common.CustomizableClass.Products.ALPHAMART) {
            Intent intent = new Intent(this, Block.class);
            if (value) {
                startActivityForResult(intent, ADMIN_LOGIN_STATUS);
            } else {
                startActivity(intent);

            }
        } else if (com.syviNia.common.CustomizableClass.PRODUCT == com.syviNia.common.CustomizableClass.Products.CORPORATE) {
            Intent intent = new Intent(this, Block.class);
            if (value) {
                startActivityForResult(intent, ADMIN_LOGIN_STATUS);
            } else {
                startActivity(intent);

            }
        } else {
            checkNotNull("http://server.example:8080/gcm-demo", "SERVER_URL");
            checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");

            try {
                GCMRegistrar.checkDevice(this);
            } catch (Exception e) {
                Intent newIntent =
                        new Intent(this, AntiTheft_LoginActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
                return;
            }

            //	Check if have all manifest permissions
            GCMRegistrar.checkManifest(this);

            // GCMRegistrar returns an empty id while the device is not registered yet.
            final String regId = GCMRegistrar.getRegistrationId(this);

            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ninfo = cm.getActiveNetworkInfo();
            boolean isDataConnectionOn = false;
            if (ninfo != null) {
                isDataConnectionOn = ninfo.isConnected();
            }

            // Unregistered and online: show the progress dialog and listen for the display-message
            // broadcast, which closes it and opens the login screen, then request registration.
            // Unregistered and offline does nothing.
            if (regId.equals("")) {
                if (isDataConnectionOn) {
                    showDialog(EScanAntivirusMainActivity.DIALOG_PROGRESS);

                    registerReceiver(
                            mHandleMessageReceiver, new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));

                    GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
                }
            } else {
                // Once a registration id exists, Block opens whether or not the server
                // registration is confirmed.
                if (GCMRegistrar.isRegisteredOnServer(this)) {
                    Intent intent = new Intent(this, Block.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, Block.class);
                    startActivity(intent);

                }
            }
        }

    }

    /**
     * Opens the app store settings; request code chosen by admin state.
     */
    public void AppStoreClick(View v) {
        Boolean value = getPref.getBoolean(ADMINLOGIN, false);

        if (value) {
            Intent intent = new Intent(this, AppStoreSetting.class);
            startActivityForResult(intent, ADMIN_LOGIN_STATUS);
        } else {
            Intent intent = new Intent(this, AppStoreSetting.class);
            startActivityForResult(intent, 1234);
        }
    }

    /**
     * Pausing ends the admin session; a child started with ADMIN_LOGIN_STATUS gets it back in
     * onActivityResult, which runs before the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            SharedPreferences.Editor admin = getPref.edit();
            admin.putBoolean(ADMINLOGIN, false);
            admin.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * ADMIN_LOGIN_STATUS restores the admin flag whatever the result code. ADMIN_RESULT finishes
     * this screen only when the child returned REQUEST_CODE_FOR_UPDATE (2000).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADMIN_LOGIN_STATUS:
                SharedPreferences.Editor admin = getPref.edit();
                admin.putBoolean(ADMINLOGIN, true);
                admin.commit();
                break;
            case (ADMIN_RESULT):
                if (resultCode == REQUEST_CODE_FOR_UPDATE) {
                    finish();
                }
                break;
        }
    }

}
