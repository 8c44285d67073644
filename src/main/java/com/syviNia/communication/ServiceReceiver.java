package com.syviNia.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.smsncallFilter.CallBlockerService;

/**
 * Handles the outgoing call broadcast. When outgoing mode is on, the dialed number must match an
 * entry in the allowed number table, or the call is cancelled.
 */
public class ServiceReceiver extends BroadcastReceiver {
		
	SharedPreferences mainpref;
	Cursor mainCurson;
	String msg_number;

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			//Read the dialed number.
			final String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER).toString();			
			//Read the Out-going calls settings.
			SharedPreferences outgoingpref= PreferenceManager.getDefaultSharedPreferences(context);
			// Zero means outgoing filtering is off, and every call passes through unchanged.
			int checkboxflag =outgoingpref.getInt(OutgoingCallsMainActivity.OUTGOING_MODE,0);
			if(checkboxflag !=0)
			{			
				Database db= new Database(context);
				db.open();
				if(db.equals(null))
				{
					Log.v("DB ERROR", "cant not open the database");
					System.exit(0);
				}

				mainCurson=db.getAllcallnumber();
				
				boolean checkflag =false;
				//the database has data...
				for(boolean data =mainCurson.moveToFirst();data;data=mainCurson.moveToNext())
				{	
					String mainTableID=mainCurson.getString(mainCurson.getColumnIndexOrThrow("_id")).toString();
					msg_number =mainCurson.getString(mainCurson.getColumnIndexOrThrow("number")).toString();	

					int occurance_count=0;

					for(int i=0;i<msg_number.length();i++)
					{
						if(msg_number.charAt(i)=='%')
							occurance_count+=1;
					}

					// Patterns with more than two '%' wildcards are skipped and never match.
					if(occurance_count>2)
						continue;
					
					if(msg_number.equalsIgnoreCase(number))
					{//allowed the call ....
						System.out.println("Allowed");
						checkflag =true;
						break;
					}
					// A lone '%' allows every number.
					if(msg_number.equalsIgnoreCase("%"))
					{
						System.out.println("Allowed");
						checkflag =true;
						break;
					}
					int count=0;
					for(int i=0;i<msg_number.length();i++)
					{
						if(msg_number.charAt(i)=='%')
							count+=1;			
					}	
					// Pattern forms: "123%" means starts with 123, "%123" means ends with 123,
					// "12%34" means starts with 12 and ends with 34, and "%12%" means contains 12
					// but not at either end. split drops trailing empty parts, so "123%" yields
					// one part and "%12%" yields "" and "12".
					String[] splited_msg_number = msg_number.split("%");
					//for start with and ends with ... E.g 12345% .... %12345 
					for (int i = 0; i < splited_msg_number.length; i++) 
					{
						// An index error from a missing part is swallowed, so that pattern simply
						// does not match.
						try{
							if((splited_msg_number[0].equalsIgnoreCase("")==false) && splited_msg_number.length==1 && msg_number.contains("%")){
								if(number.startsWith(splited_msg_number[0])){
									checkflag = true;
									break;
								}									
							}
						}catch(Exception e){

						}

						if (count == 1) {

							try{

								if (splited_msg_number[0].equalsIgnoreCase("")) {
									if (number.endsWith(splited_msg_number[1])) {
										checkflag = true;
										break;
									}			
								} else if (number.startsWith(splited_msg_number[0])) {
									if (number.endsWith(splited_msg_number[1])) {
										checkflag = true;
										break;
									}									
								}

							}catch(Exception e){
							}
						}
						try{
							if(count==2 && number.startsWith(splited_msg_number[1])==false && number.endsWith(splited_msg_number[1])==false)
							{
								if(number.contains(splited_msg_number[1]))
								{
									checkflag=true;
									break;
								}
							}
						}catch(Exception e){

						}					
					}
					if (checkflag==false)
						continue;
					else
						break;	
				}
				if(checkflag==false){
					// A null result cancels the outgoing call for this ordered broadcast.
					// blockCall is a second measure.
					setResultData(null);
					CallBlockerService blockCall=new CallBlockerService(context);			blockCall.blockCall();
					Toast.makeText(context, R.string.outgoing_calls_not_allowed, Toast.LENGTH_LONG).show();
					Events logEvents = new Events(context);
				}else{
					Events logEvents = new Events(context);
				}

				mainCurson.close();
				db.close();
			}else
			{
				Events logEvents = new Events(context);
			}
		}catch (Exception e) {
			e.printStackTrace();
					}
	}	
}
