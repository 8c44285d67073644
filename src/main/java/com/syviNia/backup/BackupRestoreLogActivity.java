/*
 * Shows the stored log messages as one block of text, newest first. On creation it writes its own
 * log entry, opens the database and walks the log cursor backwards from the last row. It appends
 * each row's log_data and a dashed separator, then puts the combined text in the view and closes
 * the cursor and the database.
 */
package com.syviNia.backup;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

public class BackupRestoreLogActivity extends Activity {
	TextView logstring;
	public String logdate = "";
	public String logdata = "";

	public void onCreate(final Bundle savedInstanceState) {

		WriteLogToFile.write_general_log("BackupRestoreLogActivity - create", this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loglayout);

		logstring = (TextView) findViewById(R.id.logString);
		Database db = new Database(this);
		db.open();
		String logconcat = "";
		if (db.equals(null)) {

			Toast.makeText(this, R.string.can_not_open_the_database,
					Toast.LENGTH_SHORT).show();

		} else {
			Cursor cursor = db.getAllLogMessage();
			// Walk the log entries from newest to oldest
			boolean hasRow = cursor.moveToLast();
			while (hasRow) {
				logdate = cursor.getString(cursor
						.getColumnIndexOrThrow("log_date")).toString();
				logdata = cursor.getString(
						cursor.getColumnIndexOrThrow("log_data"))
						.toString();

				// Each entry ends with its own separator, so two rows A (older) and B (newer) give
				// "B", separator, "A", separator.
				logconcat += logdata + "\n----------------------------------------------------------\n";

				hasRow = cursor.moveToPrevious();
			}
			logstring.setText(logconcat);
			cursor.close();
		}

		db.close();

	}
}
