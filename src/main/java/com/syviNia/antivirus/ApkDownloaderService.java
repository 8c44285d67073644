/*
 * Downloads a file list from the server named in the preferences, then each file on it, and offers
 * downloaded APKs for installation through a popup activity. onStartCommand starts the list
 * download at once when a network is connected, or else waits for a connectivity broadcast. The
 * list task's onPostExecute parses the list and queues one DownloadFileFromURL per entry. Worker
 * threads pass install offers to the main-thread handler, which broadcasts them to a receiver that
 * opens the popup. Two counters kept on the main thread, tasks and pending, decide when the
 * service calls stopSelf.
 */
package com.syviNia.antivirus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.adp.work.EScanAntivirusMainActivity;
import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ApkDownloaderService extends Service

{
    /**
     * Matched in executeOnInternet both by the filter and again inside onReceive before any
     * network check.
     */
    private static final String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Replaced on every onStartCommand by the path from commonGlobalVariables; file names are
     * appended to it after a "/".
     */
    public  String apk_download_path=Environment.getExternalStorageDirectory()+"/eScan/eScan Download";
    /**
     * One action serves both ends: the handler sends it and broadcastReceiver receives it,
     * registered only while pending is above zero.
     */
    public static final String BROADCAST_ACTION="com.websmithing.broadcasttest.displayevent";
    /**
     * Overwritten in downLoadFiles with the configured server's list URL before any task runs.
     */
    private static String file_url ="http://downloads.example/mdm/dirlist.txt";
    /**
     * Index of the next arrayLinkList entry to queue; reset to 0 per start, and the list file is
     * parsed only while it is still 0.
     */
    public   int count1;

    boolean isRunning=false ;
    /**
     * Install broadcasts sent but not yet handled; the 0 to 1 step registers the receiver and the
     * 1 to 0 step unregisters it.
     */
    int pending;
    // downloads queued or running; the service stops when none is left and no install prompt waits
    int tasks;

    /**
     * Links in list order; onPostExecute walks it with count1 to queue downloads.
     */
    ArrayList<String> arrayLinkList = new ArrayList<String>();
    /**
     * Expected byte size per link, read by doInBackground to decide whether a local copy is
     * complete.
     */
    HashMap<String,Long> map=new HashMap<String, Long>();

    /**
     * Each broadcast opens one install popup carrying the file name bundle, then counts down
     * pending.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Intent ok = new Intent(context, InstallDownloadedAppPopUP.class);
            ok.putExtras(bundle);
            // NEW_TASK is needed to start an activity from a service context; MULTIPLE_TASK lets
            // each file get its own popup.
            ok.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ok.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            getApplicationContext().startActivity(ok);
            if (--pending == 0) {
                unregisterReceiver(broadcastReceiver);
                // Downloads may still be running when the last popup opens; then the final
                // onPostExecute stops the service instead.
                if (tasks == 0) stopSelf();
            }
        }
    };
    /**
     * Built during service construction on the main thread, so handleMessage runs there and
     * pending is only touched on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // The receiver is registered before sendBroadcast so it exists when the broadcast
            // arrives; only the 0 to 1 step registers.
            if (pending++ == 0) registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_ACTION));
            Bundle bundle = msg.getData();
            Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtras(bundle);
            sendBroadcast(intent);


            super.handleMessage(msg);
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Lets a new start queue the list from its first entry.
        count1=0;
        apk_download_path=commonGlobalVariables.getDirectoryPath(this)+"/eScan/eScan Download";
        // Without mounted external storage nothing is downloaded and nothing waits for a network.
        boolean check_sd_card_mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            boolean isConnected=false;
            ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which leaves
            // isConnected false.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                isConnected = activeNetwork.isConnected();
            }
            if (check_sd_card_mounted) {
                if (isConnected) {
                    try {
                        downLoadFiles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    executeOnInternet();
                }

            }
            // NOT_STICKY: if the system kills the service it is not recreated until started again.
            return Service.START_NOT_STICKY;
        }

    /**
     * Posts an ongoing notification with ticker text under id 1, so a second call replaces the
     * first.
     */
    public void createNotification(Bundle bundle) {
        final CharSequence tickerText = "Wi-Fi is not connector";
       final Notification not = new Notification(R.drawable.escan_logo, tickerText, System.currentTimeMillis());
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), InstallDownloadedAppPopUP.class);
        intent.putExtras(bundle);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, InstallDownloadedAppPopUP.class), Notification.FLAG_ONGOING_EVENT);
        not.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(1, not);
    }


    /**
     * Registers a priority-100 connectivity receiver that starts the downloads on the first change
     * that finds a connected network.
     */
    private void executeOnInternet() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(ANDROID_NET_CONN_CONNECTIVITY_CHANGE);
    filter.setPriority(100);
    final BroadcastReceiver receive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ANDROID_NET_CONN_CONNECTIVITY_CHANGE)) {
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // Logged on every connectivity change, connected or not.
                Log.v("ac","internet connection available");

                if (activeNetwork != null && activeNetwork.isConnected()) {
                    try {
                        synchronized (this) {
                            // Nothing notifies this monitor, so the wait runs the full ten seconds
                            // unless interrupted.
                            wait(10000);
                        }

                        downLoadFiles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unregistering after the first connected change keeps later changes from
                    // starting another run; disconnected changes leave it registered.
                    unregisterReceiver(this);


                    // downLoadFiles raised tasks unless it threw, so this stops the service only
                    // when nothing was queued.
                    if (tasks == 0) stopSelf();
                }
            }
        }
    };
    registerReceiver(receive, filter);
}

    public void downLoadFiles() {


       File file=new File(commonGlobalVariables.getDirectoryPath(this)+"/eScan/eScan Download/");
        // mkdir creates only the last folder, so the parent must already exist; an existing folder
        // is left alone.
        file.mkdir();
        SharedPreferences pref;
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        commonGlobalVariables.CheckServerCoonection(this);
        String mail = pref.getString("server_name", "1111");
        file_url="http://"+mail+":10443/setup/dirlist.txt";
        // Encodes spaces in the host name as %20 so the URL can be opened.
        file_url = file_url.replaceAll(" ","%20");
        // Counted before execute so the task counts as running until its onPostExecute decrements.
        tasks++;
        new DownloadFileFromURL().execute(file_url);
    }


    @Override
    public IBinder onBind( Intent intent ) {
        return null ;
    }

    /**
     * Returns -1 when the downloaded APK's version is newer than this app's version_number
     * resource, 1 when older, and 0 when equal, missing or named like dirlist.txt.
     */
    public int compare(String apkname){
        String APKFilePath = apk_download_path+"/"+apkname;
        int k=0;
        File f1 = new File(APKFilePath);
        PackageInfo pi;
        // matches() takes a regex, so each dot in the pattern matches any character.
        if(f1.exists() && !apkname.matches("dirlist.txt"))
        {


            try {
                PackageManager pm = getPackageManager();
                // A null result for an unparsable file makes the next line throw
                // NullPointerException, which this catch does not handle; doInBackground's catch
                // logs it.
                pi = pm.getPackageArchiveInfo(APKFilePath, 0);

                // Pointing both source paths at the archive lets loadLabel and loadDescription
                // read resources from the uninstalled APK.
                pi.applicationInfo.sourceDir = APKFilePath;
                pi.applicationInfo.publicSourceDir = APKFilePath;
                String s = (String) pi.applicationInfo.loadLabel(pm);
                // The archive's description string serves as its version name.
                String apk_sdk_version = (String) pi.applicationInfo.loadDescription(pm);

                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                String CurrentVersion= getResources().getString(R.string.version_number);

               // Example: current "7.0.1" against APK "7.0.2" gives -1, the case that offers
               // installation.
               k= compareVersionNames (CurrentVersion, apk_sdk_version);
                if (k==-1){
                    String s1="Latest Apk Version == "+apk_sdk_version;
                }
                else if(k==1){
                    String s1="Latest Apk Version == "+CurrentVersion;
                }

            } catch (PackageManager.NameNotFoundException e) {
                Log.e("TAG","Package name not found", e);

            }
        }
        return k;

    }

    /**
     * Hands an existing downloaded APK to the system installer as a file URI in a new task; a
     * missing file does nothing.
     */
    public void install(String apkname)throws IOException, InterruptedException {
        String filename=apk_download_path+"/"+apkname;
        File file = new File(filename);
        if(file.exists()){
            Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apk_download_path+"/"+apkname)),"application/vnd.android.package-archive").setAction(Intent.ACTION_INSTALL_PACKAGE);
        intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, getApplicationInfo().packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity( intent );}}

   /**
    * Compares dot-separated numeric parts pairwise; the first unequal pair decides, e.g. "1.2.10"
    * vs "1.2.9" gives 1 because 10 > 9.
    */
   public int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;

        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");

        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);

        // Only the shorter length is compared, so "1.2" and "1.2.1" give 0.
        for (int i = 0; i < maxIndex; i ++) {
            // A non-numeric part throws NumberFormatException to the caller.
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);

            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }

        return res;
    }

    /**
     * Fills arrayLinkList and map from the list file as whitespace-separated link and size pairs,
     * e.g. "a.apk 1024" maps a.apk to 1024.
     */
    public  void TXT_Reading(String apk_Path) throws IOException {
        File file = new File(apk_Path);
        if (!file.exists()) {
            // A missing file leaves both collections as they were.
            WriteLogToFile.writeCommunicationLog(" in TXT_Reaqding "+apk_Path, this);
            return;
        }

        BufferedReader br = null;
        try {
            arrayLinkList.clear();
            // Clearing first means a re-read replaces, not appends, the entries.
            map.clear();

            FileInputStream fstream = new FileInputStream(apk_Path);
            br = new BufferedReader(new InputStreamReader(fstream));
            String str = br.readLine();
            for (; str != null; str = br.readLine()) {
                // each entry is a download link followed by its size in bytes
                StringTokenizer st = new StringTokenizer (str);
                while (st.hasMoreElements()) {
                     String link=st.nextElement().toString().replaceAll(" ","%20");
                    long size = Long.parseLong( st.nextElement().toString());
                    // A link listed twice keeps its last size in the map but appears twice in the
                    // list, so it is queued twice.
                    map.put(link,size);
                    arrayLinkList.add(link);
                } }
        } catch (FileNotFoundException | NoSuchElementException | NumberFormatException e) {
            // a line without a numeric size ends the list; the entries before it stay
            e.printStackTrace();


        } finally {
            // Closed in finally so the reader is released on the parse errors caught above too.
            if (br != null) br.close();
        }


    }
    /**
     * Opens the popup activity in a new task with ACTION_CALL as its action.
     */
    public void callInten(Bundle bundle)
    {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setClass(this, InstallDownloadedAppPopUP.class);
        startActivity(callIntent);
    }
    /**
     * One task per URL: doInBackground downloads on a worker thread, onPostExecute runs on the
     * main thread and may queue more tasks.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        Handler handlernew = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                synchronized (this) {
                    try {
                        wait(10000);

                        Intent ok = new Intent(getApplicationContext(), EScanAntivirusMainActivity.class);
                        ok.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(ok);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };


        @Override
        protected void onPreExecute() {
            super.onPreExecute();



        }



        @Override
        protected String doInBackground(String... f_url) {

            int count;
            try {
                // The file name is the text after the last '/', e.g. ".../setup/app.apk" gives
                // "app.apk".
                String fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());

                long Server_file_Size;
                WriteLogToFile.writeCommunicationLog(" apk download path "+f_url[0], ApkDownloaderService.this);

                URL url = null;
                // For the list file the expected size comes from the server's Content-Length; for
                // other files from the parsed map.
                if(fileName.endsWith(".txt")){
                    url = new URL(f_url[0]);
                    isRunning= true;
                    URLConnection conection = url.openConnection();
                    String tag="tag";
                    Log.v(tag,tag);
                    conection.connect();
                    Log.v(tag,tag);
                    // getContentLength is -1 when unknown, which never equals a local length, so
                    // the list is then always downloaded again.
                    Server_file_Size=conection.getContentLength();

                }

                else{
                    // A link missing from the map unboxes null and throws NullPointerException,
                    // caught below.
                    Server_file_Size = map.get(f_url[0]);
                }
                File file_length = new File(apk_download_path+"/"+fileName);
                // length() is 0 for a missing file, so a listed non-zero size forces a download.
                long Sdcard_file_Size=file_length.length();
                // Equal sizes count as already downloaded and skip the transfer.
                if(Server_file_Size!=Sdcard_file_Size)
                {WriteLogToFile.writeCommunicationLog(" apk download start "+f_url[0],ApkDownloaderService.this);
                // For a .txt name url was already set above.
                if(fileName.endsWith(".apk")){
                    url = new URL(f_url[0]);
                    isRunning= true;
                    URLConnection conection = url.openConnection();

                    conection.connect();}

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),8192);

                // Output stream
                OutputStream output = new FileOutputStream(apk_download_path + "/"+ fileName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
                if(fileName.endsWith(".apk"))
                {
                    // APKs whose name contains "emss" are offered only when newer than this app;
                    // any other APK is always offered after download.
                    if (fileName.contains("emss")) {
                        int k=compare(fileName);

                        if (k==-1){
                            Bundle bundle = new Bundle();
                            bundle.putString("file_name", fileName);
                            Message msg = new Message();
                            msg.setData(bundle);
                            // Sent to the main-thread handler, which owns pending and the
                            // receiver.
                            handler.sendMessage(msg);} }
                    else {Bundle bundle = new Bundle();
                        bundle.putString("file_name", fileName);
                        Message msg = new Message();
                        msg.setData(bundle);
                        handler.sendMessage(msg);}
                }return null;

            }
                else if(fileName.endsWith(".apk")){
                    if(fileName.contains("emss")) {  int k=compare(fileName);

                        if (k==-1){
                            Bundle bundle = new Bundle();
                            bundle.putString("file_name", fileName);
                            Message msg = new Message();
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }                    }

                }
            }

            catch (Exception e) {
                // Any failure ends only this task; onPostExecute still runs, so the remaining
                // entries are queued and tasks still drops.
                isRunning= false;
                WriteLogToFile.writeCommunicationLog(" Apk download in Exception "+f_url[0]+" -- "+e.getMessage(), ApkDownloaderService.this);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * Reads the downloaded file list and starts a download for each entry not yet handled
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // If the list download failed, whatever dirlist.txt is already on disk is read.
            try {

                WriteLogToFile.writeCommunicationLog(" apk text file reading start dirlist.txt", ApkDownloaderService.this);
                // Only the list's own task reads it, before any entry is queued. A re-read would
                // clear the map while the next queued task looks up its size on its worker thread.
                if (count1 == 0) TXT_Reading(apk_download_path+"/dirlist.txt");
                final String tag="Ta";
                Log.v(tag,"t");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Later tasks find count1 equal to the list size and queue nothing. Example: three
            // entries move tasks from 1 to 4, then this task's decrement leaves 3.
            while(arrayLinkList.size() > count1){
                new DownloadFileFromURL().execute(arrayLinkList.get(count1));
                count1++;
                tasks++;
            }
            // The last finished task reaching zero stops the service unless install popups are
            // still pending.
            if (--tasks == 0 && pending == 0) stopSelf();





        }





}
}
