/*
 * Fills list rows from a cursor of block/allow rules, where each row holds a number, a filter type
 * and, for SMS rules, forbidden text. For every row it looks the number up in the contacts
 * provider to find a display name. It then picks an icon and chooses which text lines to show
 * based on the filter type. A value of "$any$" in the number or text column is shown as a
 * localized "any" string instead of the raw value.
 */
package com.syviNia.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syviNia.adp.work.R;

public class CustomViewAdaptor extends SimpleCursorAdapter {
	private static final String TAG = "CustomViewAdaptor";
	
	
	public CustomViewAdaptor(Context context, int layout, Cursor c,
			String[] from, int[] to, int[] imageColumns) {
		super(context, layout, c, from, to);
	}

	/**
	 * Overrides the base binding without calling super, so the from/to column mapping passed to
	 * the constructor is never applied here. Every view in the row is set by hand.
	 */
	public void bindView(View view, Context context, Cursor cursor) {
		WriteLogToFile.write_general_log("CustomViewAdaptor - bind",context);
		// The cursor must contain a "_number" column. If it is missing, getColumnIndex returns -1
		// and the read fails.
		String phoneNo=cursor.getString(cursor.getColumnIndex("_number"));
		// The number is URI-encoded so characters such as + or # survive as a single path segment.
		// The "$any$" marker goes through the same lookup.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNo));
		Cursor cur = context.getContentResolver().query(uri,
				new String[] { Contacts.DISPLAY_NAME }, null, null, null);
		String name = "";
		// Only the first matching contact's name is used. When nothing matches, name stays empty.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			name = cur.getString(cur.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
		}
		// The lookup cursor is closed on every bind, so a new cursor is opened and released for
		// each row drawn.
		cur.close();
		
		int type=cursor.getInt(cursor.getColumnIndex("filter_type"));
		
		ImageView imageIcon=(ImageView) view.findViewById(R.id.type_image);
		TextView tvforbidden=(TextView) view.findViewById(R.id.typeDescriptionBlacknWhiteList);
		TextView tvNumber=(TextView) view.findViewById(R.id.phoneNoBlacknWhiteList);
		TextView tvContactName=(TextView) view.findViewById(R.id.tvContactName);
		// A blank or whitespace-only name hides the name line, leaving only the number visible.
		if(name.trim().length() == 0)
		{
			tvContactName.setVisibility(View.GONE);
		}
		else
		{
			tvContactName.setText(name);
			tvContactName.setVisibility(View.VISIBLE);
		}
		// 1 = calls only, 0 = SMS only, 2 = calls and SMS
		if(type==1){
			WriteLogToFile.write_general_log("CustomViewAdaptor - call",context);
			imageIcon.setImageResource(R.drawable.call);
			tvforbidden.setVisibility(View.GONE);
			tvNumber.setTextColor(context.getResources().getColor(R.color.TextColor));
			tvNumber.setText(phoneNo);
		}
		else if(type==0)
		{
			WriteLogToFile.write_general_log("CustomViewAdaptor - sms",context);
			imageIcon.setImageResource(R.drawable.sms);
			
			// forbidden_text is read only for SMS rules. The marker "$any$" means any message text
			// and is shown as "text : any" using localized strings.
			String forbiddentxt=cursor.getString(cursor.getColumnIndex("forbidden_text"));
			Log.v(TAG, ":"+forbiddentxt);
			tvforbidden.setVisibility(View.VISIBLE);
			if(forbiddentxt.equals("$any$")){
				tvforbidden.setTextColor(context.getResources().getColor(android.R.color.black));
				tvforbidden.setText(context.getString(R.string.text)+" : "+context.getString(R.string.any)); 
			}
			else
			{
				tvforbidden.setText(context.getString(R.string.text)+" : "+forbiddentxt);
				tvforbidden.setTextColor(context.getResources().getColor(android.R.color.black));
			}
		
			tvNumber.setVisibility(View.VISIBLE);
			// The same marker in the number column is shown as the localized "any number" string,
			// in black rather than the usual text colour.
			if(phoneNo.equals("$any$")){
				tvNumber.setTextColor(context.getResources().getColor(android.R.color.black));
				tvNumber.setText(context.getString(R.string.any_number));
			}else
			{
				tvNumber.setText(phoneNo);
				tvNumber.setTextColor(context.getResources().getColor(R.color.TextColor));
			}
			
		}
		else if(type==2){
			WriteLogToFile.write_general_log("CustomViewAdaptor - both",context);
			imageIcon.setImageResource(R.drawable.callnsms);
			tvforbidden.setVisibility(View.GONE);
			tvNumber.setTextColor(context.getResources().getColor(R.color.TextColor));
			tvNumber.setText(phoneNo);
		}
	}
}
