/*
 * Lists the filter log from the shared Database cursor, and a custom adapter turns each row into a
 * time and a call-or-SMS description. The database and cursor opened in onCreate stay open until
 * onDestroy. The options menu either opens help or deletes every log row and requeries the
 * displayed cursor.
 */
package com.syviNia.smsncallFilter;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.help.MainHelp;

public class FilterLog extends ListActivity {

	Cursor cur;

	Database database;

	/**
	 * Deletes through a separate Database instance, then requeries the cursor already shown so the
	 * list refreshes; cur must have been set by onCreate.
	 */
	public void clearFilterTable() {
		WriteLogToFile.write_general_log("FilterLog- clear table", FilterLog.this);
		Database database = new Database(FilterLog.this);
		database.open();
		database.deleteFilterLog();
		database.close();
		cur.requery();
	}

	public class customAdaptor extends SimpleCursorAdapter {


		public customAdaptor(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		/**
		 * Overrides the default binding entirely, reading the time, filter_type and _number
		 * columns by name, so the from/to arrays given in onCreate do not drive what is shown.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {			
			WriteLogToFile.write_general_log("FilterLog- bind", context);
			TextView time = (TextView) view.findViewById(R.id.txtTime);
			TextView description = (TextView) view
					.findViewById(R.id.txtDescription);

			long lTime = cursor
					.getLong(cursor.getColumnIndex("time"));
			
			// The stored time is taken as milliseconds since the epoch and shown as hour, minute,
			// AM/PM, weekday, month, day and year.
			time.setText(DateFormat.format("h:mmaa EEEE, MMMM dd, yyyy",
					lTime));
				
			int type = cursor.getInt(cursor
					.getColumnIndex("filter_type"));
			String phone_number = cursor.getString(cursor
					.getColumnIndex("_number"));			
			
			// Filter type 1 is a call, anything else an SMS
			if (type == 1)
				description.setText(String.format(
						getString(R.string.incoming_call_from_),
						phone_number));
			else
				description.setText(String.format(
						getString(R.string.incoming_sms_from_),
						phone_number));
		}

	
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("FilterLog- create", FilterLog.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsncall_filter_log);
		database = new Database(this);
		database.open();
		cur = database.getFilterlogCursor();
		// startManagingCursor ties the cursor to the activity lifecycle, in addition to the
		// explicit close in onDestroy.
		startManagingCursor(cur);
		customAdaptor adap = new customAdaptor(this,R.layout.smsncall_filter_log_listitem, cur,
				new String[] { "_number", "time",
						"filter_type" }, new int[] {
						R.id.txtTime, R.id.txtDescription });
		
		// When the cursor has no rows, the list shows the noLogItem view instead.
		getListView().setEmptyView(findViewById(R.id.noLogItem));
		setListAdapter(adap);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		WriteLogToFile.write_general_log("FilterLog- onoption create", FilterLog.this);

		// Inflate the menu items
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.filter_log_option_menu, menu);
				return true;
	}
	/**
	 * Closes the cursor and database opened in onCreate.
	 */
	@Override
	protected void onDestroy() {
		WriteLogToFile.write_general_log("FilterLog- destroy", FilterLog.this);
		super.onDestroy();
		cur.close();
		database.close();
	}
	/**
	 * Help passes the raw resource id for the log help text; clearing removes all log rows; any
	 * other item is left to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		WriteLogToFile.write_general_log("FilterLog- option select", FilterLog.this);
		boolean flagToReturn = true;
		switch (item.getItemId()) {

		case R.id.loghelp:
			Intent helpIntent = new Intent(FilterLog.this, MainHelp.class);
			helpIntent.putExtra("raw_id",
					R.raw.call_sms_log_event_help);
			startActivity(helpIntent);
			break;
			
			case R.id.clearMenu:
			
			clearFilterTable();
			break;
			
			default:
				flagToReturn = super.onOptionsItemSelected(item);
				break;
		}
		return flagToReturn;
	}

}
