/*
 * Writes a creation entry to the general log, then shows the static
 * EScanAntivirusMainActivity.logconcatString in a TextView.
 */
package com.syviNia.adp.work;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syviNia.common.WriteLogToFile;

/**
 * Shows the backup/restore log text.
 */
public class BackupRestoreLogActivity extends Activity 
{
	TextView logstring;	 
	/**
	 * Sets up the log view.
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		WriteLogToFile.write_general_log("BackupRestoreLogActivity - create",BackupRestoreLogActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loglayout );
		logstring=(TextView) findViewById(R.id.logString);
		// Reads the string once at creation, so later reassignments are not shown until the
		// activity is recreated.
		logstring.setText(EScanAntivirusMainActivity.logconcatString);
	}

	
}
