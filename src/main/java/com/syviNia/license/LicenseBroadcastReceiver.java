/*
 * Reacts to two broadcasts. A "registrationNotification" shows a first notice, blocks the
 * application and stores an encoded "true" under "khe". An incoming SMS is accepted only from one
 * fixed sender, and only if an earlier request left "lastSMSSent" in the default preferences. Its
 * joined text either carries an error to show, or a "para1=" payload whose key is decoded and
 * checked for expiry and on-hold state. The result is shown in TimeExpiredPopUp with a status
 * code, used to block or allow the application, and saved to preferences.
 */
package com.syviNia.license;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;

import com.syviNia.common.commonGlobalVariables;

/* 
 * Broadcast receiver handling the registration notification and license SMS replies.
 * On "registrationNotification" it notifies the user, blocks the application and stores a flag.
 * On a received SMS from the license server it reads the sent key data, shows its status and saves it.
 */
public class LicenseBroadcastReceiver extends BroadcastReceiver {
	// tag to be used while logging

	private static final String TAG = "LicenseBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equalsIgnoreCase(
				"registrationNotification"))
		{
			commonGlobalVariables.notifyFirst(context);
			
			SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(context);
			
			commonGlobalVariables.BlockApplication(context);
			
			// Written after blocking, so the flag is set only once the block call has returned.
			SharedPreferences.Editor editor = pref.edit();
				editor.putString("khe",
						EscanEncoder.androidEncode("true"));
				editor.commit();
			
			
		} 
		
		
			/* This is triggered when new SMS messages are received */
		else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) 
		{
			// retrieving sender address and content of SMS received
				
				String sender = "";
				String sms_data = "";
					
					final Bundle bundle = intent.getExtras();
						if (bundle != null)
						{
							// Each PDU is one part of a message that may have several parts; the
							// parts are rebuilt in order and later joined into one body.
							final Object[] pdusObj = (Object[]) bundle.get("pdus");	

							SmsMessage[] sms_received = new SmsMessage[pdusObj.length];
							
							for (int i = 0; i < sms_received.length; i++) 
								sms_received[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

							// sender stays "" when there are no parts, which fails the sender
							// check below.
							if (sms_received.length != 0)
								sender = sms_received[0].getDisplayOriginatingAddress(); 
								
							if (sender.equals("+15555550100")) 
							{
									
									// checking if an expected response was received from server by finding if previous SMS sent time is saved 
									SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);
									
									// Without this marker no reply is expected, so the message is
									// left for other receivers.
									if(prefs.contains("lastSMSSent"))
									{
									// reading complete SMS
										for (final SmsMessage msg_rec : sms_received)
											sms_data += msg_rec.getDisplayMessageBody();
	
										// if SMS is valid
									if(sms_data!=null && sms_data.trim().length()!=0)
									{
										
										
										// if an error in processing has been sent by server, sends notification to user and aborts broadcast 
									if(sms_data.contains("error="))
									{
											// Stops the ordered SMS broadcast so that
											// lower-priority receivers do not see it.
											abortBroadcast();
							  		
											Intent intentObj = new Intent(context,
												TimeExpiredPopUp.class);
											intentObj.putExtra("remaining_status", -1);
											// The text after the last "error=" becomes the
											// message, so "x error=expired" gives "expired".
											// Status -1 marks an error.
											intentObj.putExtra("error",sms_data.substring(sms_data.lastIndexOf("error=")+6));
											intentObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intentObj);
									}
										
									// if key has been sent by server
										else if(sms_data.contains("para1="))
							  		{
										abortBroadcast();
										
										// The payload after the last "para1=" is decoded and
										// split. Positions 0 to 5 are the remaining time, the
										// on-hold flag, the product key, the expiry date, the
										// install date and extra data that is stored as is.
										String data=EscanEncoder.androidDecode(sms_data.substring(sms_data.lastIndexOf("para1=")+6));
	
									
										String arrays[]=RegistrationJava.convertToArray(data);
									
										
								        // attributes from the key
								          long remaining_time = 0;
								          // A non-numeric value leaves remaining_time at 0 and
								          // onhold_status at 0.
								          try
								          {
									          	remaining_time = Long.valueOf(arrays[0].trim());
								         	
								          }
								          catch (NumberFormatException nfe)
								          {
								        	  
								          }
								          int temp;
								          int onhold_status=0;
								          try
								          {
								        	  temp =Integer.valueOf(arrays[1]);
								        	  onhold_status=temp;
									  						}
								          catch (NumberFormatException nfe)
								          {
								        	  
								          }
								         
								          String prod_key=arrays[2];
								          String expiry_date=arrays[3];
								          String install_date=arrays[4];
								          String comotouch_data=arrays[5];
								        	  
								         
								          
								          	EnDecode decode_object=new EnDecode();
											// tDecode returns 0 on success; any other value drops
											// the message without saving anything.
											int rval=decode_object.tDecode(prod_key.trim().toCharArray());

										if (rval == 0)// If the key was decoded successfully
										{																	
											KeyData keydata = decode_object.getResult();
											
											long expiryTime=commonGlobalVariables.convertDateInMillis(expiry_date);

											// Expiry is checked before on-hold, so an expired key
											// that is also on hold reports 3000, not 3001. On
											// success, type 1 reports the expiry time itself.
											if (keydata.getTypeOfLic()==1)
											{
												Intent intentObj = new Intent(context,
														TimeExpiredPopUp.class);
												
												if(System.currentTimeMillis()>expiryTime)
												{
													intentObj.putExtra("remaining_status", 3000);
													commonGlobalVariables.BlockApplication(context);
												}
												else if(onhold_status==1)
												{
													intentObj.putExtra("remaining_status", 3001);
													commonGlobalVariables.BlockApplication(context);
												}
												
												else
												{
													// The received value is scaled by 1000 * 60, so 5
													// becomes 300000.
													remaining_time=remaining_time*1000*60;
													intentObj.putExtra("remaining_status", 3002);
													intentObj.putExtra("remaining_time", expiryTime);
													commonGlobalVariables.AllowApplication(context);
												}
												
												
												intentObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intentObj);

											}
											
											else if (keydata.getTypeOfLic()==2)
											{
												Intent intentObj = new Intent(context,
														TimeExpiredPopUp.class);
												
												if(System.currentTimeMillis()>expiryTime)
												{
													intentObj.putExtra("remaining_status", 4000);
													commonGlobalVariables.BlockApplication(context);
												}
												else if(onhold_status==1)
												{
													intentObj.putExtra("remaining_status", 4001);
													commonGlobalVariables.BlockApplication(context);
												}
												
												else
												{
													remaining_time=remaining_time*1000*60;
													intentObj.putExtra("remaining_status", 4002);
													intentObj.putExtra("remaining_time", remaining_time);
													commonGlobalVariables.AllowApplication(context);
												}
												
												
												intentObj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intentObj);
							  				
											}
											
											else//key is invalid type
											{
												// Returning here skips the preference writes, so the
												// stored license state stays unchanged.
												return;
											}
												
													SharedPreferences.Editor editor = PreferenceManager
														.getDefaultSharedPreferences(context).edit();
														// In the expired and on-hold cases remaining_time is
														// saved as received. Only the allowed case saves the
														// scaled value.
														editor.putString("krt",
																EscanEncoder.androidEncode(String.valueOf(remaining_time)));
														
														if(onhold_status==1)
														{
															editor.putBoolean("kisl", true);
														}
														else
														{
															
															editor.putBoolean("kisl", false);
														}
														
														// Dates are saved as encoded epoch milliseconds. The
														// key itself and the last field are saved as plain
														// text.
														editor.putString("csfs",
																			EscanEncoder.androidEncode(String.valueOf(expiryTime)));
														editor.putString("itfs",
																			EscanEncoder.androidEncode(String.valueOf(commonGlobalVariables.convertDateInMillis(install_date))));
														
														editor.putString("ktlk",prod_key);
														editor.putString("comtouch_license",comotouch_data);
														editor.commit();
														
									}
										else//if key is invalid
										{
											return;
										}
							  		}
							  		
							  		 }
									}
										
								}
						}

				}
			}
		}
