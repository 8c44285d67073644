/*
 * Builds the app store settings screen from a preference XML resource and, when external storage
 * is mounted, creates the app store and download folders under the common directory path. Two
 * preferences, keyed "download" and "app_store", open the downloaded-apps list and the store list
 * screens. Each click checks storage again, since the card can be removed after the screen opens,
 * and shows a long toast instead of starting the screen when it is not mounted.
 */
package com.syviNia.appstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.commonGlobalVariables;

import java.io.File;

public class AppStoreSetting extends PreferenceActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.app_store_preference);
		
		 // Folders are created only while storage is mounted; mkdirs also creates any missing
		 // parent folders.
		 if (isSDCardPresent())
         {
	        File eScanAppstore = new File(commonGlobalVariables.getDirectoryPath(this),
	        		                      "/eScan/eScan AppStore");
	    	File eScanDownload = new File(commonGlobalVariables.getDirectoryPath(this),
	    			                     "/eScan/eScan Download");

	        if (!eScanAppstore.exists()){eScanAppstore.mkdirs();}
	        if(!eScanDownload.exists()){eScanDownload.mkdirs();}
         }
		 else
		 {
			 Toast.makeText(this,R.string.sd_card_is_not_present_or_not_mounted,Toast.LENGTH_SHORT).show();
		}
		 
	        // The keys passed to findPreference must match those declared in the preference XML
	        // loaded above.
	        Preference downloadpref = (Preference) findPreference("download");
	        downloadpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				 
			@Override
			public boolean onPreferenceClick(Preference arg0)
		   {	
				if (isSDCardPresent())
		         {
			    	Intent intent = new Intent(AppStoreSetting.this,CustomizedListView.class);
			    	startActivity(intent);
			    }
		
				else 
				{
				 Toast.makeText(AppStoreSetting.this,
				 R.string.sd_card_is_not_present_on_device_please_insert_the_card_and_try_again,Toast.LENGTH_LONG).show();
				}
				
				// Returning false reports the click as not consumed, so the preference's default
				// click handling still runs.
				return false;
				
			}
			
			});

		 Preference appstorepref = (Preference) findPreference("app_store");
		 appstorepref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			 
				@Override
				public boolean onPreferenceClick(Preference arg0)
			   {	
					if (isSDCardPresent())	
					  {
						Intent intent = new Intent(AppStoreSetting.this,DownloadAppStoreList.class);
				    	startActivity(intent);
					 }
					else {
						
						 Toast.makeText(AppStoreSetting.this,
								 R.string.sd_card_is_not_present_on_device_please_insert_the_card_and_try_again,Toast.LENGTH_LONG).show();
						}
					
					return false;
					
				}
				
				});
		
	}
	
	
		/**
		 * Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is reported as
		 * absent.
		 */
		public boolean isSDCardPresent()
		{
			Boolean check_sd_card_mounted = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			return check_sd_card_mounted;
		}
}
