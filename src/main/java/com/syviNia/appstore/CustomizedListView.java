/*
 * Lists the APK files in the download folder and marks each one whose package is installed in the
 * same version by adding "/sameVersion" to its title. The list goes to LazyAdapter for display.
 * Tapping a row whose status view is enabled calls OpenFile, which shows the system installer for
 * that archive unless the same version is already installed. The installer is started with a fixed
 * request code, and its return triggers recreate(), which runs onCreate again and rescans the
 * folder.
 */
package com.syviNia.appstore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomizedListView extends Activity 
{

	/**
	 * Request code for the installer activity; onActivityResult compares against it before
	 * rebuilding the screen.
	 */
	int SetrequestCode = 2013;
	LazyAdapter adapter;
	static final String KEY_TITLE = "title";
	/**
	 * Static and overwritten for every readable archive during the scan, so afterwards it holds
	 * the package of the last one read.
	 */
	public static String packageName = "";
	public static final String TAG = "CustomizedListView";

	// Downloaded APK entries
	ArrayList<HashMap<String, String>> songsList;

	ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contentlibrarymain);
		if (isSDCardPresent())
		{
			songsList = new ArrayList<HashMap<String, String>>();

			File folder = new File(commonGlobalVariables.getDirectoryPath(this)+"/eScan/eScan Download/");

			TextView text = (TextView) findViewById(R.id.tvcontentPickerHead);
			text.setText(R.string.downloaded);
			
			// Collect versions of installed non-system packages
			List<PackageInfo> PackList = getPackageManager().getInstalledPackages(0);
			// Maps each installed non-system package name to its installed version name, for
			// comparison with the archives below.
			HashMap<String,String> downloadedPackages = new HashMap<String,String>();
			for (int i=0; i < PackList.size(); i++) 
			{
			    PackageInfo PackInfo = PackList.get(i);
			    // FLAG_SYSTEM is the lowest bit, so the masked value is 0 or 1 and only packages
			    // without the system flag are kept.
			    if (( PackInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) 
			    {   
			        String appName = PackInfo.applicationInfo.packageName;
			        downloadedPackages.put(appName, getVersionofInstalledapplication(appName));
			    }
			}
		
			File[] folderFiles = folder.listFiles();
			// listFiles returns null when the folder is missing or cannot be read; the empty array
			// makes the loop do nothing in that case.
			for (final File fileEntry : folderFiles != null ? folderFiles : new File[0])
			{
				HashMap<String, String> map = new HashMap<String, String>();
				if (!fileEntry.isDirectory())
				{
				  String fullApkPath = commonGlobalVariables.getDirectoryPath(this) +
						               "/eScan/eScan Download/" +fileEntry.getName();
				  PackageManager pm = this.getPackageManager();
				  // Returns null for files that cannot be parsed as an APK; such files are skipped
				  // and get no row.
				  PackageInfo packageInfo = pm.getPackageArchiveInfo(fullApkPath,0);
				  if (packageInfo == null)
					  continue;
				  String downloadedAppPackageName = packageInfo.packageName;
				  packageName = downloadedAppPackageName;
				  
				  if(downloadedPackages.containsKey(downloadedAppPackageName))
				  {
					// TextUtils.equals also treats two null version names as equal. E.g. archive
					// "1.2" with "1.2" installed gives the title "app.apk/sameVersion", while
					// "1.1" installed gives plain "app.apk".
					if (TextUtils.equals(packageInfo.versionName, downloadedPackages.get(downloadedAppPackageName)))
					  {
					   String FileName = fileEntry.getName() + "/sameVersion";
					   map.put(KEY_TITLE, FileName);
					   songsList.add(map);
					    
					  }
					else
						 {
						  String FileName = fileEntry.getName();
					      map.put(KEY_TITLE, FileName);
					      songsList.add(map);
					  
							 }
				  }  
				  else
				  {
				      String FileName = fileEntry.getName();
				      map.put(KEY_TITLE, FileName);
				      songsList.add(map); 
				      
				  }
			   }
			}

			list = (ListView) findViewById(R.id.list123);
			// finish() does not return from onCreate, so the adapter and click listener below are
			// still set up before the activity closes.
			if (songsList.isEmpty())
			{
				Toast.makeText(this, R.string.no_downloaded_apps, Toast.LENGTH_SHORT).show();
				finish();
			}
			// Getting adapter by passing the downloaded file list
			adapter = new LazyAdapter(this, songsList);
			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(
						AdapterView<?> parent, View view, int position,
						long id)
				{
					TextView tvFileName = (TextView) view
							.findViewById(R.id.fileNamelibrary);
					TextView tvFileStatusLibrary=(TextView) view.
							findViewById(R.id.filestauslibrary);
					
					// The status view's enabled state decides whether a tap does anything.
					if (tvFileStatusLibrary.isEnabled())
					{	
							Toast.makeText(CustomizedListView.this,
							tvFileName.getText().toString(),
							Toast.LENGTH_LONG).show();
							OpenFile(tvFileName.getText().toString(), position,
							packageName);
							list.getItemAtPosition(position);
							Log.v("ITEM", "ITEM");
					}
				
				}

			});
		}
		else
		{
			Toast.makeText(this,R.string.sd_card_is_not_mounted,Toast.LENGTH_SHORT).show();
			finish();
		}
	}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			try
			{	
				if(SetrequestCode == requestCode)
			    {
				    // Runs for any result code, so the list is rebuilt even when the install was
				    // cancelled.
				    recreate();
			    }
			}
			catch (Exception e)
			{
				WriteLogToFile.writeCommunicationLog("Exception on ActivityResult While Recreate - " + e.getMessage(), this);
			}
		}

	/**
	 * Looks up the installed package with no extra flags and returns its versionName, which may
	 * itself be null.
	 */
	public String getVersionofInstalledapplication(String packagName)
	{
			  PackageInfo manager = null;
			  
			  try 
			  {
			    manager = getPackageManager().getPackageInfo(packagName, 0);
			  } 
			  catch (PackageManager.NameNotFoundException e) 
			  {
			    e.printStackTrace();
			  }
			  String version = manager.versionName;

			  return version;
	}

	// Opens the APK installer unless the package is already installed in the same version
	  public  void OpenFile(String FileName, int index, String packageName)
	  {
		  try
		  {   
	           // The map holds only the title, so values().toString() yields "[app.apk]" and the
	           // substring strips the brackets, giving "app.apk".
	           String val = songsList.get(index).values().toString(); 
		       val = val.substring(1,val.length()-1); 
		       String APKFilePath = commonGlobalVariables.getDirectoryPath(this)+"/eScan/eScan Download/"+val;
		       PackageInfo archive = getPackageManager().getPackageArchiveInfo(APKFilePath, 0);
		       // check is true only when the archive's package is installed and its version name
		       // equals the installed one.
		       boolean check = isPackageInstalled(archive.packageName)
		               && TextUtils.equals(archive.versionName, getVersionofInstalledapplication(archive.packageName));
		       File file = new File(APKFilePath);
		       // If the file no longer exists, nothing happens and no message is shown.
		       if (file.exists())
		       {
		        if(check==true)
		       {
		        try 
		         {
		           Toast.makeText(this, "Application is already install", Toast.LENGTH_LONG).show();
		         } 
		         catch (Exception e) 
		         {
		           e.printStackTrace();
		           Log.v(TAG, ""+e.getMessage());
		         }
		       }
		       else
		       {
			        Intent intent = new Intent(Intent.ACTION_VIEW); 
			        intent.setDataAndType(Uri.fromFile(new File(APKFilePath)), "application/vnd.android.package-archive");
			        // Started for a result so onActivityResult can match SetrequestCode and rescan
			        // the folder.
			        startActivityForResult(intent, SetrequestCode);
		       }
		     }
		  }
		  catch (Exception e)
		  {
			e.printStackTrace();
		  }    
	  }
	  

	  public void installButtonClick(View v)
	  {
		  
	  }

			public boolean isSDCardPresent()
			{
				// Same mounted-state test as in the settings screen: read-only storage counts as
				// absent.
				Boolean check_sd_card_mounted = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
				return check_sd_card_mounted;
			}

			// Checks whether the application is installed
			private boolean isPackageInstalled(String packagename) 
			{
				// Starts as true and turns false only when the package manager reports the name as
				// not found.
				boolean installed = true;
			    PackageManager packageManager = getPackageManager();
			    try {
					packageManager.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException e)
				{
					installed = false;
				}

			    return installed;
			}
	  
}
