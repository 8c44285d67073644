/*
 * Drains queued event messages from the local database into a text file, zips that file and
 * uploads the archive to the server named in settings by an HTTP multipart POST. execute runs the
 * whole sequence on a background thread and locks on the class, so only one sequence runs at a
 * time across instances. The files on disk carry state between runs: a zip that is still present
 * means an earlier upload did not get a 200 reply, and it is resent before any new events are
 * drained. After a 200 reply the zip is deleted and the text file is renamed to a .old copy, so
 * the next batch starts a fresh text file.
 */
package com.syviNia.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CommunicateWithLocalServerCloud {
    private String zipFileName;
    private String directoryPath;
    private String eventZipPath;
    private String eventTextFilePath;
    /**
     * Holds the text batch from the last upload that got a 200 reply; each later success replaces
     * it.
     */
    private String eventTextOldFilePath;
    private String deviceId;
    private String imei;
    private String macId;
    private String serverPortName;
    private String companyId;
    /**
     * Used for preferences, database access and the communication log.
     */
    Context context;

    /**
     * Works out every path and identity value once. For example, a directory "/d" gives the text
     * file "/d/LiveEvents.old.txt", the backup "/d/LiveEvents.old.txt.old" and the zip
     * "/d/escan_server_<deviceId>.zip".
     */
    public CommunicateWithLocalServerCloud(Context context) {
        this.context = context;
        directoryPath = commonGlobalVariables.getDirectoryPath(this.context);
        eventTextFilePath = directoryPath + "/LiveEvents.old.txt";
        eventTextOldFilePath = eventTextFilePath + ".old";
        deviceId = getDeviceId();
        // The zip name depends on the device id, so with no stored mobile number the archive is
        // named "escan_server_1111.zip".
        zipFileName = "escan_server_" + deviceId;
        eventZipPath = directoryPath + "/" + zipFileName + ".zip";
        imei = GeneralFunctions.getIMEI(context);
        macId = GeneralFunctions.getMacId(context);
        serverPortName = CheckLocalConnection.getServerNamePortName(context);
        companyId = getCompanyId();
    }

    /*Taking LiveEvents.old.txt file and save as .zip file to send it to cloud server*/
    public void textToZip(File inEventTextFile) {
        // A missing input file leaves things as they are, and no zip is produced.
        if(inEventTextFile.exists()) {
            File eventZipFile = new File(eventZipPath);
            // Opening a FileOutputStream on the zip path overwrites any archive already there. The
            // archive gets a single entry named after the text file.
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(eventZipFile));
                 FileInputStream fis = new FileInputStream(inEventTextFile)) {
                ZipEntry ze = new ZipEntry(inEventTextFile.getName());
                zos.putNextEntry(ze);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
                zos.flush();
                zos.closeEntry();
                zos.close();
                WriteLogToFile.writeCommunicationLog(inEventTextFile.getName() + " Generated", context);
            }
            catch(Exception e) {
                WriteLogToFile.writeCommunicationLog(inEventTextFile.getName() + "Exception when creating file", context);
                e.printStackTrace();
                // The partial zip is removed so that execute does not later resend a broken
                // archive as if it were a pending upload.
                eventZipFile.delete();
            }
        }
    }

    public void tableToTextEvents() {
        Database execDBEventTable = new Database(context);
        execDBEventTable.open();
        // When the event table is empty, no file is touched and only the database is opened and
        // closed.
        if(execDBEventTable.isEntryinEventTable()) {
            // Write all queued events to the text file and remove them from the table
            Cursor eventTableCursor = execDBEventTable.queueAll();
            File eventTextFile = null;
            try {
                eventTextFile = new File(eventTextFilePath);
                if (!eventTextFile.exists()) {
                    File directoryFile = new File(directoryPath);
                    // mkdirs returns false when the directory already exists, and then
                    // createNewFile is skipped. The FileWriter below creates the file itself when
                    // it opens it in append mode.
                    if (directoryFile.mkdirs()) {
                        eventTextFile.createNewFile();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Append mode adds new events after any lines still in the file from earlier drains
            // that were not yet renamed away after a successful upload.
            try (FileWriter fileWriter = new FileWriter(eventTextFile, true)) {
                try (BufferedWriter bw = new BufferedWriter(fileWriter)) {
                    try (PrintWriter out = new PrintWriter(bw)) {
                        boolean nextEventRecord = eventTableCursor.moveToFirst();
                        while (nextEventRecord) {
                            String event_message = eventTableCursor.getString(eventTableCursor.getColumnIndex("key_event"));
                            out.println(event_message);
                            // Each row is removed from the table once its line has been written,
                            // so the same event is not drained into the file a second time.
                            if(execDBEventTable.checkEvent(event_message)) {
                                execDBEventTable.deleteEvent(event_message);
                            }
                            nextEventRecord = eventTableCursor.moveToNext();
                        }
                        try {
                            out.flush();
                            out.close();
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            try {
                                bw.flush();
                                bw.close();
                            }
                            catch (IOException ioe) {
                                ioe.printStackTrace();
                                try {
                                    fileWriter.flush();
                                    fileWriter.close();
                                }
                                catch (IOException ex1) {
                                    ex1.printStackTrace();
                                }
                            }
                        }
                        if(eventTextFile.exists()) {
                            WriteLogToFile.writeCommunicationLog(eventTextFile.getName() + " created", context);
                        }
                    }
                }
            }
            catch(IOException ioe) {
                WriteLogToFile.writeCommunicationLog(eventTextFile.getName() + " creation failed" + ioe.getMessage(), context);
                ioe.printStackTrace();
            }
            catch(Exception ex) {
                WriteLogToFile.writeCommunicationLog(eventTextFile.getName() + " creation failed" + ex.getMessage(), context);
                ex.printStackTrace();
            }
            // The cursor is closed only on this path, because it is opened only when the table has
            // entries.
            eventTableCursor.close();
        }
        execDBEventTable.close();
    }

    private void sendEvents() {
        final String BOUNDARY = "mwdataseparator";
        File zipFile = new File(eventZipPath);
        DefaultHttpClient client = null;
        try {
            /* Connection and timeout parameters */
            HttpParams httpParameters = new BasicHttpParams();
            // The 10000 ms limit applies to establishing the connection only. No socket read
            // timeout is set.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            client = new DefaultHttpClient(httpParameters);
            // The file name, device id and company id go into the query string so the server can
            // tell which device the upload belongs to.
            HttpPost httpPost = new HttpPost("http://" + serverPortName + "/MDMGetFiles?FileName=" + zipFile.getName() + "&CompName=" + deviceId + "&CompanyId=" + companyId);

            /* Unique header to identify the request */
            String userAgent = deviceId + "|" + imei + "|" + macId + "|" + companyId;
            httpPost.setHeader("Content-type", "multipart/form-data");
            httpPost.setHeader("User-Agent", userAgent);
            WriteLogToFile.writeCommunicationLog("User Agent " + userAgent, context);

            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setBoundary(BOUNDARY);
            try
            {
                FileBody fileBody = new FileBody(zipFile);
                // The multipart part is named after the zip file. If building the FileBody throws,
                // the request is still sent without the part.
                multipartEntityBuilder.addPart(zipFile.getName(), fileBody);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            HttpEntity httpEntity = multipartEntityBuilder.build();
            httpPost.setEntity(httpEntity);
            HttpResponse response = client.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            String statusReason = response.getStatusLine().getReasonPhrase();
            WriteLogToFile.writeCommunicationLog("Response from sendEvents in CommunicateWithLocalServerCloud" + statusReason + statusCode, context);
            // Any status other than 200 leaves the zip in place, so the next execute resends it
            // instead of draining new events.
            if(statusCode == 200) {
                zipFile.delete();
                File eventTextFile = new File(eventTextFilePath);
                File eventTextOldFile = new File(eventTextOldFilePath);
                // The old backup is deleted first, so the rename below does not run into an
                // existing target file.
                if(eventTextOldFile.exists()) {
                    eventTextOldFile.delete();
                }
                if(eventTextFile.renameTo(eventTextOldFile)) {
                    eventTextFile.delete();
                }
            }
        }
        catch (IOException e)
        {
            WriteLogToFile.writeCommunicationLog("Exception -> " + e.getMessage(), context);
            e.printStackTrace();
        }
        catch(Exception e) {
            WriteLogToFile.writeCommunicationLog("Exception -> " + e.getMessage(), context);
            e.printStackTrace();
        }
        finally {
            if (client != null) {
                // Shutting down the connection manager releases the client's connections after
                // each attempt, whether it succeeded or failed.
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Starts a new thread on every call. Overlapping calls wait on the class lock and run one
     * after another.
     */
    public void execute() {
        Thread sendEventFile = new Thread() {
            @Override
            public void run() {
                synchronized(CommunicateWithLocalServerCloud.class) {
                    File eventZipFile = new File(eventZipPath);
                    File eventTextFile = new File(eventTextFilePath);
                    // A pending zip is sent on its own. Events queued since then stay in the table
                    // until a later run.
                    if(eventZipFile.exists()) {
                        sendEvents();
                    }
                    else {
                        tableToTextEvents();
                        if(eventTextFile.exists())
                        {
                            textToZip(eventTextFile);
                            // This check is needed because textToZip deletes the zip when zipping
                            // fails.
                            if(eventZipFile.exists()) {
                                sendEvents();
                            }
                        }
                    }
                }
            }
        };
        sendEventFile.start();
    }

    public String getDeviceId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "1111" when no mobile number has been stored. This value names the zip and
        // is sent as CompName.
        String compName = prefs.getString("user_mobile_number", "1111");
        return compName;
    }

    public String getCompanyId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to an empty string, which is then sent as an empty CompanyId and as an empty
        // last field of the User-Agent.
        String companyId = prefs.getString("user_company_id", "");
        return companyId;
    }
}
