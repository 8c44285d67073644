/*
 * Lets the user pick a number from the device call log. It queries calls newest first and shows
 * the name, number, formatted date and a direction icon for each row, then returns the tapped
 * number to the caller as a "number" extra and finishes. An empty log shows a message and sets no
 * adapter or click listener, so nothing can be picked.
 */
package com.syviNia.smsncallFilter;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

import java.text.DateFormat;
import java.util.Date;

public class LogPicker extends ListActivity{

	TextView tvNoLog,tvHead,tvSubHead;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("LogPicker- create", LogPicker.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_list_layout);
		TextView tvPickerHead = (TextView)findViewById(R.id.tvPickerHead);
		tvPickerHead.setText(R.string.log_picker);
		tvNoLog = (TextView)findViewById(R.id.tvNoLog);
		tvHead = (TextView)findViewById(R.id.tvHead);	
		tvSubHead = (TextView)findViewById(R.id.tvSubHead);
		tvHead.setText(R.string.adding_number_from_log);
		tvSubHead.setText(R.string.select_subscriber_to_add_the_number);

		// managedQuery ties the cursor to the activity lifecycle; rows are sorted by DATE, newest
		// first.
		Cursor cur = managedQuery(CallLog.Calls.CONTENT_URI,
				new String[] {CallLog.Calls._ID,CallLog.Calls.CACHED_NAME,CallLog.Calls.NUMBER,CallLog.Calls.TYPE,CallLog.Calls.DATE },
				null,null,CallLog.Calls.DATE+" DESC");
		
		if(cur.getCount() == 0){
			tvNoLog.setVisibility(View.VISIBLE);
		}
		else{
			tvNoLog.setVisibility(View.GONE);
			SimpleCursorAdapter adap = new SimpleCursorAdapter(this,
					R.layout.call_log_row_view,
					cur,
					new String[] {CallLog.Calls.CACHED_NAME,CallLog.Calls.NUMBER,CallLog.Calls.DATE,CallLog.Calls.TYPE },
					new int [] {R.id.textName,R.id.textNumber,R.id.textDate,R.id.callImage});
			
			// Handles only the type and date columns and returns false for the rest, so the
			// default text binding fills the name and number.
			adap.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			      @Override
			      public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			    	  WriteLogToFile.write_general_log("LogPicker- setvalue", LogPicker.this);
			        boolean foundMatch = false;
			        int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
			        int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
			        
			        if (columnIndex == typeIndex) {
			          int type = cursor.getInt(typeIndex);
			          ImageView ivCallImage = (ImageView) view;
			          
			          // A type other than these three leaves the image as it was but still returns
			          // true, so no default binding runs.
			          switch(type){
	
			          case CallLog.Calls.INCOMING_TYPE:
			        	  ivCallImage.setImageResource(R.drawable.call_in);
			        	  break;
	
			          case CallLog.Calls.OUTGOING_TYPE:
			        	  ivCallImage.setImageResource(R.drawable.call_out);
			        	  break;
	
			          case CallLog.Calls.MISSED_TYPE:
			        	  ivCallImage.setImageResource(R.drawable.call_divert);
			        	  break;
	
			          }
			          foundMatch = true;
			        } else if (columnIndex == dateIndex) {
			          TextView tvDate = (TextView) view;
			          long thenDate = cursor.getLong(dateIndex);
			          // formatSameDayTime shows only the time for a call made today and only the
			          // date otherwise.
			          CharSequence s = DateUtils.formatSameDayTime(thenDate, new Date().getTime(), DateFormat.MEDIUM, DateFormat.MEDIUM);
			           tvDate.setText(s);
			          foundMatch = true;
			        }
			        return foundMatch;
			      }
			    });
			
			setListAdapter(adap);
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					WriteLogToFile.write_general_log("LogPicker- item click", LogPicker.this);
					// The number is read from the row's displayed text rather than from the
					// cursor, so it is whatever the adapter bound.
					TextView tvNumber = (TextView) view.findViewById(R.id.textNumber);
					CharSequence number = tvNumber.getText();
					Intent data = new Intent();
					// Stored as a CharSequence extra; RESULT_OK tells the caller the pick
					// succeeded.
					data.putExtra("number", number);
					setResult(RESULT_OK,data);
					finish();
				}
			});
		}			
	}
}
