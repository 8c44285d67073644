/*
 * Turns a policy message into local device settings. decodePolicies splits the message into
 * name-value segments and passes each recognised name to one setter. A setter may write the
 * default SharedPreferences through one shared Editor, update a web-category row in Database,
 * record an Events call, start ParentalService, schedule RemainingTime alarms, or switch Wi-Fi,
 * Bluetooth, GPS or the camera. The Database handle is opened for one decodePolicies call and
 * closed in its finally block, so setCategory only works inside that call. Many setters check a
 * feature flag together with OTP_CALL and only log, changing nothing, when both are set.
 */
package com.syviNia.communication;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.License;
import com.syviNia.license.RemainingTime;
import com.syviNia.parental.ParentalService;

import java.util.HashSet;
import java.util.Set;

/**
 * Each instance keeps its own preference handles and Events object. The string constants below are
 * the exact, case-sensitive segment names decodePolicies matches, and several of them double as
 * preference keys.
 */
public class PolicySetter {
    /**
     * Null until the first decodePolicies call, which assigns and opens it. That call closes it
     * again in its finally block, so setCategory has an open handle only while a message is being
     * decoded.
     */
    Database db;
    Context context;
    private Set<String> mKioskApps = new HashSet<>();//package names for kiosk mode
    SharedPreferences pref;
    /**
     * One Editor is shared by most setters. Values put in one method stay staged until the next
     * commit through it. A method that stages a value and then throws before committing leaves
     * that value to be written by whichever setter commits next.
     */
    SharedPreferences.Editor editor;
    /**
     * Receives the enable and disable event calls from setProtection, setParentalControlMode,
     * setGPS, SetAntiTheft and SetBluethooth.
     */
    Events eObj;
    private static final String PACKAGE_NAME_CHROME="com.android.chrome";
    /**
     * Preference keys written by SetBluethooth and setWiFi, each holding the policy value as
     * received, so "1" stores true.
     */
    public static final String IS_BLUETOOTH_RESTRICTED="is_bluetooth_restricted";
    public static final String IS_WIFI_RESTRICTED="is_wifi_restricted";
    public static final String SIMWATCH_BLOCK_ACTION = "simwatch_block_action";
    public static final String IS_USB_BLOCK = "is_usb_block";
    /**
     * Written by blockSetting with the same boolean it receives, while the per-package entry it
     * also writes gets the inverse.
     */
    public static final String IS_SETTING_BLOCK_FROM_POLICYSETTER = "is_setting_block_from_policySetter";
    public static final String WRITE_LOGS = "WRITE_LOGS";
    public static final String PROTECTION = "PROTECTION";
    public static final String SCAN_TYPE = "SCAN_TYPE";
    public static final String STARTUP_SCAN = "STARTUP_SCAN";
    public static final String SCHEDULE_SCAN = "SCHEDULE_SCAN";
    public static final String SCAN_DAY = "SCAN_DAY";
    public static final String SCAN_TIME = "SCAN_TIME";
    public static final String SCHEDULE_UPDATE = "SCHEDULE_UPDATE";
    public static final String UPDATE_DAY = "UPDATE_DAY";
    public static final String CHECK_FOR_WIFI = "CHECK_FOR_WIFI";
    public static final String UPDATE_TIME = "UPDATE_TIME";
    public static final String CALL_SMS_MODE = "CALL_SMS_MODE";
    public static final String ALLOW_CONTACTS = "ALLOW_CONTACTS";
    public static final String BLOCK_NON_NUMERIC_MESSAGE = "BLOCK_NON_NUMERIC_MESSAGE";
    public static final String PARENTAL_MODE = "PARENTAL_MODE";
    public static final String BLOCK_OUTGOING_CALLS = "BLOCK_OUTGOING_CALLS";
    public static final String SHOW_NOTIFICATION = "SHOW_NOTIFICATION";
    public static final String SOUND = "SOUND";
    /**
     * SET_LOCK_ON_WIFI, SET_ALARM_ON_WIFI, SET_CAMERA, SET_USB, SIM_WATCH and ANTI_THEFT_WIPE_ALL
     * are also used as preference keys, written under their own string by the setters that handle
     * them.
     */
    public static final String SET_WIFI = "SET_WIFI";
    public static final String ANTI_THEFT = "ANTI_THEFT";
    public static final String COMPROMISED = "COMPROMISED";
    public static final String ANTI_THEFT_WIPE_ALL = "ANTI_THEFT_WIPE_ALL";
    public static final String SET_LOCK_ON_WIFI = "SET_LOCK_ON_WIFI";
    public static final String SET_ALARM_ON_WIFI = "SET_ALARM_ON_WIFI";
    public static final String SET_BLUETOOTH = "SET_BLUETOOTH";
    public static final String SET_CAMERA = "SET_CAMERA";
    public static final String SET_USB = "SET_USB";
    public static final String SET_RESTRICTION_ON_WIFI = "SET_RESTRICTION_ON_WIFI";
    public static final String SET_GPS = "SET_GPS";
    public static final String LOCATION_HISTORY = "LOCATION_HISTORY";
    /**
     * Web-category names. decodePolicies maps each one to a fixed integer position for
     * Database.updateCategoryStatus, and those positions do not follow the order of these
     * declarations.
     */
    public static final String UNCATEGORIZED = "UNCATEGORIZED";
    public static final String SOCIAL_NETWORKING = "SOCIAL_NETWORKING";
    public static final String GAMES = "GAMES";
    public static final String BOTNETS = "BOTNETS";
    public static final String ADVERTIESMENTS_AND_POP_UPS = "ADVERTIESMENTS_AND_POP_UPS";
    public static final String ALCOHOL_AND_TABACCO = "ALCOHOL_AND_TABACCO";
    public static final String ANINYMIZERS = "ANINYMIZERS";
    public static final String ARTS = "ARTS";
    public static final String BUSINESS = "BUSINESS";
    public static final String TRANSPORTATION = "TRANSPORTATION";
    public static final String CHAT = "CHAT";
    public static final String FORUMS_AND_NEWSGROUPS = "FORUMS_AND_NEWSGROUPS";

    public static final String COMPUTERS_AND_TECHNOLOGY = "COMPUTERS_AND_TECHNOLOGY";
    public static final String CRIMINAL_ACTIVITY = "CRIMINAL_ACTIVITY";
    public static final String DATING_AND_PERSONAL = "DATING_AND_PERSONAL";
    public static final String DOWNLOAD_SITES = "DOWNLOAD_SITES";
    public static final String EDUCATION = "EDUCATION";
    public static final String FINANCE = "FINANCE";
    public static final String ENTERTAINMENT = "ENTERTAINMENT";
    public static final String GAMBLING = "GAMBLING";

    public static final String HATE_AND_INTOLERANCE = "HATE_AND_INTOLERANCE";
    public static final String GOVERNMENT = "GOVERNMENT";
    public static final String ILLEGAL_DRUG = "ILLEGAL_DRUG";
    public static final String HEALTH_AND_MEDICINE = "HEALTH_AND_MEDICINE";
    public static final String JOB_SEARCH = "JOB_SEARCH";
    public static final String NEWS = "NEWS";
    public static final String STREAMING_MEDIA_AND_DOWNLOADS = "STREAMING_MEDIA_AND_DOWNLOADS";

    public static final String NUDITY = "NUDITY";
    public static final String NON_PROFITS_AND_NGOS = "NON_PROFITS_AND_NGOS";

    public static final String PERSONAL_SITES = "PERSONAL_SITES";
    public static final String PHISHING_AND_FRAUD = "PHISHING_AND_FRAUD";
    public static final String POLITICS = "POLITICS";
    public static final String PORNOGRAPHY_OR_SEXUALLY_EXPLICIT = "PORNOGRAPHY_OR_SEXUALLY_EXPLICIT";
    public static final String REAL_ESTATE = "REAL_ESTATE";
    public static final String RELIGION = "RELIGION";
    public static final String RESTAURANTS_ANS_DINING = "RESTAURANTS_ANS_DINING";
    public static final String SEARCH_ENGINES_AND_PORTALS = "SEARCH_ENGINES_AND_PORTALS";
    public static final String SHOPPING = "SHOPPING";
    public static final String MALWARE = "MALWARE";
    public static final String SAMP_SITE = "SAMP_SITE";

    public static final String SPORTS = "SPORTS";
    public static final String VIOLENCE = "VIOLENCE";
    public static final String WEAPONS = "WEAPONS";
    public static final String TRANSLATORS = "TRANSLATORS";
    public static final String TRAVEL = "TRAVEL";
    public static final String LEISURE_AND_RECREATION = "LEISURE_AND_RECREATION";
    public static final String GENERAL = "GENERAL";
    public static final String WEB_BASED_EMAIL = "WEB_BASED_EMAIL";
    public static final String FASHION_AND_BEAUTY = "FASHION_AND_BEAUTY";
    public static final String CULTS = "CULTS";
    public static final String IMAGE_SHARING = "IMAGE_SHARING";

    public static final String INFORMATION_SECURITY = "INFORMATION_SECURITY";
    public static final String INSTANT_MESSAGING = "INSTANT_MESSAGING";
    public static final String NETWORK_ERRORS = "NETWORK_ERRORS";
    public static final String GREETING_CARDS = "GREETING_CARDS";
    public static final String HACKING = "HACKING";
    public static final String ILLEGAL_SOFTWARE = "ILLEGAL_SOFTWARE";
    public static final String SEX_EDUCATION = "SEX_EDUCATION";
    public static final String TASTELESS = "TASTELESS";
    public static final String CHILD_ABUSE_IMAGES = "CHILD_ABUSE_IMAGES";
    public static final String PARKED_DOMAINS = "PARKED_DOMAINS";
    public static final String PEER_TO_PEER = "PEER_TO_PEER";
    public static final String PRIVATE_IP_ADDRESSES = "PRIVATE_IP_ADDRESSES";
    public static final String SCHOOL_CHEATING = "SCHOOL_CHEATING";
    public static final String MUTE_AUDIO = "MUTE_AUDIO";
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    public static final String POLICY_COLLECTION_FREQUENCY = "POLICY_COLLECTION_FREQUENCY";
    public static final String ADMIN_EMAILID = "ADMIN_EMAILID";
    public static final String SYNC_AT_STARTUP = "SYNC_AT_STARTUP";
    public static final String DISABLE_INCOGNITO_MODE = "DISABLE_INCOGNITO_MODE";
    public static final String DISABLE_UNINSTALLATION = "DISABLE_UNINSTALLATION";
    public static final String DISABLE_CROSS_PROFILE_COPY_PASTE = "DISABLE_CROSS_PROFILE_COPY_PASTE";
    public static final String DISABLE_SCREENSHOT = "DISABLE_SCREENSHOT";
    public static final String DISABLE_INSTALLATION_FROM_UNKNOWN_SOURCES = "DISABLE_INSTALLATION_FROM_UNKNOWN_SOURCES";
    public static final String DISABLE_SYSTEM_SETTINGS = "DISABLE_SYSTEM_SETTINGS";
    public static final String DISABLE_USB_DEBUGGING = "DISABLE_USB_DEBUGGING";
    public static final String DISABLE_INSTALL_APPS = "DISABLE_INSTALL_APPS";
    public static final String TAG = "POLICYSETTER";
    public static final String CONTAINER_WEB_BLOCK = "CONTAINER_WEB_BLOCK";
    public static final String DOMAIN_ANTITHEFT = "DOMAIN_ANTITHEFT";
    /**
     * The name of a separate preferences file, not a key: blockUSB writes SET_USB into this file
     * rather than into the default preferences.
     */
    public static final String USB_BLOCK_PREF = "BLOCK_USB_MODE";
    public static final String WEB_BLOCK_STRING = "WEB_BLOCK_STRING";
    public static final String SIM_WATCH = "SIM_WATCH";

    /**
     * Fetches the default SharedPreferences once and creates the single Editor the setters share.
     * db stays unset until decodePolicies runs.
     */
    public PolicySetter(Context context) {
        this.context = context;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();
        eObj = new Events(context);
    }

    /**
     * Maps "1" to true and every other string, "0" included, to false. For example, "2" and "true"
     * both give false.
     */
    public static Boolean returnBoolean(String value) {
        boolean myValue = false;

        if (value.equals("0")) {
            myValue = false;
        } else if (value.equals("1")) {
            myValue = true;
        }

        return myValue;
    }

    /**
     * Applies a message made of segments separated by "{", each of the form NAME-VALUE. For
     * "PROTECTION-1{SCAN_TIME-22:30" the loop calls setProtection(true), then setScanHour("22")
     * and setScanMinute("30"). Segments are applied in order, and a name that matches nothing is
     * ignored. Exceptions thrown by a setter, such as NumberFormatException from a non-numeric
     * time, are not caught here, so the later segments are not applied.
     */
    public void decodePolicies(String message) {
        // This is a substring search over the whole message. Any segment carrying CHANGE_PASSWORD
        // keeps the code from being reset to the default, and that segment later stores its own
        // value as given, without encoding.
        if (!message.contains(CHANGE_PASSWORD)) {
            changeSecretCode(EscanEncoder.androidEncode("YOUR_DEFAULT_SECRET_CODE")); //set default secret code
        }
        String[] policies = message.split("\\{");
        // Opened before the try so that the finally block can close it on every path. setCategory
        // relies on this open handle.
        db = new Database(context);
        db.open();
        try {
        // An empty message still yields one segment, the empty string. Its missing value is logged
        // by the catch below, and it matches no name.
        for (int i = 0; i < policies.length; i++) {
            // Only the first two dash-separated parts are used, so "SCAN_DAY-a-b" gives the value
            // "a" and the rest is dropped.
            String ids[] = policies[i].split("\\-");
            String policyName = null, policyValue = null;
            try {
                policyName = ids[0];
                policyValue = ids[1];

            } catch (Exception e) {
                // A segment without a dash leaves policyValue null. The message is logged and the
                // segment still goes through the name checks below.
                e.printStackTrace();
                WriteLogToFile.writeCommunicationLog("" + e.getMessage(), context);

            }
            // This check stands apart from the else-if chain, which has no branch for this name.
            // The received value is replaced by "0", so this policy always sets the outgoing mode
            // to 0 unless the OTP check in setCheckboxoutgoingcalls skips it.
            if (policyName.equals(BLOCK_OUTGOING_CALLS)) {
                policyValue = "0";
                setCheckboxoutgoingcalls(policyValue);

            }
            // Boolean policies go through returnBoolean, so only the exact value "1" turns a
            // feature on.
            if (policyName.equals(PROTECTION)) {
                setProtection(returnBoolean(policyValue));
            } else if (policyName.equals(SCAN_TYPE)) {
                // returnString reverses the sense of the value: "1" stores "false" and "2" stores
                // "true".
                setScanType(returnString(policyValue));
            } else if (policyName.equals(STARTUP_SCAN)) {
                setStartUpScan(returnBoolean(policyValue));
            } else if (policyName.equals(SCHEDULE_SCAN)) {
                setScheduleScan(policyValue);
            } else if (policyName.equals(SCAN_DAY)) {
                setScanDay(policyValue);
            } else if (policyName.equals(SCAN_TIME)) {
                // Time values are HH:MM, so "22:30" splits into "22" and "30". A value with no
                // colon throws ArrayIndexOutOfBoundsException here, which ends the loop.
                String scanTime[] = policyValue.split("\\:");
                setScanHour(scanTime[0]);
                setScanMinute(scanTime[1]);
            } else if (policyName.equals(SCHEDULE_UPDATE)) {
                setScheduleUpdate(policyValue);

            } else if (policyName.equals(UPDATE_DAY)) {
                setUpdateDay(policyValue);
            } else if (policyName.equals(CHECK_FOR_WIFI)) {
                setCheckWiFi(returnBoolean(policyValue));
            } else if (policyName.equals(UPDATE_TIME)) {
                String updateTime[] = policyValue.split("\\:");
                setUpdateHour(updateTime[0]);
                setUpdateMinute(updateTime[1]);
            } else if (policyName.equals(CALL_SMS_MODE)) {
                // The received value is ignored. "1" selects the first entry of the filter-mode
                // array in setCallAndSMSFilterMode.
                policyValue = "1";
                setCallAndSMSFilterMode(policyValue);
            } else if (policyName.equals(ALLOW_CONTACTS)) {
                // The received value is ignored: contacts are always allowed by this policy.
                setAllowContacts(returnBoolean("1"));
            } else if (policyName.equals(BLOCK_NON_NUMERIC_MESSAGE)) {
                // Fixed to false whatever value arrives.
                setBlockNonNumericSMS(returnBoolean("0"));
            } else if (policyName.equals(PARENTAL_MODE)) {
                setParentalControlMode(policyValue);
            } else if (policyName.equals(SHOW_NOTIFICATION)) {
                setShowNotification(returnBoolean(policyValue));
            } else if (policyName.equals(SOUND)) {
                setSound(returnBoolean(policyValue));
            } else if (policyName.equals(WRITE_LOGS))
            {
                setWriteLog(returnBoolean(policyValue));
            } else if (policyName.equals(SET_WIFI)) {
                setWiFi(returnBoolean(policyValue));
            } else if (policyName.equals(ANTI_THEFT)) {
                SetAntiTheft(returnBoolean(policyValue));
            }
            else if (policyName.equals(UNCATEGORIZED)) {
                // Category positions are not contiguous: 8, 25, 43, 51 to 60 and 66 are never
                // passed. Several neighbouring names are crossed, such as FINANCE to 17 and
                // ENTERTAINMENT to 16. Changing a number changes which category row gets updated.
                setCategory(0, returnBoolean(policyValue));
            }
            else if (policyName.equals(ADVERTIESMENTS_AND_POP_UPS)) {
                setCategory(1, returnBoolean(policyValue));
            }
            else if (policyName.equals(ALCOHOL_AND_TABACCO)) {
                setCategory(2, returnBoolean(policyValue));
            }
            else if (policyName.equals(ANINYMIZERS)) {
                setCategory(3, returnBoolean(policyValue));
            }
            else if (policyName.equals(ARTS)) {
                setCategory(4, returnBoolean(policyValue));
            }
            else if (policyName.equals(BUSINESS)) {
                setCategory(5, returnBoolean(policyValue));
            }
            else if (policyName.equals(TRANSPORTATION)) {
                setCategory(6, returnBoolean(policyValue));
            }
            else if (policyName.equals(CHAT)) {
                setCategory(7, returnBoolean(policyValue));
            }
             else if (policyName.equals(FORUMS_AND_NEWSGROUPS)) {
                setCategory(9, returnBoolean(policyValue));
            }
            else if (policyName.equals(COMPROMISED)) {
                // COMPROMISED is declared among the anti-theft names above but is handled here as
                // web category 10.
                setCategory(10, returnBoolean(policyValue));
            }
            else if (policyName.equals(COMPUTERS_AND_TECHNOLOGY)) {

                setCategory(11, returnBoolean(policyValue));

            }
            else if (policyName.equals(CRIMINAL_ACTIVITY)) {
                setCategory(12, returnBoolean(policyValue));
            }
            else if (policyName.equals(DATING_AND_PERSONAL)) {

                setCategory(13, returnBoolean(policyValue));
            }
            else if (policyName.equals(DOWNLOAD_SITES)) {
                setCategory(14, returnBoolean(policyValue));
            }
            else if (policyName.equals(EDUCATION)) {
                setCategory(15, returnBoolean(policyValue));
            }
            else if (policyName.equals(FINANCE)) {
                setCategory(17, returnBoolean(policyValue));
            }
            else if (policyName.equals(ENTERTAINMENT)) {
                setCategory(16, returnBoolean(policyValue));
            }
            else if (policyName.equals(GAMES)) {
                setCategory(19, returnBoolean(policyValue));
            }
            else if (policyName.equals(GAMBLING)) {
                setCategory(18, returnBoolean(policyValue));
            }
            else if (policyName.equals(HATE_AND_INTOLERANCE)) {
                setCategory(21, returnBoolean(policyValue));
            }
           else if (policyName.equals(GOVERNMENT)) {
                setCategory(20, returnBoolean(policyValue));
            }


            else if (policyName.equals(ILLEGAL_DRUG)) {
                setCategory(23, returnBoolean(policyValue));
            }
           else if (policyName.equals(HEALTH_AND_MEDICINE)) {
                setCategory(22, returnBoolean(policyValue));
            }
            else if (policyName.equals(JOB_SEARCH)) {
                setCategory(24, returnBoolean(policyValue));
            }
            else if (policyName.equals(NEWS)) {
                setCategory(27, returnBoolean(policyValue));
            }
            else if (policyName.equals(STREAMING_MEDIA_AND_DOWNLOADS)) {
                setCategory(26, returnBoolean(policyValue));
            }
            else if (policyName.equals(NUDITY)) {
                setCategory(29, returnBoolean(policyValue));
            }
            else if (policyName.equals(NON_PROFITS_AND_NGOS)) {
                setCategory(28, returnBoolean(policyValue));
            }
            else if (policyName.equals(PHISHING_AND_FRAUD)) {
                setCategory(31, returnBoolean(policyValue));
            }
            else if (policyName.equals(PERSONAL_SITES)) {
                setCategory(30, returnBoolean(policyValue));
            }
            else if (policyName.equals(REAL_ESTATE)) {
                setCategory(34, returnBoolean(policyValue));
            }
            else if (policyName.equals(RELIGION)) {
                setCategory(35, returnBoolean(policyValue));
            }
            else if (policyName.equals(POLITICS)) {
                setCategory(32, returnBoolean(policyValue));
            }
            else if (policyName.equals(PORNOGRAPHY_OR_SEXUALLY_EXPLICIT)) {
                setCategory(33, returnBoolean(policyValue));
            }
            else if (policyName.equals(SHOPPING)) {
                setCategory(38, returnBoolean(policyValue));
            }
            else if (policyName.equals(SOCIAL_NETWORKING)) {
                setCategory(39, returnBoolean(policyValue));
            }
            else if (policyName.equals(RESTAURANTS_ANS_DINING)) {
                setCategory(36, returnBoolean(policyValue));
            }
            else if (policyName.equals(SEARCH_ENGINES_AND_PORTALS)) {
                setCategory(37, returnBoolean(policyValue));
            }
            else if (policyName.equals(MALWARE)) {
                setCategory(42, returnBoolean(policyValue));
            }
            else if (policyName.equals(SAMP_SITE)) {
                setCategory(40, returnBoolean(policyValue));
            }
           else if (policyName.equals(SPORTS)) {

                setCategory(41, returnBoolean(policyValue));
            }
            else if (policyName.equals(VIOLENCE)) {
                setCategory(46, returnBoolean(policyValue));
            }
            else if (policyName.equals(WEAPONS)) {
                setCategory(47, returnBoolean(policyValue));
            }

            else if (policyName.equals(TRANSLATORS)) {
                setCategory(44, returnBoolean(policyValue));
            }

            else if (policyName.equals(TRAVEL)) {
                setCategory(45, returnBoolean(policyValue));
            }
            else if (policyName.equals(LEISURE_AND_RECREATION)) {
                setCategory(50, returnBoolean(policyValue));
            }
            else if (policyName.equals(GENERAL)) {
                setCategory(49, returnBoolean(policyValue));
            }
            else if (policyName.equals(WEB_BASED_EMAIL)) {
                setCategory(48, returnBoolean(policyValue));
            }
            else if (policyName.equals(FASHION_AND_BEAUTY)) {
                setCategory(63, returnBoolean(policyValue));
            }
            else if (policyName.equals(CULTS)) {
                setCategory(62, returnBoolean(policyValue));
            }
            else if (policyName.equals(BOTNETS)) {
                setCategory(61, returnBoolean(policyValue));
            }
            else if (policyName.equals(IMAGE_SHARING)) {
                setCategory(68, returnBoolean(policyValue));
            }
            else if (policyName.equals(INFORMATION_SECURITY)) {
                setCategory(69, returnBoolean(policyValue));
            }
            else if (policyName.equals(INSTANT_MESSAGING)) {
                setCategory(70, returnBoolean(policyValue));
            }
            else if (policyName.equals(NETWORK_ERRORS)) {
                setCategory(71, returnBoolean(policyValue));
            }
            else if (policyName.equals(GREETING_CARDS)) {
                setCategory(64, returnBoolean(policyValue));
            }
            else if (policyName.equals(HACKING)) {
                setCategory(65, returnBoolean(policyValue));
            }
            else if (policyName.equals(ILLEGAL_SOFTWARE)) {
                setCategory(67, returnBoolean(policyValue));
            }
            else if (policyName.equals(SEX_EDUCATION)) {
                setCategory(76, returnBoolean(policyValue));
            }
            else if (policyName.equals(TASTELESS)) {
                setCategory(77, returnBoolean(policyValue));
            }
            else if (policyName.equals(CHILD_ABUSE_IMAGES)) {
                setCategory(78, returnBoolean(policyValue));
            }
            else if (policyName.equals(PARKED_DOMAINS)) {
                setCategory(72, returnBoolean(policyValue));
            }
            else if (policyName.equals(PEER_TO_PEER)) {
                setCategory(73, returnBoolean(policyValue));
            }
            else if (policyName.equals(PRIVATE_IP_ADDRESSES)) {
                setCategory(74, returnBoolean(policyValue));
            }
            else if (policyName.equals(SCHOOL_CHEATING)) {
                setCategory(75, returnBoolean(policyValue));
            }
            else if (policyName.equals(CHANGE_PASSWORD)) {
                // The value is stored exactly as received. Only the default written at the top of
                // this method goes through EscanEncoder.
                changeSecretCode(policyValue);
            } else if (policyName.equals(POLICY_COLLECTION_FREQUENCY))
            {
                changePolicySchedule(policyValue);
            } else if (policyName.equals(SET_BLUETOOTH)) {
                SetBluethooth(returnBoolean(policyValue));
            } else if (policyName.equals(SET_CAMERA)) {
                // The policy value is inverted before the call. "1" passes false, leaving the
                // camera enabled, and "0" passes true to disable it.
                setCameraDisableEnable(!returnBoolean(policyValue));
            } else if (policyName.equals(ADMIN_EMAILID)) {
                setAdminEmailId(policyValue);
            } else if (policyName.equals(ANTI_THEFT_WIPE_ALL)) {
                setAntitheftWipeAll(policyValue);
            } else if (policyName.equals(SYNC_AT_STARTUP)) {
                setStartUpSync(returnBoolean(policyValue));
            } else if (policyName.equals(SET_LOCK_ON_WIFI)) {
                WIFILock(returnBoolean(policyValue));
            } else if (policyName.equals(SET_ALARM_ON_WIFI)) {
                WIFIScream(returnBoolean(policyValue));
            } else if (policyName.equals(SET_RESTRICTION_ON_WIFI)) {
                set_restriction_on_wifi(returnBoolean(policyValue));
            } else if (policyName.equals(SET_USB)) {
                blockUSB(returnBoolean(policyValue));
            } else if (policyName.equals(SET_GPS)) {
                setGPS(returnBoolean(policyValue));
            } else if (policyName.equals(LOCATION_HISTORY)) {
                // LOCATION_HISTORY, SIM_WATCH and ANTI_THEFT_WIPE_ALL pass the raw colon-separated
                // string, and their setters parse it themselves.
                setLocationHistory(policyValue);
            } else if (policyName.equals(SIM_WATCH)) {
                SIMWatchSetting(policyValue);
            } else if (policyName.equals(SIMWATCH_BLOCK_ACTION)) {
                setSimwatchAction(returnBoolean(policyValue));
            } else if (policyName.equals(DISABLE_SYSTEM_SETTINGS)) {
                // blockSetting stores the inverse of this value under the settings package name,
                // and the value itself under its own flag.
                blockSetting(returnBoolean(policyValue));
            }
        }
        } finally {
        // This runs after every segment has been applied, or after a segment throws, so
        // "is_setting_change" is cleared once per message.
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("is_setting_change", false);
        edit.commit();

        // After the call, db refers to a closed handle. The next decodePolicies call replaces it
        // with a freshly opened one.
        db.close();
        }
    }

    /**
     * Maps "1" to "false", and "2" or any other string to "true". The result is stored as text,
     * not as a boolean preference.
     */
    private String returnString(String value) {
        String myValue = "true";
        if (value.equals("1")) {
            myValue = "false";
        } else if (value.equals("2")) {
            myValue = "true";
        }

        return myValue;
    }

    /**
     * position is one of the fixed numbers chosen in decodePolicies. This method depends on db
     * having been opened by that method.
     */
    public void setCategory(int position, boolean status) {
        db.updateCategoryStatus(position, status);
    }

    /**
     * When both ANTIVIRUS_ENABLE_FROM_OTP and OTP_CALL are true, the policy is only logged and
     * real_time_scan is left as it is. The scan and update setters below use the same check.
     * Otherwise the flag is committed, notifyFirst is called, and one enabled or disabled event is
     * recorded to match the value.
     */
    public void setProtection(Boolean value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Protection policy skiped, value=" + value, context);
        } else {
            editor.putBoolean("real_time_scan", value);
            editor.commit();
            commonGlobalVariables.notifyFirst(context);
            if (value) {
                eObj.eventAvMonitorEnabled();
            } else {
                eObj.eventAvMonitorDisabled();
            }
        }
    }

    /**
     * Writes the same string to both keys so they stay equal. The value is "true" or "false" as
     * produced by returnString.
     */
    public void setScanType(String value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Scan type policy skiped, value=" + value, context);
        } else {
            editor.putString("scan_file_type", value);
            editor.putString("scan_file_main_screen", value);
            editor.commit();
        }
    }

    public void setStartUpScan(Boolean value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Startup Scan policy skiped, value=" + value, context);
        } else {
            editor.putBoolean("startup_scan", value);
            editor.commit();
        }
    }

    public void setStartUpSync(Boolean value) {
        editor.putBoolean("key_startup_sync", value);
        editor.commit();
    }

    public void setSimwatchAction(Boolean value) {
        editor.putBoolean("key_simwatch_action", value);
        editor.commit();
    }

    /**
     * scan_mode, and update_mode below, keep the raw policy string with no conversion.
     */
    public void setScheduleScan(String value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Schedule Scan policy skiped, value=" + value, context);
        } else {
            editor.putString("scan_mode", value);
            editor.commit();
        }
    }

    public void setScanDay(String value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Scan Day policy skiped, value=" + value, context);
        } else {
            editor.putString("scan_day", value);
            editor.commit();
        }
    }

    /**
     * Stores the hour twice: as the raw string under "hour" and as an int under "scan_time". A
     * non-numeric value throws NumberFormatException after "hour" is staged on the shared editor,
     * leaving it uncommitted until another setter commits.
     */
    public void setScanHour(String value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Scan Hour policy skiped, value=" + value, context);
        } else {
            editor.putString("hour", value);
            editor.putInt("scan_time", Integer.parseInt(value));
            editor.commit();
        }
    }

    /**
     * Same two-key pattern as setScanHour. For example, "07" is kept as "07" under "minute" and as
     * 7 under "scan_minutes".
     */
    public void setScanMinute(String value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Scan Minute policy skiped, value=" + value, context);
        } else {
            editor.putString("minute", value);
            editor.putInt("scan_minutes", Integer.parseInt(value));
            editor.commit();
        }
    }

    public void setScheduleUpdate(String value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Schedule update policy skiped, value=" + value, context);
        } else {
            editor.putString("update_mode", value);
            editor.commit();
        }
    }

    /**
     * scan_day and update_day both hold the raw policy string, so readers get whatever day format
     * the message carries.
     */
    public void setUpdateDay(String value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Update Day policy skiped, value=" + value, context);
        } else {
            editor.putString("update_day", value);
            editor.commit();
        }
    }

    /**
     * Unlike the scan time, only the int form is stored here, so "09" becomes 9.
     */
    public void setUpdateHour(String value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Update Hour policy skiped, value=" + value, context);
        } else {
            editor.putInt("update_time", Integer.parseInt(value));
            editor.commit();
        }
    }

    public void setUpdateMinute(String value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Update Minute policy skiped, value=" + value, context);
        } else {
            editor.putInt("update_minutes", Integer.parseInt(value));
            editor.commit();
        }
    }

    public void setCheckWiFi(Boolean value) {
        if (pref.getBoolean("ANTIVIRUS_ENABLE_FROM_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Check WiFi for update policy skiped, value=" + value, context);
        } else {
            editor.putBoolean("check_wifi", value);
            editor.commit();
        }
    }

    /**
     * value is 1-based: "1" reads entry 0 of prefs_callnsmsFilter_mode_entryValues. "0", or a
     * number above the array length, throws ArrayIndexOutOfBoundsException before anything is
     * stored.
     */
    public void setCallAndSMSFilterMode(String value) {
        String modeString[] = context.getResources().getStringArray(
                R.array.prefs_callnsmsFilter_mode_entryValues);
        editor.putString("callnsms_mode", modeString[Integer.parseInt(value) - 1]);
        editor.commit();
    }

    public void setAllowContacts(Boolean value) {
        editor.putBoolean("allow_contacts", value);
        editor.commit();
    }

    public void setBlockNonNumericSMS(Boolean value) {
        editor.putBoolean("block_non_numeric", value);
        editor.commit();
    }

    /**
     * Skipped when either the web or the app OTP flag is set together with OTP_CALL. 0 gives state
     * false with web and app disabled events. 1 enables web only, 2 enables apps only, and 3
     * enables both. Any other number gives state false and records no events, but is still sent to
     * the service and stored.
     */
    public void setParentalControlMode(String value) {
        boolean web = pref.getBoolean("WEB_CONTROL_FEATURE_OFF_OTP", false);
        boolean app = pref.getBoolean("APP_CONTROL_FEATURE_OFF_OTP", false);
        boolean otp = pref.getBoolean("OTP_CALL", false);
        if ((web || app) && otp) {
            WriteLogToFile.writeCommunicationLog("Web and App Control policy skiped, value=" + value, context);
            return;
        }
        Intent ServiceIntent = new Intent(context, ParentalService.class);
        // A non-numeric value throws here, before the service is started or anything is stored.
        int which = Integer.parseInt(value);
        Boolean state = false;
        switch (which) {
            case 0:
                state = false;
                eObj.eventWebDisabled();
                eObj.eventApplicationDisabled();

                break;
            case 1:
                state = true;
                eObj.eventApplicationDisabled();
                eObj.eventWebEnabled();
                break;
            case 2:
                state = true;
                eObj.eventApplicationEnabled();
                eObj.eventWebDisabled();
                break;
            case 3:
                state = true;
                eObj.eventApplicationEnabled();
                eObj.eventWebEnabled();
            default:
                break;
        }
        // The service is started in every case that is not skipped, state false included, so mode
        // 0 is delivered to it as well.
        ServiceIntent.putExtra("isRunning", state);
        ServiceIntent.putExtra("parental_mode", which);
        context.startService(ServiceIntent);
        editor.putBoolean("parentalLockState", state);
        editor.putInt("parental_mode", which);
        editor.commit();
    }

    /**
     * Any exception is caught and logged with one fixed message, so the preference may already be
     * committed when the notification step fails.
     */
    public void setShowNotification(Boolean value) {
        try {

            editor.putBoolean("showNotification", value);
            editor.commit();
            // true calls notifyFirst, and false cancels notifications through
            // cancelAllNotification.
            if (value) {
                WriteLogToFile.write_general_log("Notifications Clicked", context);
                Intent notificationIntent = new Intent(context, License.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                commonGlobalVariables.notifyFirst(context);

            } else {
                commonGlobalVariables obj = new commonGlobalVariables();
                obj.cancelAllNotification(context);
                WriteLogToFile.write_general_log("Notifications Switched off", context);
            }
        } catch (Exception e) {
            WriteLogToFile.writeCommunicationLog("Notification Exception", context);
        }
    }

    public void setSound(Boolean value) {
        editor.putBoolean("sound", value);
        editor.commit();
    }

    /**
     * One policy drives two keys, write_log and key_debug_status, which are always set to the same
     * value.
     */
    public void setWriteLog(Boolean value) {
        editor.putBoolean("write_log", value);
        editor.putBoolean("key_debug_status", value);
        editor.commit();
    }

    /**
     * Skipped when WIFI_FEATURE_OFF_OTP and OTP_CALL are both true. Otherwise the restriction flag
     * is committed first and the radio is then switched to match the value. A failure in the
     * WifiManager call is logged, and the committed flag stays.
     */
    public void setWiFi(Boolean value) {
        if (pref.getBoolean("WIFI_FEATURE_OFF_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("WiFi restriction policy skiped, value=" + value, context);
        } else {
            try {
                editor.putBoolean(IS_WIFI_RESTRICTED, value);
                editor.commit();
                WifiManager wifiman;
                wifiman = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                wifiman.setWifiEnabled(value);
            } catch (Exception ex) {
                WriteLogToFile.writeCommunicationLog(" Wifi Exception", context);
            }
        }
    }

    /**
     * For either value this records the event and broadcasts GPS_ENABLED_CHANGE. The
     * settings-widget intent is sent only when the provider list disagrees with the request:
     * disabling while "gps" is present, or enabling while it is absent. Any exception is logged
     * only as "GPS Exception".
     */
    public void setGPS(Boolean value) {
        try {
            String provider;
            provider = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            if (!value) {
                eObj.eventGPSDisabled();
                Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
                intent.putExtra("enabled", false);
                context.sendBroadcast(intent);
                if (provider.contains("gps")) { // if gps is enabled
                    final Intent poke = new Intent();
                    poke.setClassName("com.android.settings",
                            "com.android.settings.widget.SettingsAppWidgetProvider");
                    poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
                    poke.setData(Uri.parse("3"));
                    context.sendBroadcast(poke);
                }
            } else {
                eObj.eventGPSEnabled();
                Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
                intent.putExtra("enabled", true);
                context.sendBroadcast(intent);
                if (!provider.contains("gps")) { // if gps is disabled
                    final Intent poke = new Intent();
                    poke.setClassName("com.android.settings",
                            "com.android.settings.widget.SettingsAppWidgetProvider");
                    poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
                    poke.setData(Uri.parse("3"));
                    context.sendBroadcast(poke);
                }
            }
        } catch (Exception e) {
            WriteLogToFile.writeCommunicationLog("GPS Exception", context);
        }
    }

    /**
     * block_state holds the anti-theft switch. It is committed before the matching event is
     * recorded.
     */
    public void SetAntiTheft(Boolean value) {
        editor.putBoolean("block_state", value);
        editor.commit();
        if (value) {
            eObj.eventAntiTheftEnabled();
        } else {
            eObj.eventAntiTheftDisabled();
        }
    }

    /**
     * Stores whatever string it gets under "cn_dsa". Each caller decides whether that string is
     * encoded.
     */
    public void changeSecretCode(String password) {
        editor.putString("cn_dsa", password);
        editor.commit();
    }

    /**
     * Minute is parsed as an int for RemainingTime.setAlarmForPolicy. A non-numeric value throws
     * before any alarm is set.
     */
    public void changePolicySchedule(String Minute) {
        RemainingTime rtAlarm = new RemainingTime(context);
        rtAlarm.setAlarmForPolicy(Integer.parseInt(Minute));
    }

    /**
     * The flag is stored even when the device has no Bluetooth adapter. Only false acts on the
     * radio, disabling it and recording an event; true leaves the adapter as it is. Exceptions are
     * printed, and the stored flag stays.
     */
    public void SetBluethooth(Boolean value) {
        if (pref.getBoolean("BLUETOOTH_FEATURE_OFF_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Bluetooth policy skiped, value=" + value, context);
        } else {
            try {
                editor.putBoolean(IS_BLUETOOTH_RESTRICTED, value);
                editor.commit();
                final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                        .getDefaultAdapter();
                if (mBluetoothAdapter != null) {

                    if (!value) {
                        mBluetoothAdapter.disable();
                        eObj.eventBluetoothDisabled();
                    }

                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

    }

    /**
     * Writes two opposite flags. true stores false under "com.android.settings" in
     * applicationPreference and true under IS_SETTING_BLOCK_FROM_POLICYSETTER in the default
     * preferences; false does the reverse.
     */
    public void blockSetting(final Boolean value) {
        // This local pref shadows the field and points at the applicationPreference file instead
        // of the default preferences.
        SharedPreferences pref = context.getSharedPreferences(
                "applicationPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("com.android.settings", !value);
        edit.commit();
        SharedPreferences prefSystem = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editSystem = prefSystem.edit();
        editSystem.putBoolean(PolicySetter.IS_SETTING_BLOCK_FROM_POLICYSETTER, value);
        editSystem.commit();
    }

    /**
     * Accepts "1:NUMBER" or "0". "1:12345" stores SIM_WATCH true and hands "12345" to
     * SIMWatchMonitor. "1" with no number changes nothing, "0" stores false, and any other first
     * part is ignored. Exceptions are only printed.
     */
    public void SIMWatchSetting(String policyValue) {

        try {
            WriteLogToFile.writeCommunicationLog("Setting String- " + policyValue, context);
            String ids[] = policyValue.split("\\:"); // 1:number //0:null
            String enable = ids[0];
            String mobNo = null;
            if (enable.equals("1")) {
                try {
                    mobNo = ids[1];
                } catch (Exception ex) {

                }
                if (mobNo != null) {
                    // enable is "1" on this path, so this always stores true.
                    editor.putBoolean(SIM_WATCH, returnBoolean(enable));
                    editor.commit();
                    SIMWatchMonitor.SetMobileNumberToSIMWatch(context, mobNo);
                }
            } else if (enable.equals("0")) {
                // enable is "0" here, so this always stores false.
                editor.putBoolean(SIM_WATCH, returnBoolean(enable));
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * flag true disables the camera. Nothing happens unless DeviceAdminEscanReceiver is an active
     * device admin. SET_CAMERA records flag only when it is actually applied, so it holds the
     * disabled state, the inverse of the policy value.
     */
    @SuppressLint("NewApi")
    public void setCameraDisableEnable(boolean flag) {
        if (pref.getBoolean("CAMERA_FEATURE_OFF_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Camera policy skiped, value=" + flag, context);
        } else {

            try {

                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                        .getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName deviceAdminComponentName = new ComponentName(context, DeviceAdminEscanReceiver.class);
                boolean isActive = devicePolicyManager.isAdminActive(deviceAdminComponentName);
                if (isActive) {
                    // setCameraDisabled needs API 14 (ICE_CREAM_SANDWICH), which is what the lint
                    // suppression above relates to.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        editor.putBoolean(SET_CAMERA, flag);
                        editor.commit();
                        devicePolicyManager.setCameraDisabled(deviceAdminComponentName, flag);
                    }

                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

    }

    /**
     * Writes into the separate BLOCK_USB_MODE preferences file, not the default one, so SET_USB
     * has to be read from that file.
     */
    public void blockUSB(boolean flag) {
        if (pref.getBoolean("USB_FEATURE_OFF_OTP", false) && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("USB policy skiped, value=" + flag, context);
        } else {
            SharedPreferences pref11 = context.getSharedPreferences(
                    USB_BLOCK_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit1 = pref11.edit();
            edit1.putBoolean(SET_USB, flag);
            edit1.commit();
        }

    }

    /**
     * Only "1", compared ignoring case, sets mode 1; anything else sets 0. decodePolicies always
     * passes "0". The skip check uses OUTGOING_CALLS_FEATURE_OFF_OTP with OTP_CALL.
     */
    public void setCheckboxoutgoingcalls(String policyValue) {
        WriteLogToFile.writeCommunicationLog("Policy setter set Checkbox for outgoing calls   ", context);
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (pref.getBoolean("OUTGOING_CALLS_FEATURE_OFF_OTP", false)
                && pref.getBoolean("OTP_CALL", false)) {
            WriteLogToFile.writeCommunicationLog("Outgoing Calls policy skiped, value=" + policyValue, context);
        } else if (policyValue.equalsIgnoreCase("1")) {

            SharedPreferences.Editor toggleeditor = pref.edit();
            toggleeditor.putInt(OutgoingCallsMainActivity.OUTGOING_MODE, 1);
            toggleeditor.commit();
            WriteLogToFile.writeCommunicationLog("Policy setter set Checkbox for outgoing calls = 1  ", context);
        } else {
            SharedPreferences.Editor toggleeditor = pref.edit();
            toggleeditor.putInt(OutgoingCallsMainActivity.OUTGOING_MODE, 0);
            toggleeditor.commit();
            WriteLogToFile.writeCommunicationLog("Policy setter set Checkbox for outgoing calls = 0  ", context);

        }
    }

    /**
     * Uses a new editor from the field pref rather than the shared one, so this commit writes only
     * this key.
     */
    public void set_restriction_on_wifi(boolean flag) {
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("is_wifi_restriction_ssid", flag);
        edit.commit();
    }

    /**
     * Stored under the policy name itself. WIFIScream does the same with SET_ALARM_ON_WIFI.
     */
    public void WIFILock(boolean flag) {
        editor.putBoolean(SET_LOCK_ON_WIFI, flag);
        editor.commit();
    }

    public void WIFIScream(boolean flag) {
        editor.putBoolean(SET_ALARM_ON_WIFI, flag);
        editor.commit();
    }

    /**
     * Stored as received under locate_email_id.
     */
    public void setAdminEmailId(String value) {
        editor.putString("locate_email_id", value);
        editor.commit();
    }

    /**
     * A first part of "1" sets wipe-all to true and ignores the rest. Any other first part sets it
     * false and stores the second part as the domain, so "0:corp" stores "corp". "0" alone throws
     * after false is staged on the shared editor, so that flag is written by the next commit
     * elsewhere.
     */
    public void setAntitheftWipeAll(String policyValue) {
        try {
            WriteLogToFile.writeCommunicationLog("Setting String- " + policyValue, context);
            String ids[] = policyValue.split("\\:");
            if (ids[0].equals("1")) {
                editor.putBoolean(ANTI_THEFT_WIPE_ALL, true);
                editor.commit();
            } else {
                editor.putBoolean(ANTI_THEFT_WIPE_ALL, false);
                // This literal has the same text as the DOMAIN_ANTITHEFT constant.
                editor.putString("DOMAIN_ANTITHEFT", ids[1]);
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With "1:15", the interval "15" and key "1" are committed and the alarm is set with 15. "1"
     * alone prints the index error and changes nothing. Any other first part stores "0" and
     * cancels the alarm. The interval is committed before parsing, so a non-numeric interval is
     * stored but throws before the alarm is set.
     */
    public void setLocationHistory(String value) {
        String ids[] = value.split("\\:");
        if (ids[0].equals("1")) {
            String locationValue = null;
            try {
                locationValue = ids[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (locationValue != null) {
                editor.putString(
                        "set_location_history_interval",
                        locationValue);
                editor.putString("location_history_key",
                        "1");
                editor.commit();

                RemainingTime rtAlarm = new RemainingTime(context);
                rtAlarm.setAlarmForLocationHistory(Integer
                        .parseInt(locationValue));
            }
        } else {
            editor.putString("location_history_key", "0");
            editor.commit();
            RemainingTime rtAlarm = new RemainingTime(context);
            rtAlarm.setCancelAlarmForLocationHistory();
        }

    }
}
