package com.syviNia.communication;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syviNia.adp.work.R;

import java.text.DateFormat;
import java.util.Date;

/** Class representing the Log Selection Picker Activity */
public class LogPicker extends ListActivity
		{

	TextView tvNoLog, tvHead, tvSubHead;

	@Override
	protected void onCreate(Bundle savedInstanceState)
			{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_picker_list_layout);
		((TextView) findViewById(R.id.tvPickerHead)).setText(R.string.log_picker);
		tvNoLog = (TextView) findViewById(R.id.tvNoLog);
		tvHead = (TextView) findViewById(R.id.tvHead);
		tvSubHead = (TextView) findViewById(R.id.tvSubHead);
		tvHead.setText(R.string.adding_number_from_the_log);
		tvSubHead.setText(R.string.select_a_subscriber_to_add_the_number_to_the_list);

		// fetch the call log sorted in descending order of date
		Cursor cur = managedQuery(Calls.CONTENT_URI, new String[] { "_id", "name", "number", "type", "date" }, null, null, Calls.DATE + " DESC");
		// When the call log is empty, only the no-log message is shown and no adapter is set.
		if (cur.getCount() == 0)
			{
			tvNoLog.setVisibility(View.VISIBLE);
			}
		else
			{
			tvNoLog.setVisibility(View.GONE);
			// Which columns go into which views
			SimpleCursorAdapter adap = new SimpleCursorAdapter(this, R.layout.out_call_log_row_view, cur,
					new String[] { Calls.CACHED_NAME, Calls.NUMBER, Calls.DATE, Calls.TYPE }, new int[] { R.id.textName, R.id.textNumber, R.id.textDate, R.id.callImage });

			// Only the type and date columns get custom binding. Name and number return false and
			// keep the default text binding.
			adap.setViewBinder(new SimpleCursorAdapter.ViewBinder()
				{

					@Override
					public boolean setViewValue(View view, Cursor cursor, int columnIndex)
							{
						boolean bound = false;
						int typeIdx = cursor.getColumnIndex(Calls.TYPE);
						int dateIdx = cursor.getColumnIndex(Calls.DATE);

						if (columnIndex == typeIdx) // check if type column is being processed
							{
							int callType = cursor.getInt(typeIdx);// get the value of the call type using the cursor index
							ImageView iv = (ImageView) view;

							// update the icon based on the call type
							switch (callType)
								{

								case Calls.INCOMING_TYPE:
									iv.setImageResource(R.drawable.call_in);
									break;
								case Calls.OUTGOING_TYPE:
									iv.setImageResource(R.drawable.call_out);
									break;
								case Calls.MISSED_TYPE:
									// Other call types show no icon.
									iv.setImageResource(R.drawable.call_divert);
									break;
								default:
									iv.setImageDrawable(null);
									break;

								}
							bound = true; // very important to set bound, otherwise view binder will do some default binding on the views
							}
						else
							if (columnIndex == dateIdx)
								{
								TextView tv = (TextView) view;
								long dateTime = cursor.getLong(dateIdx);
								// Today's calls show only the time; older calls show the date.
								CharSequence formattedDate = DateUtils.formatSameDayTime(dateTime, new Date().getTime(), DateFormat.MEDIUM, DateFormat.MEDIUM);
								tv.setText(formattedDate);
								bound = true;
								}
						return bound;
						}

				});
			// Bind it to the listview
			setListAdapter(adap);
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
						// Returns the number as displayed in the row to the caller under the
						// "number" extra.
						CharSequence number = ((TextView) view.findViewById(R.id.textNumber)).getText();
						Intent data = new Intent();
						data.putExtra("number", number);
						setResult(RESULT_OK, data);
						finish();
						}
				});
			}
		}
		}
