/*
 * Downloads a list of APKs from the management server on a background thread and offers each one
 * for installation. run checks that external storage is mounted and a network is connected, then
 * downLoadFiles reads the list file into arrayLinkList and map and, for each entry, runs a
 * DownloadApkFromURL task and blocks until it finishes. The task skips the transfer when the local
 * file already has the server's content length, otherwise streams it into apk_download_path, then
 * calls compare, which calls install when the package is absent or its installed version name
 * differs. A cancel flag in the default SharedPreferences, written by intruptThread, is polled
 * between files and between chunks.
 */
package com.syviNia.additional;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syviNia.adp.work.R;
import com.syviNia.antivirus.InstallDownloadedAppPopUP;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.communication.GeneralFunctions;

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
import java.util.concurrent.ExecutionException;

public class AppStoreThread extends Thread
{
	 private static final String ANDROID_NET_CONN_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	 /**
	  * Preference key written false just before the download loop and true only after the loop
	  * runs to its end without a cancel or an interrupt.
	  */
	 public static final String IS_DOWNLOAD_COMPLETE = "is_download_complete";
	 /**
	  * Preference key polled by downLoadFiles and by each download task; once true, no further
	  * file is started and a transfer in progress stops at its next chunk. This class only ever
	  * writes true to it.
	  */
	 public static final String IS_DOWBNLOAD_CANCEL = "is_dowbnload_cancel";
	 Context mcontext;
	 String apkName;
	 /**
	  * Index of the next entry in arrayLinkList; reset to 0 by run and advanced once per entry
	  * whether its download succeeded or failed.
	  */
	 public int count1;
	 /**
	  * Default built from external storage; the constructor replaces it with the directory from
	  * commonGlobalVariables.getDirectoryPath.
	  */
	 public String apk_download_path = Environment.getExternalStorageDirectory()+ "/eScan/eScan Download";
	 boolean isRunning = false;
	 String apkTxtPath;
	 /**
	  * Download names in file order, as read by TXT_Reading.
	  */
	 ArrayList<String> arrayLinkList = new ArrayList<String>();
	 /**
	  * Maps each name to the version string from the list file; compare uses it as the expected
	  * version.
	  */
	 HashMap<String, String> map = new HashMap<String, String>();
	 /**
	  * Task for the file currently being downloaded; replaced for each entry.
	  */
	 public DownloadApkFromURL downloadapkfromurl;
	 SharedPreferences pref ;
	 public AppStoreThread(Context context,String apkTxtPath)
	 {
		 this.mcontext=context;
		 this.apkTxtPath=apkTxtPath;
		 this.apk_download_path = commonGlobalVariables.getDirectoryPath(mcontext) + "/eScan/eScan Download";
	 }
	 
	/**
	 * Requests cancellation by persisting the cancel flag rather than interrupting the thread; the
	 * running loop sees it at its next check. commit writes synchronously, so the flag is stored
	 * before this returns.
	 */
	public void intruptThread()
	 {
		 SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
		 SharedPreferences.Editor editor = pref.edit();
		 editor.putBoolean(AppStoreThread.IS_DOWBNLOAD_CANCEL, true);
		 editor.commit();
		
	 }
	@Override
	    public void run()
	    {
			 WriteLogToFile.writeCommunicationLog("In appstore thread run method",mcontext );
			 count1 = 0;
			 boolean isConnected = false;
			 // Files are written to external storage, so nothing is attempted unless it is mounted
			 // and the active network reports connected; otherwise run returns without logging a
			 // reason.
			 Boolean check_sd_card_mounted = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		     ConnectivityManager cm = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
	         NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		     // getActiveNetworkInfo returns null when no network is active, which leaves
		     // isConnected false.
		     if (activeNetwork != null)
		         isConnected = activeNetwork.isConnected();
			if (check_sd_card_mounted==true && isConnected==true)
			{
				// Any exception escaping the download loop is logged here and the thread then ends
				// normally.
				try	
				{
					downLoadFiles();	
				} 
				catch (Exception e1)
				{
					e1.printStackTrace();
					WriteLogToFile.writeCommunicationLog(""+e1.getMessage(), mcontext);
				}	
			}
	    }
	 //=====================================================
	 //DownloadFiles function download updated apk from server
	 //=====================================================
	 public void downLoadFiles()
	 {
		 WriteLogToFile.writeCommunicationLog("In  DownloadFiles ", mcontext);
		 SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
		  commonGlobalVariables.CheckServerCoonection(mcontext);
		  String server = pref.getString("server_name", "123456789");
		  // get the apk url path 
			String path = null;	
			// Cloud setups fetch from a per-company path under /pub/, others from /app/; each list
			// entry is appended directly to this base, which is why it ends with a slash.
			if(commonGlobalVariables.isCloud(mcontext))
			{
				  path = "http://" + server + ":10443/pub/"+ GeneralFunctions.getCompanyId(mcontext)+"/eScan/App/"; 
			}
			else
			{
				path = "http://" + server + ":10443/app/"; 
			}	
			File apk_save_path=new File(commonGlobalVariables.getDirectoryPath(mcontext)+"/eScan/eScan Download/");
			apk_save_path.mkdir();
			// A missing list file is caught inside TXT_Reading and leaves the list empty, so the
			// loop is skipped and the completion flag becomes true; other read errors land here
			// and return before the flag is touched.
			try 
			{
				// fill arrayLinkList with the apk names listed in the apk txt file
				TXT_Reading(apkTxtPath);
			} 
			catch (IOException e) 
			{
				WriteLogToFile.writeCommunicationLog("In  Download files Exception " + e.getMessage(), mcontext);
				e.printStackTrace();	
				return;
			}
			// full download complete flag set to false
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(IS_DOWNLOAD_COMPLETE,false);
			editor.commit();
			// Downloads are strictly sequential because get() blocks this thread until the task's
			// background work returns. Example: with three entries count1 goes 0, 1, 2 and the
			// loop exits when it reaches 3.
			while(arrayLinkList.size()>count1 )
			{
				WriteLogToFile.writeCommunicationLog("In  DownloadFiles "+arrayLinkList.get(count1), mcontext);
				try 
				{
					// interrupted() is static, so this tests and clears the current thread's
					// interrupt status; an interrupt ends the loop without setting the completion
					// flag.
					if(this.interrupted()){
						return ;
					}
					if (pref.getBoolean(IS_DOWBNLOAD_CANCEL, false)) 
					{
						WriteLogToFile.writeCommunicationLog(" cancel calling donloading ", mcontext);
						return;
					}
					// call a download background process for the apk and wait for it
					downloadapkfromurl = new DownloadApkFromURL();
					downloadapkfromurl.execute(path + arrayLinkList.get(count1)).get();
				} 
				catch (InterruptedException e1) 
				{
					e1.printStackTrace();
					WriteLogToFile.writeCommunicationLog(""+e1.getMessage(), mcontext);
					// Restores the interrupt status that the exception consumed, so it stays
					// visible after this method returns.
					Thread.currentThread().interrupt();
					return;
				} 
				catch (ExecutionException e1) 
				{
					e1.printStackTrace();
					WriteLogToFile.writeCommunicationLog(""+e1.getMessage(), mcontext);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					WriteLogToFile.writeCommunicationLog("exception "+e.getMessage(), mcontext);
				}
				count1++;				
			}
			//============================================
			//full download complete flag set to true
			editor.putBoolean(IS_DOWNLOAD_COMPLETE,true);
			editor.commit();	
	 }
		/**
		 * Background Async Task to download file
		 * */
		class DownloadApkFromURL extends AsyncTask<String, String, String> 
		{
		    @Override
		    protected void onPreExecute() 
		    {
		        super.onPreExecute();
		    }
		    
		    /**
		     * Downloading file in background thread
		     * */
		    @Override
		    protected String doInBackground(String... f_url) 
		    {
		    	try
		    	{	
		    		// The file name is the text after the last slash, e.g. .../app/Main.apk gives
		    		// Main.apk. It is stored in the outer apkName field and also serves as the map
		    		// key and the local file name.
		    		apkName=f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());
		    		
		    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mcontext);
		      		WriteLogToFile.writeCommunicationLog(" apk download from backgroud path ->" + f_url[0], mcontext);
		      		// First of three cancel checks: before connecting, before streaming, and
		      		// before writing each chunk.
		      		if (pref.getBoolean(IS_DOWBNLOAD_CANCEL, false)) 
		    		{
		    			WriteLogToFile.writeCommunicationLog(" cancel donloading 1 "+f_url[0], mcontext);
		    			return null;
		    		}
		    long 	Server_file_Size = 0;
			    URL url = new URL(f_url[0]);
			    URLConnection conection = url.openConnection();			 
		          // Set connection timeout to 10 sec.
		          conection.setConnectTimeout(10000); 
		          // The read timeout reuses the connect timeout, so both are 10 seconds.
		          conection.setReadTimeout(conection.getConnectTimeout());
		          // Avoid zipping of data in  case server supports.
		          conection.setRequestProperty("Accept-Encoding", "identity");
		          conection.connect();
		          // getting file length
		          Server_file_Size = conection.getContentLength();
		          // Expected version from the list file; null if this name is not in the map.
		          String version=map.get(apkName);
		          // File.length() is 0 when the file does not exist. getContentLength returns -1
		          // when the server sends no length, which can never equal a file length, so an
		          // unknown length always triggers a fresh download.
		          long Sdcard_file_Size = new File(apk_download_path + "/" + apkName).length();
		    	  // Equal sizes are taken as an already complete download: the transfer is skipped
		    	  // but the install check still runs. Example: a server length of 67163 and a
		    	  // local file of 67163 bytes goes straight to compare.
		    	  if(Server_file_Size ==Sdcard_file_Size)
		    	  {
		    		  WriteLogToFile.writeCommunicationLog("file is alredy downloaded", mcontext);
		    		  compare(apkName, version);
		    	  }
		    	  else
		    	  {
		    		  try 
		    		  {
				    		Events download_start = new Events(mcontext);
				    		// A start event is reported for each transfer that reaches this point.
				    		download_start.eventApkDownloadStart(apkName);
				    		if (pref.getBoolean(IS_DOWBNLOAD_CANCEL, false)) 
				    		{
				    			WriteLogToFile.writeCommunicationLog(" cancel donloading 2 "+f_url[0], mcontext);
				    			return null;
				    		}
				    		Log.v("apk download start", f_url[0]);
				    	    WriteLogToFile.writeCommunicationLog(" apk download start "+f_url[0], mcontext);
				    	    InputStream input = conection.getInputStream();
				    	    OutputStream output = null;
				    	    try
				    	    {
				    	    output = new FileOutputStream(apk_download_path+ "/" + apkName);
				    		// Copies in 1 KB chunks. A cancel returns early and leaves a partial
				    		// file, which the finally block still closes; its size then differs
				    		// from the server's, so a later run downloads it again.
				    		byte data[] = new byte[1024];
				    		long total = 0;
				    		int count;
				    		while ((count = input.read(data)) != -1) 
				    		{ 
				    			if (pref.getBoolean(IS_DOWBNLOAD_CANCEL, false)) 
				    			{
				    				WriteLogToFile.writeCommunicationLog(" cancel downloading 3 "+f_url[0], mcontext);
				    				return null;
				    			}
				    			total += count;
				    			output.write(data, 0, count);				
				    		}
				    		output.flush();
				    	    }
				    	    finally
				    	    {
				    	    	// The nested finally closes the input even if closing the output
				    	    	// throws.
				    	    	try
				    	    	{
				    	    		if (output != null)
				    	    			output.close();
				    	    	}
				    	    	finally
				    	    	{
				    	    		input.close();
				    	    	}
				    	    }
					  		// The complete event is sent only after every chunk was written and
					  		// both streams closed without error.
					  		Events apk_downloaded = new Events(mcontext);
					  		apk_downloaded.eventApkDownloadComplete(apkName);			   
		    		  }
		  		  	  catch (Exception e)
		  		  	  {
		  		  		  // Any failure during the transfer reports a failed event and returns
		  		  		  // before compare, so a file whose transfer failed is not offered for
		  		  		  // install in this run.
		  		  		  e.printStackTrace();
		  		  		  Events download_start = new Events(mcontext);
		  		  		  download_start.eventApkDownloadFailed(apkName);
		  		  		  return null;
		  		  	  }	
		    		  	// Reached only after a successful transfer.
		    		  	compare(apkName, version);
	            	}
		    	}
		    	catch (Exception e)
				{
		    			    		
		    		// Errors outside the transfer, such as a malformed URL, a connect timeout or a
		    		// failure inside compare, are logged here, and the task still returns null.
		    		WriteLogToFile.writeCommunicationLog(" Apk download in Exception file "+f_url[0]+", Exception - "+e.getMessage(), mcontext);
		    	
				}
		      	return null;
		    }

		    @Override
		    protected void onProgressUpdate(String... progress) 
		    {
		    }

		    /**
		     * After completing background task
		     * **/
		    @Override
		    protected void onPostExecute(String file_url) 
		    {
		    }
		}
		/**
		 * Returns the installed package's versionName, except that for one specific package name
		 * the version comes from this app's version_number string resource instead.
		 */
		public String getVersionofInstalledapplication(String packagName)
		{
			PackageInfo manager = null;
			try 
			{
				manager = mcontext.getPackageManager().getPackageInfo(packagName, 0);
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
			String version = manager.versionName;
			if(packagName.equalsIgnoreCase("com.syviNia.mdm"))
			{
				version = mcontext.getResources().getString(R.string.version_number);
			}
			return version;
		}
		/**
		 * Reads the package name from the manifest of the downloaded archive at
		 * apk_download_path/apkname, so the file must be a parseable APK.
		 */
		public String getPackageName(String apkname)
		{
			String path = apk_download_path + "/" + apkname;
			PackageManager pm = mcontext.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
			return packageInfo.packageName;
		}
		/**
		 * NameNotFoundException is the only not-installed signal; any successful lookup counts as
		 * installed.
		 */
		public boolean isPackageInstalledONdevice(String packageName)
		{
			PackageManager pm = mcontext.getPackageManager();
	        boolean app_installed = false;
	        try
	        {
	            pm.getPackageInfo(packageName,PackageManager.GET_META_DATA);
	            app_installed = true;
	        }
	        catch (PackageManager.NameNotFoundException e)
	        {
	            app_installed = false;
	        }
	        return app_installed;
		}
		/**
		 * Offers install when the package is absent, or when it is installed and
		 * compareVersionNames reports a difference; a matching version name leads to no action.
		 */
		public void compare(String apkname, String version)
		{
			String packageName = getPackageName(apkname);
			boolean isPresentOnDevice = isPackageInstalledONdevice(packageName);
			WriteLogToFile.writeCommunicationLog("In  compare "+apkname, mcontext);
			if (isPresentOnDevice == true)
			{
				WriteLogToFile.writeCommunicationLog("In  compare PresentOnDevice "+packageName, mcontext);
			String versionInstalled = getVersionofInstalledapplication(packageName);
			// -1 means only that the names differ, not that the installed one is older: installed
			// 1.0.3 against listed 1.0.2 still offers an install, and a null listed version also
			// gives -1.
			int value = compareVersionNames(versionInstalled, version);
			if (value == -1)
			{
				try 
		  		{
			  		install(apkname);
		  		}
		  		catch (IOException e) 
		  		{	
					e.printStackTrace();
					WriteLogToFile.writeCommunicationLog(""+e.getMessage(), mcontext);
				} catch (InterruptedException e) {
					e.printStackTrace();
					WriteLogToFile.writeCommunicationLog(""+e.getMessage(), mcontext);
				}
			}			
		}
			
		else
		{
			WriteLogToFile.writeCommunicationLog("In  compare not PresentOnDevice "+packageName, mcontext);
			try 
	  		{
		  		install(apkname);
	  		}
	  		catch (IOException e) 
	  		{
				e.printStackTrace();
				WriteLogToFile.writeCommunicationLog(""+e.getMessage(), mcontext);
			} catch (InterruptedException e) {
				e.printStackTrace();
				WriteLogToFile.writeCommunicationLog(""+e.getMessage(), mcontext);
			}
		}
	}
		/**
		 * Shows InstallDownloadedAppPopUP at most once per APK name: a per-name flag in the
		 * dnldPref preferences defaults to true and is written false after the first launch, so
		 * later calls for that name stay silent until the key is removed or reset.
		 */
		public void install(String apkname) throws IOException, InterruptedException
		{
			pref =  mcontext.getSharedPreferences("dnldPref", Context.MODE_PRIVATE);
			WriteLogToFile.writeCommunicationLog("In  install  "+apkname, mcontext);
			
			Bundle bundle = new Bundle();
			bundle.putString("file_name", apkname);
			
			Intent mintent = new Intent(mcontext,InstallDownloadedAppPopUP.class);
			mintent.putExtras(bundle);
			// NEW_TASK allows starting an activity from a context that may not be an Activity;
			// MULTIPLE_TASK lets another popup open alongside an existing one.
			mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mintent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			
			Boolean flag  = pref.getBoolean(apkname, true);
			//flag is true if this is the first time for apk downloading or after deleting otherwise its false
			//to avoid Dialog box showing again after opening it once if the user chooses not to open immediately
			if (flag)
			{
				mcontext.startActivity(mintent);
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean(apkname, false);
				edit.commit();
			}
		}
		
		
		
		/**
		 * Only tests equality, ignoring case: 0 when the names match, -1 otherwise; no result of 1
		 * exists and no ordering is computed.
		 */
		public int compareVersionNames(String oldVersionName, String newVersionName)
		{
			WriteLogToFile.writeCommunicationLog("Old version - "+oldVersionName+" New Version - "+newVersionName, mcontext);
			int res = 0;
			if(!oldVersionName.equalsIgnoreCase(newVersionName))
			{
				res=-1;
			}
			return res;
		}
		
		 // reads the apk list txt file into arrayLinkList and map
			public void TXT_Reading(String apk_Path) throws IOException
			{
				try
				{
					// Clearing first makes each call replace the previous list rather than append
					// to it.
					arrayLinkList.clear();
					map.clear();
				    FileInputStream fstream = new FileInputStream(apk_Path);  
			  		BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			  		String strLine=br.readLine();
			  		while (strLine!=null)
			  		{
			  		  // this string consists of apk file name, apk file size and apk version
			  		    /*
			  		     * Main.apk 67163 1.0.2
			  		     * 
			  		     * */
			  			if(!strLine.equals(""))
			  			{
			  			WriteLogToFile.writeCommunicationLog("In  txt read  "+strLine, mcontext);
			  			}
			  		  // Tokens are taken three at a time (name, size, version), so a line with six
			  		  // tokens yields two entries. The size must parse as a long but is otherwise
			  		  // discarded; e.g. "Main.apk 67163 1.0.2" maps Main.apk to 1.0.2.
			  		  StringTokenizer st = new StringTokenizer(strLine);
			  		 while(st.hasMoreElements())
			  		 {
			  			try
			  			{
			  			String link = st.nextElement().toString().replaceAll(" ", "%20");
			  			Long.parseLong(st.nextElement().toString());	
			  			String version = st.nextElement().toString();
			  			map.put(link, version);
			  			arrayLinkList.add(link);
			  			}
			  			catch (NoSuchElementException | NumberFormatException e)
			  			{
			  				WriteLogToFile.writeCommunicationLog("In  txt read skipped line "+strLine, mcontext);
			  				break;
			  			}
			  		 }
			  		 strLine = br.readLine();
			  		}
			  		br.close();
					fstream.close();
				}
				catch (FileNotFoundException e)
				{
					WriteLogToFile.writeCommunicationLog("In  txt read Exception "+e.getMessage(), mcontext);
					e.printStackTrace();
				}
				
				
			}
		
	}
