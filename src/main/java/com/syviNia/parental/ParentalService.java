/*
 * Runs a background service that, depending on a stored or passed mode, watches which app is in
 * front and which URLs the browser visits, and hands each detected app change to a listener
 * through the global event bus. onStart reads the mode and lock state from default preferences and
 * lets intent extras override them. It then starts or stops a native monitor process, kills
 * running browsers in website modes, and registers the URL listener and a once-a-second foreground
 * poller. A screen receiver pauses and resumes the poller in application modes. onDestroy tears
 * these down and, while a mode is set, starts the service again.
 */
package com.syviNia.parental;

import android.app.ActivityManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivelor.sdk.Cturlfsdk;
import com.syviNia.adp.work.UninstallInfoActivity;
import com.syviNia.common.Database;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.parentalcontrol.events.AppChangeEvent;
import com.syviNia.parentalcontrol.events.AppChangeEventListener;
import com.syviNia.parentalcontrol.model.UrlScanModel;
import com.syviNia.parentalcontrol.utils.BrowserPersonality;
import com.syviNia.parentalcontrol.utils.PackageUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Class which handles Parental control.
 */
public class ParentalService extends Service {

    /**
     * Key read both from the default preferences and from the start intent's extras; when the
     * extra is present it wins.
     */
    public static final String MODE = "parental_mode";
    /**
     * Intent extra that overrides the stored lock state in onStart; the stored value itself lives
     * under a different preference key.
     */
    public static final String IS_RUNNING = "isRunning";
    public static final String PACKAGE_NAME = "packageName";
    public static final String BROWSER_PACKAGE = "com.android.browser";

    private static final String TAG = "Parental Service";

    private Intent intent;

    /**
     * Mode values compared in onStart, onDestroy and the screen receiver: WEBSITE and APPLICATION
     * each select one filter, and BOTH selects both.
     */
    public static final int NONE = 0;
    public static final int WEBSITE = 1;
    public static final int APPLICATION = 2;
    public static final int BOTH = 3;
    private static final boolean VERBOSE = false;

    private static final int CLEAR_ALL = 1;
    private static final int CLEAR_URL = 2;
    private static final String EXPR = "\\[PATH\\]";
    private static final String EXPRESSION = "\\[EXPRESSION\\]";
    BrowserPersonality browserPersonality;
    /**
     * Last non-empty package seen by the newer poller; when a poll returns an empty string, a
     * supported browser recorded here keeps getting change events.
     */
    private static String Isbrowser = "";
    protected boolean isThreadRunning;
    private boolean isRunning;

    protected Database database;
    protected Cturlfsdk urlSdk;
    private Thread thread;
    private ConnectivityManager cm;
    /**
     * Set in onStart and read later by onDestroy and ScreenStateReceiver; 0 is NONE, and onDestroy
     * restarts the service only when it is non-zero.
     */
    private int mode;

    private static final String PREF_PREVIOUS_MODE_OF_OPERATION = "prev_mode";

    /**
     * Null whenever no URL listener is registered; the register and unregister methods use this as
     * their only state.
     */
    private UrlScanModel mWebFilteringListener;

    /**
     * Non-null exactly while the foreground poller is scheduled, which stops a second timer from
     * being created and tells the unregister method whether the event listener is registered.
     */
    private Timer mAppScannerTimer;

    private AppChangeEventListener appChangeEventListener;

    private BroadcastReceiver receiver;

    /**
     * Native monitor launched by onStart when a mode or antitheft blocking is on; it is destroyed
     * when the service stops itself and in onDestroy.
     */
    private Process escanProcess;

    private SharedPreferences pref, mPreference, defaultPref;
    public String UNINSTALLER_CLASS_NAME = "com.android.packageinstaller.UninstallerActivity";

    ScheduledExecutorService scheduleTaskExecutor;
    Context ctx = null;

    boolean isPersonalsecurityon = false;
    boolean ispowerButton = false;
    boolean isshakeon = false;

    /**
     * Binding is not offered; returning null means clients can only start the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        WriteLogToFile.write_general_log("ParentalService- on bind", ParentalService.this);
        return null;
    }

    /* Restarts the service when it is destroyed while a parental mode is active; isRunning is cleared after 3 seconds. */

    @Override
    public void onDestroy() {
        WriteLogToFile.write_general_log("ParentalService- on destroy", ParentalService.this);
        // Each teardown step has its own try block, so an exception in one does not skip the next.
        try {
            unregisterForegroundPackageScanner();

        } catch (Exception e) {
        }

        try {
            unregisterBrowserUrlChangeListener();
        } catch (Exception e) {
        }
        // The monitor process goes with this instance; the restarted service launches its own.
        if (escanProcess != null) {
            escanProcess.destroy();
            escanProcess = null;
        }


        if (mode != 0) {
            // The runnable waits on its own lock, so wait(3000) just pauses this side thread for
            // about three seconds before clearing isRunning, without holding up onDestroy.
            Runnable runnable = new Runnable() {
                public void run() {
                    synchronized (this) {
                        try {
                            wait(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    isRunning = false;
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
            // Re-sends the intent saved by the last onStart, so the restarted service gets the
            // same extras. A system restart saved none; a plain start reads the stored mode.
            startService(intent != null ? intent : new Intent(this, ParentalService.class));
        }
        super.onDestroy();
    }

    /**
     * Runs on every start request, so the receiver, monitor process, URL listener and timer are
     * each created only when their field is still null.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        WriteLogToFile.write_general_log("ParentalService- on start", ParentalService.this);
        super.onStart(intent, startId);
        this.intent = intent;
        ctx = ParentalService.this;
        browserPersonality = new BrowserPersonality(ctx);
        // Replaces the process-wide default handler on every start; CustomExceptionHandler keeps
        // repeated starts from stacking copies of itself.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        pref = getSharedPreferences("applicationPreference", Context.MODE_PRIVATE);
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(ParentalService.this);
        // Stored values come first, defaulting to running and NONE, and the extras checked next
        // override them. Example: a stored mode of WEBSITE plus an extra MODE of APPLICATION gives
        // APPLICATION.
        isRunning = defaultPref.getBoolean("parentalLockState", true);
        mode = defaultPref.getInt(MODE, NONE);
        antitheftMode = defaultPref.getBoolean("block_state", false);

        if (intent != null && intent.hasExtra(IS_RUNNING)) {
            isRunning = intent.getBooleanExtra(IS_RUNNING, true);
        }
        if (intent != null && intent.hasExtra(MODE)) {
            mode = intent.getIntExtra(MODE, BOTH);
        }
        // The service stops only when no mode is set and antitheft blocking is off. Otherwise
        // isRunning is forced true, whatever the stored lock state said.
        if (mode == NONE && !antitheftMode) {
            isRunning = false;
            if (escanProcess != null) {
                escanProcess.destroy();
                escanProcess = null;
            }
            stopSelf();
        } else {
            isRunning = true;
            if (escanProcess == null)
                try {
                    // Launches the native monitor from the app's files directory; if the launch
                    // fails, the error is only printed and the service carries on without it.
                    escanProcess = java.lang.Runtime
                            .getRuntime()
                            .exec("/data/data/com.syviNia.mdm/files/escan_mon");
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // In website modes, running browsers are stopped before the URL listener is registered
        // below; any failure is logged and ignored.
        if (mode == BOTH || mode == WEBSITE) {
            try {
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(BROWSER_PACKAGE);

                killBrowserProcess();

            } catch (Exception e) {
                WriteLogToFile.write_general_default_log("Killing browser Process Exce- " + e.getMessage(), ctx, ctx.MODE_WORLD_READABLE);
            }
        }

        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        Log.v(IS_RUNNING, String.valueOf(isRunning));
        Log.v("isThreadRunning", String.valueOf(isThreadRunning));

        if (isRunning) {
            // mPreference must be set before registerForegroundPackageScanner reads the saved
            // previous app from it; the screen receiver is registered once per instance.
            mPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            if (receiver == null) {
                receiver = new ScreenStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                ctx.registerReceiver(receiver, filter);
            }
            // WEBSITE also starts the foreground poller, so app-change events flow in every mode
            // but NONE, where the default branch removes both the poller and the listener.
            switch (mode) {
                case BOTH:
                    if (isRunning) {
                        registerBrowserUrlChangeListener();
                        registerForegroundPackageScanner();
                    } else {
                        unregisterForegroundPackageScanner();
                        unregisterBrowserUrlChangeListener();
                    }
                    break;
                case WEBSITE:
                    if (isRunning) {
                        registerBrowserUrlChangeListener();
                        registerForegroundPackageScanner();
                    } else {
                        unregisterBrowserUrlChangeListener();
                        unregisterForegroundPackageScanner();
                    }
                    break;
                case APPLICATION:
                    if (isRunning) {
                        // a listener left from an earlier website mode stops filtering
                        unregisterBrowserUrlChangeListener();
                        registerForegroundPackageScanner();
                    } else {
                        unregisterForegroundPackageScanner();
                    }
                    break;
                default:
                    unregisterForegroundPackageScanner();
                    unregisterBrowserUrlChangeListener();
                    break;
            }
        }
    }

    /**
     * Walks the running processes and kills each one whose process name the browser rules accept,
     * skipping this app's own process. Each match gets both a direct kill and a background-process
     * kill, and a null list means nothing is done.
     */
    public void killBrowserProcess() {
        final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningAppProcessInfo> runAppList = activityManager.getRunningAppProcesses();

        if (runAppList != null) {
            int listsize = runAppList.size();

            for (int i = 0; i < listsize; i++) {
                if (runAppList.get(i).pid != android.os.Process.myPid()) {
                    if (browserPersonality.isBrowserSupported(runAppList.get(i).processName)) {
                        android.os.Process.killProcess(runAppList.get(i).pid);
                        activityManager.killBackgroundProcesses(runAppList.get(i).processName);

                        Log.v("Killed Proccess Name", runAppList.get(i).processName);

                    }
                }
            }
        }
    }

    /**
     * Pauses the foreground poller when the screen turns off and restarts it when the screen turns
     * on, but only in BOTH and APPLICATION modes; in WEBSITE mode polling continues with the
     * screen off. Any exception, such as one from an intent without an action, is logged.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            {
                try {
                    if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                        if (mode == BOTH || mode == APPLICATION) {
                            unregisterForegroundPackageScanner();
                        }
                    } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                        if (mode == BOTH || mode == APPLICATION) {
                            registerForegroundPackageScanner();
                        }
                    }
                } catch (Exception e) {
                    WriteLogToFile.write_general_default_log("ScreenStateReceiver " + e.getMessage(), context, ctx.MODE_WORLD_READABLE);

                }
            }
        }
    }


    /**
     * Creates and registers the URL listener only if none exists, so repeat calls do nothing;
     * unregistering clears the field, which lets a later call create a fresh one.
     */
    public void registerBrowserUrlChangeListener() {

        if (mWebFilteringListener == null) {
            mWebFilteringListener = new UrlScanModel(getApplicationContext());
            mWebFilteringListener.register();
        }
    }

    private void unregisterBrowserUrlChangeListener() {
        if (mWebFilteringListener != null) {
            mWebFilteringListener.unregister();
            mWebFilteringListener = null;
        }
    }

    /**
     * Package last reported by the poller; a different package posts a change event and replaces
     * this value.
     */
    private String prevApp = "";
    private boolean antitheftMode = false;


    /**
     * Poll period of one second, with no delay before the first run.
     */
    private long INTERVAL = 1000l;
    // in milliseconds
    private int DELAY = 0; // in milliseconds

    private String PREF_PREV_APP_NAME = "prev_app";

    /**
     * Polls the foreground app once a second on a timer thread and posts an AppChangeEvent
     * whenever it changes. Supported browsers and settings packages are posted on every tick even
     * when unchanged, so they are rechecked while they stay in front. Below API 22 one lookup is
     * used; from 22 on, another that can return an empty string.
     */
    private void registerForegroundPackageScanner() {
        // Starts from the package stored under PREF_PREV_APP_NAME, or empty, so a first poll that
        // matches it posts nothing unless it is a browser or settings.
        prevApp = mPreference.getString(PREF_PREV_APP_NAME, "");

        if (Build.VERSION.SDK_INT < 22) {


            if (mAppScannerTimer == null) {
                mAppScannerTimer = new Timer();
                mAppScannerTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        String foregroundPackage = PackageUtils.getCurrentForegroundPackage(getApplicationContext());

                        synchronized (this) {
                            if (!foregroundPackage.equals(prevApp)) {
                                EventBus.getDefault().post(new AppChangeEvent(foregroundPackage));
                                prevApp = foregroundPackage;
                            } else {
                                if ((browserPersonality.isBrowserSupported(foregroundPackage)) || (foregroundPackage.contains("com.android.settings"))) {
                                    EventBus.getDefault().post(new AppChangeEvent(foregroundPackage));
                                }
                            }
                        }
                    }
                }, DELAY, INTERVAL);
            }
        } else {

            // The permission check is only logged; polling starts either way.
            boolean flag = PackageUtils.needPermissionForBlocking(getApplicationContext());

            Log.v("Need Permission for Blocking", "" + flag);

            if (mAppScannerTimer == null) {
                mAppScannerTimer = new Timer();
                mAppScannerTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        String foregroundPackage = PackageUtils.getProcessNew(getApplicationContext());

                        synchronized (this) {

                            // On an empty result prevApp is left alone, and the last non-empty
                            // package in Isbrowser is posted again if it is a supported browser.
                            if (!foregroundPackage.equals("")) {
                                Isbrowser = foregroundPackage;
                                if (!foregroundPackage.equals(prevApp)) {
                                    EventBus.getDefault().post(new AppChangeEvent(foregroundPackage));
                                    prevApp = foregroundPackage;

                                } else {
                                    if ((browserPersonality.isBrowserSupported(foregroundPackage)) || (foregroundPackage.contains("com.android.settings"))) {
                                        EventBus.getDefault().post(new AppChangeEvent(foregroundPackage));
                                    }
                                }

                            } else {
                                if (browserPersonality.isBrowserSupported(Isbrowser)) {
                                    EventBus.getDefault().post(new AppChangeEvent(Isbrowser));
                                }
                            }

                        }
                    }
                }, DELAY, INTERVAL);
            }

        }

        // The event listener is registered once; if one is already registered, the method returns
        // before creating another. A failed registration is logged while the timer keeps running.
        if (EventBus.getDefault().isRegistered(appChangeEventListener)) {
            return;
        }
        appChangeEventListener = new AppChangeEventListener(ParentalService.this);
        try {
            EventBus.getDefault().register(appChangeEventListener);
        } catch (Exception e) {
            Log.e("Error Service", e.getMessage());
            WriteLogToFile.write_general_default_log("Error Service" + e.getMessage(), ctx, ctx.MODE_WORLD_READABLE);
        }
    }

    /**
     * Cancels the timer and unregisters the event listener together; with no timer it does
     * nothing, so calling it twice is harmless.
     */
    private void unregisterForegroundPackageScanner() {
        if (mAppScannerTimer != null) {
            mAppScannerTimer.cancel();
            mAppScannerTimer = null;

            EventBus.getDefault().unregister(appChangeEventListener);
        }
    }

    /**
     * Only logs the two extreme trim levels; nothing is released here.
     */
    @Override
    public void onTrimMemory(int level) {

        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.v(TAG, "Memory Critical");
        }

        if (level == TRIM_MEMORY_COMPLETE) {
            Log.v(TAG, "Memory Complete");
        }
    }

    /**
     * Shows the uninstall information screen when the device-admin receiver is active and
     * KEY_CALLED_BY_ADDITIONAL is false. It then always resets that flag to false, so a set flag
     * suppresses the screen for one call only.
     */
    public void onUnInstallation() {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ParentalService.this);
        boolean isCalledByAdditional = sPref.getBoolean(commonGlobalVariables.KEY_CALLED_BY_ADDITIONAL, false);

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mComponentName = new ComponentName(this,
                DeviceAdminEscanReceiver.class);
        boolean mAdminActive = devicePolicyManager.isAdminActive(mComponentName);

        if (!isCalledByAdditional && mAdminActive) {
            Intent intent = new Intent(ParentalService.this, UninstallInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        SharedPreferences.Editor editor = sPref.edit();
        editor.putBoolean(commonGlobalVariables.KEY_CALLED_BY_ADDITIONAL, false);
        editor.commit();
    }

    /**
     * Writes each uncaught exception's message and stack trace to the general log before passing
     * it on.
     */
    private class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

        // The handler this one replaced, past any earlier start's copy; it still gets the exception.
        private final Thread.UncaughtExceptionHandler replaced = Thread.getDefaultUncaughtExceptionHandler();
        private final Thread.UncaughtExceptionHandler next = replaced instanceof CustomExceptionHandler
                ? ((CustomExceptionHandler) replaced).next : replaced;

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Builds the report as one stack frame per line after the message, logs it, then
            // hands the exception on.
            StackTraceElement[] arr = ex.getStackTrace();
            // An empty stack trace gives an empty report, so only the message line is written.
            String report = "";
            for (int i = 0; i < arr.length; i++) {
                report = report + arr[i].toString() + "\n";
            }

            WriteLogToFile.write_general_log(ex.getMessage() + "\n" + report, ParentalService.this);

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(ParentalService.this);
            // With no earlier handler, the exception goes no further than the log.
            if (next != null) {
                next.uncaughtException(thread, ex);
            }
        }
    }

}
