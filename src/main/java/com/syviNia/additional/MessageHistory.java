/*
 * Shows the stored server message history in a list and opens the full text of a tapped entry.
 * onCreate opens a Database, takes a history cursor and binds it through customAdaptor, which
 * fills each row with description, formatted time and record id. On click that id is read back
 * from the row to fetch the message for ShowServerMessage. The clear menu item deletes the history
 * through a separate connection and requeries the cursor; onDestroy closes the cursor and the
 * connection opened in onCreate.
 */
package com.syviNia.additional;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.ShowServerMessage;

public class MessageHistory extends ListActivity
{
	/**
	 * Connection opened in onCreate and kept for the cursor's lifetime.
	 */
	Database database;
	Cursor cur;
	public void clearhistoryTable()
	{
		WriteLogToFile.write_general_log("MessageHistory- clear table", this);
		// Deletes through a short-lived connection; requery then reloads the cursor so the list
		// shows the emptied table.
		Database database = new Database(this);
		database.open();
		database.deleteMessageHistory();
		database.close();
		cur.requery();
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		WriteLogToFile.write_general_log("MessageHistory- create", this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_history);

		database = new Database(this);
		database.open();

		cur = database.getMessageHistoryCursor();
		// The activity deactivates and requeries a managed cursor along with its own lifecycle.
		startManagingCursor(cur);

		// Each from column fills the view at the same index in to; CursorAdapter also needs an _id
		// column in the cursor.
		String[] from = new String[]{"_description","time","_id"};
		int[] to = new int[]{R.id.txtDescription,R.id.txtTime,R.id.txtid};

		customAdaptor adap = new customAdaptor(this, R.layout.smsncall_filter_log_listitem, cur, from, to);

		// Shown in place of the list when the cursor has no rows.
		getListView().setEmptyView(findViewById(R.id.nomsghistoryLogItem));

		setListAdapter(adap);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The row's id text view is the only source of the record id here, so bindView
				// must always fill it.
				TextView id_view = (TextView) view.findViewById(R.id.txtid);
				String id1 = id_view.getText().toString();

				Database db = new Database(MessageHistory.this);
				db.open();
				String message = db.getHistoryMessage(id1);
				db.close();

				Intent intent = new Intent(MessageHistory.this, ShowServerMessage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

				intent.putExtra("server_message_to_be_shown", message);

				startActivity(intent);
			}
		});
	}
	public class customAdaptor extends SimpleCursorAdapter
	{
		@SuppressWarnings("deprecation")
		public customAdaptor(Context context, int layout, Cursor c, String[] from, int[] to) 
		{
			super(context, layout, c, from, to);
		}
		@SuppressWarnings("deprecation")
		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			WriteLogToFile.write_general_log("MessageHistory- bind", context);
			TextView time = (TextView)view.findViewById(R.id.txtTime);
			time.setTextColor(Color.parseColor("#c0d234"));
			TextView id = (TextView)view.findViewById(R.id.txtid);
			TextView description = (TextView)view.findViewById(R.id.txtDescription);
			
			// time holds milliseconds, formatted by the pattern below into hour, minutes, AM/PM
			// marker, weekday, month name, day and year.
			long lTime = cursor.getLong(cursor.getColumnIndex("time"));
			id.setText(cursor.getString(cursor.getColumnIndex("_id")));			
			time.setText(DateFormat.format("h:mmaa EEEE, MMMM dd, yyyy", lTime));
			String descriptionmsg = cursor.getString(cursor.getColumnIndex("_description"));						
			description.setText(descriptionmsg);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		WriteLogToFile.write_general_log("MessageHistory- onoption create", this);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filter_log_option_menu, menu);
		return true;
	}
	@Override
	protected void onDestroy() 
	{
		WriteLogToFile.write_general_log("MessageHistory- destroy", this);
		super.onDestroy();
		// The cursor is closed before the database it reads from.
		cur.close();
		database.close();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		WriteLogToFile.write_general_log("MessageHistory- option select", this);
		boolean consumed = false;
		switch (item.getItemId())
		{
			case R.id.clearMenu:
				// Returning true marks the clear item handled; any other item goes to the default
				// handling.
				clearhistoryTable();
				return true;
			default:
				consumed =  super.onOptionsItemSelected(item);
		}
		return consumed;
	}
}
