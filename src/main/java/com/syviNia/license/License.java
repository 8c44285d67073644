/*
 * Runs the first-run licensing screen as an Activity: it shows the end-user agreement, optionally
 * collects a secret code, starts device initialization and then checks the stored license before
 * sending the user on. Progress is kept as boolean flags in default SharedPreferences (agreement,
 * code, initialization), and both onCreate and the activate button branch on the furthest
 * completed step. InflateLicenseActivateUsing decodes the stored expiry time, initialization time
 * and license key, then routes to onValidUser, onExpiredUser, onTimeError or onLicenseError.
 * Registration screens are started for result under one request code, and a successful result
 * closes this screen. On a version change, onCreate also records the update time and sends
 * upgrade, update and software-information events.
 */
package com.syviNia.license;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.syviNia.adp.work.R;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.communication.SoftwareInformation;
import com.syviNia.help.MainHelp;
import com.syviNia.login.InitializingThread;
import com.syviNia.login.Login;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The screen has one Activate button whose label and click outcome depend on the step flags in
 * SharedPreferences, so these flags must be read and written in the same order everywhere.
 */
public class License extends Activity {

    /**
     * Intent extra key for RegistrationActivity: the license-key path passes 1, while the
     * free-trial and valid-user paths pass 2.
     */
    public static final String ACTIVATION_USING = "activation_using";
    /**
     * This variable is use for IS_PASSWORD_DONE
     */
    private static final String IS_PASSWORD_DONE = "is_password_done";
    /**
     * This variable is use for IS_INITILIZATION_DONE
     */
    private static final String IS_INITIALIZATION_DONE = "is_initialization_done";
    /**
     * This variable is use for IS_EULA_DONE
     */
    private static final String IS_EULA_DONE = "is_eula_done";
    /**
     * Default secret code, stored encoded under "cn_dsa" when the first-time click skips the
     * code-entry step.
     */
    public static final String ALPHAMART_NO_PASSWORD = "ALPHAMARTESCAN";
    /**
     * Boolean intent extra; when true, the license check keeps this screen open and hides the
     * free-trial button, its description and Activate instead of moving on.
     */
    public static final String IS_SHOW_PAGE = "isShowPage";
    public static final String SKIPPABLE = "skippable";
    // Global variables
    /**
     * @var STARTING_DIALOG shows the initializing progress dialog
     */
    public static final int STARTING_DIALOG = 1;
    /**
     * @var ENDING_DIALOG when initialization is complete
     */
    public static final int ENDING_DIALOG = 2;
    /**
     * Request code shared by every registration launch; onActivityResult checks only the result
     * code, so any child returning RESULT_OK closes this screen.
     */
    public static final int REGISTRATION_REQUEST = 1001;
    /**
     * This is the reference of MainLayout of LicenseScreen
     */
    LinearLayout llMiddle;
    /**
     * This is the reference of activate button
     */
    Button btnActivate;
    Button btnFreeTrial;
    Button btnLicenseKey;
    Button btnPurchaseOnline;
    EditText etPassword;
    EditText etconfirmPassword;

    TextView tvStep;

    SharedPreferences pref;
    /**
     * Inflates layout in middleLayout
     */
    LayoutInflater inflator;
    /**
     * ViewSwitcher
     */
    ViewSwitcher switcher;
    /**
     * Holds the most recently started InitializingThread; a new one replaces it on each
     * initializing click.
     */
    private AsyncTask<Void, Message, Void> thread;
    /**
     * Receives the progress messages for the InitializingThread it is passed to and drives the
     * initializing dialog from them.
     */
    private Handler handler = new Handler() {

        // Dialog created on STARTING_DIALOG and dismissed on ENDING_DIALOG, so STARTING_DIALOG
        // must arrive first or the dismiss hits a null reference.
        ProgressDialog pb = null;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case STARTING_DIALOG:
                    pb = ProgressDialog.show(License.this,
                            null, getString(R.string.initializing));
                    pb.setCancelable(false);

                    break;

                // Finishing initialization marks the third step done, so the next onCreate or
                // click goes straight to the license check, and then opens registration as a free
                // trial.
                case ENDING_DIALOG:
                    pb.dismiss();
                    // Setting initializationDone
                    SharedPreferences.Editor editor;
                    editor = pref.edit();
                    editor.putBoolean(IS_INITIALIZATION_DONE, true);
                    editor.commit();
                    // calling to the next page
                    freeTrialFunction();

                    break;

            }

        }
    };
    /**
     * onClick listener for activation
     */
    View.OnClickListener activateListener = new View.OnClickListener() {

        // Advances the setup by one step per click, choosing the step from the flags:
        // initialization done, then code done, then agreement done, else first time.
        @Override
        public void onClick(View v) {
            // The skip shortcut applies only when the label reads "skip" and a code other than
            // "UNKNOWN" is stored; execution still continues into the step checks below
            // afterwards.
            String isSkip = (String) btnActivate.getText();

            if (isSkip.equals(getResources().getString(R.string.skip))
                    && !EscanEncoder.androidDecode(pref.getString("cn_dsa", null)).equals("UNKNOWN")) {
                Intent intent = new Intent(License.this,
                        Login.class);
                startActivity(intent);
                finish();
            }
            // One editor serves every branch; each branch commits its own changes before starting
            // the next stage.
            final SharedPreferences.Editor editor = pref.edit();

            // Initialization already finished, so only the license check is left.
            if (pref.getBoolean(IS_INITIALIZATION_DONE, false)) {//step3 done
                InflateLicenseActivateUsing();


            } else if (pref.getBoolean(IS_PASSWORD_DONE, false)) {
                // The code was saved but initialization did not finish, so it restarts here while
                // the license check runs at once.
                thread = new InitializingThread(License.this, handler,
                        false);
                ((InitializingThread) thread).execute();
                InflateLicenseActivateUsing();

            } else if (pref.getBoolean(IS_EULA_DONE, false)) { // step1 done
                // Code-entry step: both fields are read from the secret-code layout that onCreate
                // inflated into llMiddle.
                etPassword = (EditText) findViewById(R.id.etSecretCode);
                etPassword.setInputType(0);
                etconfirmPassword = (EditText) findViewById(R.id.etReSecretCode);
                etconfirmPassword.setInputType(0);
                String pwd = etPassword.getText().toString().trim();
                String cnfPwd = etconfirmPassword.getText().toString().trim();

                TextView tvError;
                // Re-inflating the layout clears both fields, so the user retypes them after any
                // error.
                if (pwd.equals("") || cnfPwd.equals("")) {

					/*inflating secretcode.xml in middaleLayout
					  and setting password for client_usertask*/
                    llMiddle.removeAllViews();
                    View.inflate(License.this,
                            R.layout.secret_code, llMiddle);

                    tvError = (TextView) findViewById(R.id.tvErrorSecretCode);
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText(R.string.please_enter_all_fields);
                } else {

                    // Only the first field is length-checked; for example "abc" (3 characters) is
                    // rejected, while "abcd" goes on to the match check.
                    if (pwd.length() < 4) {
                        llMiddle.removeAllViews();
                        View.inflate(License.this,
                                R.layout.secret_code, llMiddle);

                        tvError = (TextView) findViewById(R.id.tvErrorSecretCode);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(getString(R.string.code_too_short)
                                + "\n" + getString(R.string.code_too_short_1));
                    } else {

                        if (etPassword
                                .getText()
                                .toString()
                                .trim()
                                .equals(etconfirmPassword.getText()
                                        .toString().trim())) {

                            // The code is stored only in encoded form, and the password flag is
                            // committed before initialization starts so that a restart resumes at
                            // the initializing step.
                            editor.putBoolean(IS_PASSWORD_DONE,
                                    true);
                            editor.putString("cn_dsa",
                                    EscanEncoder.androidEncode(etPassword.getText()
                                            .toString().trim()));
                            editor.commit();

                            thread = new InitializingThread(
                                    License.this,
                                    handler, false);
                            ((InitializingThread) thread).execute();
                        } else {

                            // Two non-empty codes of length 4 or more that still differ end up
                            // here.
                            llMiddle.removeAllViews();
                            View.inflate(License.this,
                                    R.layout.secret_code, llMiddle);

                            tvError = (TextView) findViewById(R.id.tvErrorSecretCode);
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(R.string.code_does_not_match);
                        }
                    }

                }

            } else if (!pref.getBoolean(IS_EULA_DONE, false)) { // firstime
                // First-time click: the agreement is accepted, and the code step is skipped by
                // marking it done with the default code.
                commonGlobalVariables.notifyFirst(License.this);
                editor.putBoolean(IS_EULA_DONE, true);
                editor.commit();
                // Both commits land before the thread starts, so an interrupted initialization
                // resumes through the password-done branch.
                editor.putBoolean(IS_PASSWORD_DONE, true);
                editor.putString("cn_dsa",
                        EscanEncoder.androidEncode(ALPHAMART_NO_PASSWORD));
                editor.commit();
                thread = new InitializingThread(License.this,
                        handler, false);
                ((InitializingThread) thread).execute();
            }

        }
    };

    /**
     * Only passes through to the superclass; the one-argument onCreate below builds the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * This method is called when user clik on the freetrial button
     *
     * @param view
     */
    public void freeTrialClick(View view) {

        freeTrialFunction();
    }

    /**
     * Starts RegistrationActivity with activation mode 2 for result, so a RESULT_OK from it
     * finishes this screen.
     */
    public void freeTrialFunction() {
        final Intent connectToServer = new Intent(License.this,
                RegistrationActivity.class);
        connectToServer.putExtra("activation_using", 2);

        startActivityForResult(connectToServer, REGISTRATION_REQUEST);
    }

    /**
     * Decides what happens after initialization from three stored values: the encoded expiry time,
     * the encoded initialization time and the license key.
     */
    public void InflateLicenseActivateUsing() {
        String strExpiryDate = EscanEncoder.androidDecode(
                pref.getString("csfs", null))
                .trim();
        String strInitTime = EscanEncoder.androidDecode(
                pref.getString("itfs", null))
                .trim();
        String licKey = pref.getString("ktlk", null);
        // The suspension flag is stored as a plain boolean, unlike the encoded strings above.
        boolean isSuspended = pref.getBoolean("kisl", false);

        // Only whether a key is present is logged, never the key itself.
        WriteLogToFile.write_registration_log("License - expiry : "
                + strExpiryDate + "\n IT = " + strInitTime + "\n LK = "
                + (licKey == null ? "null" : "****") + "\n isSus = " + String.valueOf(isSuspended), this);

        // Missing data, or an explicit request to show the page, stops the check before any number
        // parsing.
        if (strExpiryDate.equalsIgnoreCase("UNKNOWN")
                || strInitTime.equalsIgnoreCase("UNKNOWN")
                || licKey == null || getIntent().getBooleanExtra(IS_SHOW_PAGE, false)) {

            // When the page is requested, the trial button, its description and Activate are
            // hidden; otherwise the user is sent to free-trial registration.
            if (getIntent().getBooleanExtra(IS_SHOW_PAGE, false)) {
                Button btnFreeTrial = (Button) findViewById(R.id.btn_freeTrial);
                btnFreeTrial.setVisibility(View.GONE);

                TextView tvFreeTrialDescription = (TextView) findViewById(R.id.tvFreeTrialDescription);
                tvFreeTrialDescription.setVisibility(View.GONE);

                btnActivate.setVisibility(View.GONE);

            } else {
                freeTrialFunction();
            }

        } else {

            // Both times are epoch milliseconds as decimal text; a non-numeric value makes
            // Long.valueOf throw NumberFormatException.
            Long expiryDate = Long.valueOf(strExpiryDate);
            Long initializationTime = Long.valueOf(strInitTime);


            EnDecode objDecode = new EnDecode();

            // tDecode fills objDecode with the key's fields; only a result of 0 leads to reading
            // them through getResult.
            int result = objDecode.tDecode(licKey.trim().toCharArray());

            WriteLogToFile.write_registration_log("License - xp : " + expiryDate
                    + "\n IT = " + initializationTime + "\n res= "
                    + String.valueOf(result), this);
            if (result == 0) {
                KeyData data = objDecode.getResult();

                String pId = String.valueOf(data.getProductId());
                String pCode = String.valueOf(data.getProductCode());
                // Product id and code are joined as text, for example id 5 and code "CE" give
                // "5CE", and the result is compared against four combinations.
                String tempProductId = pId + pCode;

                WriteLogToFile.write_registration_log("Lic - data typelic"
                        + String.valueOf(data.getTypeOfLic()) + "\n pid" + pId
                        + "\n pcod" + pCode + "\n tmppid" + tempProductId, this);

                WriteLogToFile.write_registration_log("Lic - data typelic"
                        + String.valueOf(data.getTypeOfLic()) + "Lic - NoMon"
                        + String.valueOf(data.getNoOfMonth()) + "Lic - ver"
                        + String.valueOf(data.getVersion())
                        + "Lic - data ResId"
                        + String.valueOf(data.getResellerId()), this);

                if (tempProductId.trim().equals("5CE") || tempProductId.trim().equals("5IA") || tempProductId.trim().equals("5IB") || tempProductId.trim().equals("5CI")) {
                    // Trial type: the device clock must lie strictly between the initialization
                    // and expiry times, the key must not be suspended, and the decoded "khe" value
                    // must not be "true".
                    if (data.getTypeOfLic() == 1) {// it is for trial

                        WriteLogToFile.write_registration_log("Lic - typelic = 1", this);

                        // This value is compared to "true" without case in the validity test but
                        // with case in the expiry branch below.
                        String strHadExpired = EscanEncoder
                                .androidDecode(pref.getString("khe",
                                        null));

                        // The clock is read separately in each comparison, so the window check
                        // uses several nearly equal instants.
                        if (System.currentTimeMillis() < expiryDate
                                && System.currentTimeMillis() > initializationTime
                                && isSuspended == false
                                && (!strHadExpired.equalsIgnoreCase("true"))) {
                            onValidUser(); // corect License key
                        } else if (System.currentTimeMillis() < initializationTime) {
                            // A clock earlier than the initialization time is treated as a wrong
                            // device time, not as an expired license.
                            onTimeError();
                        } else // trial period is expired
                            if (strHadExpired.equals("true")) {
                                // Branch order matters: a set expired marker wins over suspension,
                                // and the remaining cases count as a plain expiry.
                                onExpiredUser();
                            } else
                                if (isSuspended == true) {
                                    onLicenseError(R.string.your_trial_period_is_suspended);
                                } else {
                                    onExpiredUser();
                                }
                    } else
                        if (data.getTypeOfLic() == 2) {
                            // Paid type: valid only for a month count from 1 to 60 inclusive, so
                            // 12 passes while 0 or 61 is reported as an invalid key.
                            WriteLogToFile.write_registration_log(
                                    "Lic - typelic = 2", this);

                            if (data.getNoOfMonth() <= 60
                                    && data.getNoOfMonth() >= 1) {
                                WriteLogToFile.write_registration_log(
                                        "Lic - NoMon = 60", this);

                                // Same time window as the trial case, but without the
                                // expired-marker check.
                                if (System.currentTimeMillis() < expiryDate
                                        && System.currentTimeMillis() > initializationTime
                                        && isSuspended == false) {
                                    onValidUser(); // USER VALID
                                } else if (System.currentTimeMillis() < initializationTime) {
                                    onTimeError();
                                } else // error with the license
                                    if (isSuspended == true) {
                                        // A suspended paid key gets its own message; any other
                                        // failure inside the window counts as expired.
                                        onLicenseError(R.string.your_license_is_suspended);
                                    } else {
                                        onExpiredUser();
                                    }
                            } else {
                                WriteLogToFile.writeCommunicationLog(
                                        "License - Invalid Lic key, lic month period is invalid",
                                        this);
                                onLicenseError(R.string.invalid_license_key);

                            }
                        } else {
                            // Any license type other than 1 or 2 for these products is rejected.
                            WriteLogToFile.writeCommunicationLog(
                                    "License - Invalid Lic key, type of lice is invalid(not 2)",
                                    this);
                            onLicenseError(R.string.invalid_license_key);

                        }
                } else {
                    // Product combinations outside the four listed are accepted without any date
                    // or suspension check.
                    onValidUser();
                }
            } // incorrect result if
            else {
                WriteLogToFile.writeCommunicationLog(
                        "License - Invalid Lic key, enocoding result is not 0",
                        this);
                // Any non-zero decode result is reported as an invalid key.
                onLicenseError(R.string.invalid_license_key);

            }

        }
    }

    /**
     * Click handler for entering a license key: the VNM product goes through ConnectToServer, and
     * every other product goes through RegistrationActivity in mode 1.
     */
    public void licenseClick(View view) {
        if (CustomizableClass.PRODUCT == CustomizableClass.Products.VNM) {
            final Intent connectToServer = new Intent(this,
                    ConnectToServer.class);
            connectToServer
                    .putExtra("method", 1);
            connectToServer.putExtra("registration type", 2);
            startActivityForResult(connectToServer, REGISTRATION_REQUEST);

        } else {
            Intent intent = new Intent(this, RegistrationActivity.class);
            intent.putExtra(ACTIVATION_USING, 1);

            startActivityForResult(intent, REGISTRATION_REQUEST);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled registration leaves this screen as it was, so the
        // user can pick another option.
        switch (resultCode) {
            case RESULT_OK:
                finish();

                break;
        }
    }

    /**
     * Builds the agreement screen, handles a version change, prepares the working folder and then
     * jumps to the step recorded in preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_theme);

        llMiddle = (LinearLayout) findViewById(R.id.middelLayout);

        inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        btnActivate = (Button) findViewById(R.id.btn_activate);
        btnActivate.setOnClickListener(activateListener);
        TextView tvWelcome;

        Button btnOpenAgreement;
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // "UNKNOWN" means no version has been stored yet, which leads to the else branch below.
        String oldVersion = pref.getString("key_version_number",
                "UNKNOWN");
        try {
            WriteLogToFile.writeCommunicationLog("Checking Version - OLD Version - " + oldVersion + " New Version - " + getResources().getString(R.string.version_number), this);
            if (!oldVersion.equals("UNKNOWN")) {

                // The update time is read from the update file before the events below format it.
                if (!oldVersion.equals(getResources().getString(
                        R.string.version_number))) {
                    upadateDateFromUpdateTxt();
                    WriteLogToFile
                            .writeCommunicationLog(
                                    "Sending event for Version upgrade",
                                    License.this);
                    // The new version is saved before the events are sent, so a failing event does
                    // not repeat this branch on the next launch.
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putString("key_version_number",
                            getResources().getString(R.string.version_number));
                    edit.commit();

                    Events eObj = new Events(License.this);
                    eObj.eventUpgrade();
                    // A stored update time of 0 or no stored time falls back to the current time
                    // for the update event.
                    Long updateDate = Long.valueOf(0);
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    if (pref.contains("update_date")) {
                        updateDate = pref.getLong("update_date", 0);
                    }
                    // For example, a stored time formats as month/day/year with a 24-hour clock,
                    // such as "03/07/2019 14:05:00".
                    SimpleDateFormat dateFormate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    String date;
                    if (updateDate != 0) {
                        date = dateFormate.format(updateDate);
                    } else {
                        date = dateFormate.format(new Date());
                    }

                    eObj.eventUpdate(date);
                    // A failure while gathering package details is only printed, so the upgrade
                    // and update events above are already sent.
                    try {
                        String appName = "eScan";
                        Date installationTime = SoftwareInformation.getInstallTime(getPackageManager(), "com.syviNia.mdm");
                        Date UpdateTime = SoftwareInformation.apkUpdateTime(getPackageManager(), "com.syviNia.mdm");
                        String version = getResources().getString(R.string.version_number);
                        String apkExists = "0";
                        String packageName = "com.syviNia.mdm";
                        String softwareId = appName + "|" + packageName;
                        eObj.eventSoftwareInformation(softwareId, version, installationTime, UpdateTime, apkExists);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // With no stored version, the same events are sent through the background task
                // instead of on this thread.
                upadateDateFromUpdateTxt();
                WriteLogToFile
                        .writeCommunicationLog(
                                "Sending event for Version upgrade From Else",
                                License.this);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("key_version_number",
                        getResources().getString(R.string.version_number));
                edit.commit();
                // This Events object is discarded at once; the task creates its own.
                new Events(License.this);
                task ts = new task(License.this);
                ts.execute("");

            }
        } catch (Exception e) {
            WriteLogToFile.writeCommunicationLog(
                    "Exception in version check", License.this);
        }

        // A failed folder creation is only logged, and the screen goes on.
        try {
            File myDir = new File(commonGlobalVariables
                    .getDirectoryPath(License.this)
                    + "/eScan");
            myDir.mkdirs();
        } catch (Exception ex) {
            WriteLogToFile.writeCommunicationLog(
                    "Exception in create escan folder ", License.this);
        }
        getServerAndPort();
        // The agreement layout is always inflated first; later steps may replace it through
        // removeAllViews.
        inflator.inflate(R.layout.eula, llMiddle);

        tvWelcome = (TextView) findViewById(R.id.tvEula);
        tvWelcome.setText(Html.fromHtml(
                "<center><h3>" + getString(R.string.welcome) + "</h3><br/><h6>"
                        + getString(R.string.end_user_license_agreement_for_escan_software_product) + "</h6><br/>"
                        + getString(R.string.by_clicking_on_the_accept_you_accept_the_terms_and_conditions) + "</center>"
        ));
        btnOpenAgreement = (Button) findViewById(R.id.btnOpenAgreement);
        btnOpenAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(License.this, MainHelp.class);
                helpIntent.putExtra("raw_id", R.raw.eula);
                startActivity(helpIntent);
            }
        });
        btnActivate.setText(R.string.accept);

        // Logs the hardware serial under the "serial Number" tag.
        Log.d("serial Number", Build.SERIAL);

        // These step checks mirror the click listener, so a relaunch resumes at the same step the
        // click would take.
        if (pref.getBoolean(IS_INITIALIZATION_DONE,
                false)) {
            InflateLicenseActivateUsing();
            if (getIntent().getBooleanExtra(IS_SHOW_PAGE,
                    false)) {
                Button btnFreeTrial = (Button) findViewById(R.id.btn_freeTrial);
                btnFreeTrial.setVisibility(View.GONE);

                TextView tvFreeTrialDescription = (TextView) findViewById(R.id.tvFreeTrialDescription);
                tvFreeTrialDescription.setVisibility(View.GONE);
            }

        } else if (pref.getBoolean(IS_PASSWORD_DONE, false)) {
            // The code was saved but initialization was not finished; the license check runs
            // directly from here.
            InflateLicenseActivateUsing();
        } else if (pref.getBoolean(IS_EULA_DONE, false)) { // step1 done
            // Agreement accepted but no code saved, so the secret-code form replaces the agreement
            // and the button reads Next.
            llMiddle.removeAllViews();
            View.inflate(License.this, R.layout.secret_code,
                    llMiddle);
            btnActivate.setText(R.string.next);
        } else if (!pref.getBoolean(IS_EULA_DONE, false)) { // firstime
            // On a first run the application is blocked until the license check accepts it, and
            // the agreement text and button are set again.
            commonGlobalVariables.BlockApplication(License.this);

            tvWelcome.setText(Html.fromHtml(
                    "<center><h3>" + getString(R.string.welcome) + "</h3><br/><h6>"
                            + getString(R.string.end_user_license_agreement_for_escan_software_product) + "</h6><br/>"
                            + getString(R.string.by_clicking_on_the_accept_you_accept_the_terms_and_conditions) + "</center>"
            ));

            btnOpenAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent helpIntent = new Intent(License.this, MainHelp.class);
                    helpIntent.putExtra("raw_id", R.raw.eula);
                    startActivity(helpIntent);
                }
            });
            btnActivate.setText(R.string.accept);
        }

    }

    /**
     * Expired license: the user still goes to the login screen, and this screen closes.
     */
    private void onExpiredUser() {
        WriteLogToFile.write_registration_log("Lic exprd usr", this);

        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        finish();
    }

    /**
     * Blocks the app, shows the message for the given string id and leaves only the license-key
     * route visible; the VNM product also relabels that route for re-activation.
     */
    private void onLicenseError(int id) {
        WriteLogToFile.write_registration_log("Lic err", this);
        commonGlobalVariables.BlockApplication(this);
        commonGlobalVariables.notifyFirst(this);

        Button btnFreeTrial = (Button) findViewById(R.id.btn_freeTrial);


        TextView tvFreeTrialDescription = (TextView) findViewById(R.id.tvFreeTrialDescription);

        tvFreeTrialDescription.setVisibility(View.GONE);

        TextView tvNotRegistered = (TextView) findViewById(R.id.tvNotRegistered);
        tvNotRegistered.setVisibility(View.VISIBLE);

        tvNotRegistered.setText(id);

        // Sets the extra under the key "showPage", which differs from the IS_SHOW_PAGE key
        // "isShowPage" read elsewhere.
        getIntent().putExtra("showPage", true);

        btnFreeTrial.setVisibility(View.GONE);

        btnActivate.setVisibility(View.GONE);

        // For the VNM product the purchase-online button and its text are hidden as well.
        if (CustomizableClass.PRODUCT == CustomizableClass.Products.VNM) {
            Button btnLicenseKey = (Button) findViewById(R.id.btn_licenseKey);

            TextView tvLicenseHeader = (TextView) findViewById(R.id.tvLicenseKeyHeader);

            tvLicenseHeader.setText("To re-activate the application please click on Re-Activate");

            btnLicenseKey.setText("Re Activate");

            btnPurchaseOnline = (Button) findViewById(R.id.btn_purchaseOnline);
            btnPurchaseOnline.setVisibility(View.GONE);

            tvFreeTrialDescription.setVisibility(View.GONE);
            TextView tvPurchaseOL = (TextView) findViewById(R.id.tvPurchaseKeyOL);
            tvPurchaseOL.setVisibility(View.GONE);
        }

    }

    /**
     * Device clock earlier than the recorded initialization time: the app is blocked and only a
     * time-error layout is shown, with no Activate button.
     */
    private void onTimeError() {
        WriteLogToFile.write_registration_log("Lic time err", this);
        commonGlobalVariables.BlockApplication(License.this);
        llMiddle.removeAllViews();
        View.inflate(License.this, R.layout.device_time_error_layout,
                llMiddle);
        btnActivate.setVisibility(View.GONE);
    }

    /**
     * Unblocks the app, then goes to registration in mode 2 if the device is not yet registered on
     * the local server, else to login; this screen closes in both cases.
     */
    private void onValidUser() {
        WriteLogToFile.write_registration_log("Lic UsrValid", this);

        commonGlobalVariables.AllowApplication(License.this);

        if (!pref.getBoolean("is_regester_on_local_server", false)) {
            Intent intent = new Intent(this, RegistrationActivity.class);
            intent.putExtra(ACTIVATION_USING, 2);

            startActivityForResult(intent, REGISTRATION_REQUEST);
        } else {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Opens the purchase page in the stock browser, adding the device id as "im" and the MAC
     * address as "mid" to the configured link.
     */
    public void purchaseOnlineClick(View view) {
        WriteLogToFile.write_registration_log("Purchase online", this);

        Intent open_purchase_link = new Intent();
        // An explicit browser component is set, so a device without that activity raises
        // ActivityNotFoundException and the user sees a toast instead.
        open_purchase_link.setComponent(new ComponentName("com.android.browser",
                "com.android.browser.BrowserActivity"));
        open_purchase_link.setAction("android.intent.action.VIEW");
        open_purchase_link.addCategory("android.intent.category.BROWSABLE");
        try {
            String link = CustomizableClass.BUY_NOW_LINK;
            TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Reading the device id needs the phone-state permission; checkIfUnknown then
            // normalises the value before it is appended.
            String IMEIID = telManager.getDeviceId();

            IMEIID = commonGlobalVariables.checkIfUnknown(IMEIID);
            link = link + "&im=" + IMEIID;

            String macAddress;

            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // From API 23 on, the Wi-Fi MAC comes from the shared helper instead of WifiInfo.
            if (Build.VERSION.SDK_INT >= 23) {
                macAddress = commonGlobalVariables.getMacAddrForMashMallow();
            } else {
                macAddress = wifiInfo.getMacAddress().toUpperCase();
            }
            if (macAddress != "UNKNOWN" && macAddress.length() > 0) {
                if (macAddress != "UNKNOWN" || macAddress.length() >= 0) {
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    // The MAC is stored only when it differs from the saved one, ignoring case.
                    if (!macAddress.equalsIgnoreCase(prefs.getString(
                            "mac_address", "UNKNOWN"))) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("mac_address",
                                macAddress);
                        editor.commit();
                    }
                }

            } else {
                // When no usable MAC was found, the helper's own lookup is used instead.
                macAddress = commonGlobalVariables.mac_Address(this);
                macAddress = commonGlobalVariables
                        .checkIfUnknown(macAddress);
            }
            // The value is normalised once more before the link is built, whichever branch
            // produced it.
            macAddress = commonGlobalVariables.checkIfUnknown(macAddress);
            // For example, a link "L" becomes "L&im=<id>&mid=<mac>", so the configured link must
            // already contain a query.
            open_purchase_link.setData(Uri.parse(link
                    + "&mid=" + macAddress));
            startActivity(open_purchase_link);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getApplicationContext(), R.string.browser_not_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void getServerAndPort() {
        File file = new File(commonGlobalVariables.getDirectoryPath(this)
                + "/eScan/eScan.txt");
        try {

            if (file.exists()) {
                FileInputStream fstream = new FileInputStream(file.getPath());
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        fstream));
                String strLine = br.readLine();
                while (strLine != null) {
                    strLine.split("\\{");
                    strLine = br.readLine();
                }
                br.close();
                fstream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each resume clears the agreement flag, so a click with neither code nor initialization done
     * takes the first-time branch.
     */
    @Override
    protected void onResume() {

        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.putBoolean(IS_EULA_DONE, false);
        editor.commit();

        super.onResume();

    }

    /**
     * Reads the first line of the plugin update file, removes the "Update time: " prefix and
     * stores the parsed time in milliseconds as "update_date".
     */
    public void upadateDateFromUpdateTxt() {
        SharedPreferences.Editor editor;
        try {
            File updatefile = new File(
                    commonGlobalVariables.getNewDatabasePath(this)
                            + "/Plugins/update.txt");
            // A missing file leaves any stored update time unchanged.
            if (updatefile.exists()) {
                FileInputStream fstream = new FileInputStream(
                        commonGlobalVariables.getNewDatabasePath(this)
                                + "/Plugins/update.txt");
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        fstream));
                try {
                    String updateDateString = br.readLine().replaceAll(
                            "Update time: ", "");
                    // Expects text such as a weekday name, month name, day, 24-hour time and
                    // four-digit year; text in another form throws ParseException, which is only
                    // printed, and nothing is stored.
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "EEE MMM d HH:mm:ss yyyy");
                    Date d = sdf.parse(updateDateString);
                    Long updateTime = d.getTime();
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(this);
                    editor = pref.edit();
                    editor.putLong("update_date", updateTime);
                    editor.commit();
                } finally {
                    // The reader is closed whether parsing succeeds or fails.
                    br.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same upgrade, update and software-information events as the version-change branch
     * of onCreate, but off the main thread, for the case where no version was stored.
     */
    public class task extends AsyncTask<String, String, String> {
        Context context;

        public task(Context context) {

            this.context = context;
        }

        /**
         * Package details and the version string come from the enclosing activity, while
         * preferences and events use the passed context.
         */
        @Override
        protected String doInBackground(String... params) {
            Events eObj = new Events(context);
            eObj.eventUpgrade();
            Long updateDate = Long.valueOf(0);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            if (pref.contains("update_date")) {
                updateDate = pref.getLong("update_date", 0);
            }
            SimpleDateFormat dateFormate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String date;
            // Same fallback as onCreate: with no stored update time the current time is reported.
            if (updateDate != 0) {
                date = dateFormate.format(updateDate);
            } else {
                date = dateFormate.format(new Date());
            }

            eObj.eventUpdate(date);
            try {
                String appName = "eScan";
                Date installationTime = SoftwareInformation.getInstallTime(getPackageManager(), "com.syviNia.mdm");
                Date UpdateTime = SoftwareInformation.apkUpdateTime(getPackageManager(), "com.syviNia.mdm");
                String version = getResources().getString(R.string.version_number);
                String apkExists = "0";
                String packageName = "com.syviNia.mdm";
                String softwareId = appName + "|" + packageName;
                eObj.eventSoftwareInformation(softwareId, version, installationTime, UpdateTime, apkExists);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns nothing; completion is not reported back to the activity.
            return null;
        }
    }
}
