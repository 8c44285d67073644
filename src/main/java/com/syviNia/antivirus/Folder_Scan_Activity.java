/*
 * List screen of storage roots to browse or scan: "Device Memory", "Internal Memory", and "Sd
 * Card" when commonGlobalVariables.externalPath() returns a non-empty value. A row click opens
 * Antivirus_Folder_Explorer with a path and a state number; the scan handler starts ScanService
 * with scan_type 3 for the chosen root. isEnabled ignores further clicks after the first until
 * onResume runs again.
 */
package com.syviNia.antivirus;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

public class Folder_Scan_Activity extends ListActivity {

	/**
	 * Cleared by the first click so repeated taps start nothing more; only onResume sets it back.
	 */
	private boolean isEnabled = true;
	Dialog customDialog;
	/**
	 * 1, 2 or 3 for the three rows; an unmatched label keeps the previous value, initially 0.
	 */
	public int folderState;
	Context thisContext;
	
	public void itemClick(View view) {

		if (isEnabled) {
			isEnabled = false;
			TextView myTextView = (TextView) view.findViewById(R.id.txtFolderFileName);
			
			String myFolderString = (String)myTextView.getText();
			
			// Default path, kept when the label matches no row.
			String path = Environment.getExternalStorageDirectory().getPath();
			if ("Device Memory".equals(myFolderString)) {
				folderState = 1;
				// getRootDirectory is the system partition root, not user storage.
				path = Environment.getRootDirectory().getPath();
			} else if ("Internal Memory".equals(myFolderString)) {
				folderState = 2;
				path = Environment.getExternalStorageDirectory().getPath();

			} else if ("Sd Card".equals(myFolderString)) {
				folderState = 3;
				// The card path is /storage/ followed by the value externalPath() returns.
				path = "/storage/"+commonGlobalVariables.externalPath();

			}

			
			Intent myIntent = new Intent(this, Antivirus_Folder_Explorer.class);
			myIntent.putExtra("Folder State", folderState);
			myIntent.putExtra("image", R.drawable.foldersearch);
			myIntent.putExtra("path", path);
			startActivity(myIntent);
		}// if ended
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("Folder Explorer - Created",this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_scan);
		
		thisContext=this;
		String ext_path = commonGlobalVariables.externalPath();
		// A null or empty external path leaves out the "Sd Card" row.
		if(ext_path!=null && ext_path.length() > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.folder_scan_row, R.id.txtFolderFileName, new String[] {
							"Device Memory", "Internal Memory", "Sd Card" });
			setListAdapter(adapter);
		}else {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.folder_scan_row, R.id.txtFolderFileName, new String[] {
							"Device Memory", "Internal Memory"});
			setListAdapter(adapter);
		}
		
		
		
	}

	/***
	 * this method use for back button click in this activity
	 * 
	 * @param v
	 */
	public void onImgBackClick(View v) {
		// Uses the context stored in onCreate.
		WriteLogToFile.write_general_log("Folder Explorer - Image Back finish",thisContext);
		finish();
	}
	
	@Override
    protected void onResume() {
        super.onResume();    
        // Runs when the explorer or any other screen returns here, re-enabling clicks.
        isEnabled = true;
    }
	
	/* scan single folder */
	public void scan_selected_folder_main(View view) {
		WriteLogToFile.write_general_log("Folder Explorer - Scan Folder Clicked",thisContext);	
		if(isEnabled){
			isEnabled= false;
			// The clicked view must sit directly in a LinearLayout that also holds the row's
			// label, or the cast fails.
			LinearLayout mainContainer = (LinearLayout) view.getParent();		
		    TextView myTextView = (TextView) mainContainer.findViewById(R.id.txtFolderFileName);
		    String myString = (String) myTextView.getText();

		    if ("Device Memory".equals(myString)) {
	    	  String pathStr= Environment.getRootDirectory().getPath();
	    	  Intent newIntent = new Intent(this, ScanService.class);
	    	  Bundle bundle = new Bundle();
	    	  // All three rows send scan_type 3 and command 0; only scanPath differs.
	    	  bundle.putInt("scan_type", 3);       		
	    	  bundle.putString("scanPath", pathStr);
	    	  bundle.putInt("command", 0);
	    	  newIntent.putExtras(bundle);
       	    	startService(newIntent);
			
	      } else if ("Internal Memory".equals(myString)) {
	    	  WriteLogToFile.write_general_log("Folder Explorer - External Memory Clicked",thisContext);	
	    	  String pathStr = Environment.getExternalStorageDirectory().getPath();	    	  
	    	  Intent newIntent = new Intent(this, ScanService.class);
		    	  Bundle bundle = new Bundle();
		    	  bundle.putInt("scan_type", 3);       		
		    	  bundle.putString("scanPath", pathStr);
		    	  bundle.putInt("command", 0);
		    	  newIntent.putExtras(bundle);
	    	  startService(newIntent);
	    	

	      } else if ("Sd Card".equals(myString)) {
				WriteLogToFile.write_general_log("Folder Explorer - Sd Card Clicked",thisContext);
				// Same /storage/ path as the explorer's "Sd Card" row.
				String pathStr = "/storage/"+commonGlobalVariables.externalPath();
	        	Intent newIntent = new Intent(this, ScanService.class);
	        	Bundle bundle = new Bundle();
	        	bundle.putInt("scan_type", 3);       		
	        	bundle.putString("scanPath", pathStr);
	        	bundle.putInt("command", 0);
	        	newIntent.putExtras(bundle);		
	        	startService(newIntent);
	    	
	      }
			
		}// if ended.
	}
		
  }
