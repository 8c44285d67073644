/*
 * Popup for entering a number or pattern and saving it through OutgoingCallsMainActivity, either
 * as a new entry or as a change to an existing one. The static flag
 * OutgoingCallsMainActivity.checkedclickflag selects edit mode. In edit mode the intent's ROWID
 * and SELECTNUMBER extras fill the field through changeclicked, and Save calls modifyDB on that
 * row; otherwise Save calls insertInDB. Static fields hold the current field, context and row so
 * changeclicked can reach them. The picker button offers contacts or LogPicker, whose results
 * arrive in onActivityResult, and onPause clears the flag once the popup is finishing.
 */
package com.syviNia.communication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;

public class CallAndSMSPopUp extends Activity {

	/**
	 * Static references to the current popup's field and context; each onCreate replaces them.
	 */
	public static EditText etAddNum = null;
	public static Context mycontext = null;
	public static String publicrow = "";
	public static String publicnumber = "";
	SharedPreferences pref;
	String number = "";
	String text = "";

	static boolean checkedchangedflag = false;

	/**
	 * Fills the number field and remembers the row being edited. etAddNum must already be bound,
	 * so onCreate calls this only after findViewById.
	 */
	public static void changeclicked(String row, String number) {
		etAddNum.setText(number);
		publicrow = row;
		publicnumber = number;

	}

	/**
	 * Request codes that tell the two pickers apart in onActivityResult.
	 */
	private static final int RC_CONTACT_PICKER = 1001 ;
	private static final int RC_LOG_PICKER = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set no title and custom layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);

		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mycontext = CallAndSMSPopUp.this;
		pref = PreferenceManager.getDefaultSharedPreferences(mycontext);

		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater
				.inflate(R.layout.smsncall_custom_dialog, llCenter);

		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		TextView title = (TextView) findViewById(R.id.commonTitleId);
		title.setText(R.string.allow_outgoing_calls);

		// Cancel only closes the popup; onPause then clears the edit flag.
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);

		Button btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = 0;
				// The flag selects update (modifyDB on publicrow) over insert. It is cleared when
				// the popup closes (onPause), so the next popup defaults to adding.
				if (OutgoingCallsMainActivity.checkedclickflag == true) {
					// Both modes use the same validation: only digits and %, with an optional
					// single leading +. Exactly two % must wrap the number and not sit side by
					// side, as in %123%. Other counts are accepted as typed, so 123% is saved but
					// 12%3% and %% are refused.
					String enternumber = etAddNum.getText().toString();

					// Counts the % characters; the count decides which rule below applies.
					for (int i = 0; i < enternumber.length(); i++) {
						if (enternumber.charAt(i) == '%') {
							count++;
						}
					}
					boolean only_percent = false;
					// A + must be the first character and appear only once, since the rest of the
					// pattern allows only digits and %.
					if (enternumber.contains("+")) {
						String regex = "^[+][0-9%]+$";

						only_percent = enternumber.matches(regex);
					} else {
						String regex = "^[0-9%]+$";
						only_percent = enternumber.matches(regex);
					}
					
					// An empty field fails both patterns, which need one or more characters, so it
					// gets the not-allowed toast below.
					if (only_percent == true) {
						if (!enternumber.equalsIgnoreCase("")) {
							 if (count == 2) {
								if ((enternumber.startsWith("%") && enternumber
										.endsWith("%"))) {
									if (!enternumber.trim().contains("%%")) {
										// Edit mode updates the stored row with the validated
										// number, then closes.
										OutgoingCallsMainActivity obj = new OutgoingCallsMainActivity();
										obj.modifyDB(publicrow, enternumber,
												mycontext);
										finish();
									} else {
										Toast.makeText(mycontext,
												R.string.not_allowed,
												Toast.LENGTH_LONG).show();

									}

								} else {
									Toast.makeText(mycontext,
											R.string.not_allowed,
											Toast.LENGTH_LONG).show();

								}
							}
							 else if (enternumber.equalsIgnoreCase("")) {
								Toast.makeText(mycontext,
										R.string.not_allowed,
										Toast.LENGTH_LONG).show();
							}
							
							 else {
									// Counts other than two skip the wrap rule and are saved as
									// typed.
									OutgoingCallsMainActivity obj = new OutgoingCallsMainActivity();
									obj.modifyDB(publicrow, enternumber,
											mycontext);
									finish();
																
								}
						}
					} else {
						Toast.makeText(mycontext, R.string.not_allowed,
								Toast.LENGTH_LONG).show();

					}

				}

				else {
					count = 0;
					// Insert mode repeats the same checks but adds a new entry with insertInDB.
					String enternumber = etAddNum.getText().toString();
					for (int i = 0; i < enternumber.length(); i++) {
						if (enternumber.charAt(i) == '%')
							count++;
					}
					boolean only_percent = false;
					if (enternumber.contains("+")) {
						String regex = "^[+][0-9%]+$";
						only_percent = enternumber.matches(regex);
					} else {
						String regex = "^[0-9%]+$";
						only_percent = enternumber.matches(regex);
					}

					if (only_percent == true) {
						if (!enternumber.equalsIgnoreCase("")) {

							if (count == 2) {
								if ((enternumber.startsWith("%") && enternumber
										.endsWith("%"))) {
									if (!enternumber.trim().contains("%%")) {

										OutgoingCallsMainActivity obj = new OutgoingCallsMainActivity();
										obj.insertInDB(enternumber, mycontext);
										finish();
									} else {
										Toast.makeText(mycontext,
												R.string.not_allowed,
												Toast.LENGTH_LONG).show();

									}

								} else {
									Toast.makeText(mycontext,
											R.string.not_allowed,
											Toast.LENGTH_LONG).show();

								}
							} else if (enternumber.equalsIgnoreCase("")) {
								Toast.makeText(mycontext,
										R.string.not_allowed,
										Toast.LENGTH_LONG).show();
							}
							else {
								
								OutgoingCallsMainActivity obj = new OutgoingCallsMainActivity();
								obj.insertInDB(enternumber, mycontext);
								finish();
								
							}
						}
					} else {
						Toast.makeText(mycontext, R.string.not_allowed,
								Toast.LENGTH_LONG).show();

					}
					
				}

			}

		});
		etAddNum = (EditText) findViewById(R.id.blocked_phoneno_edt);
		// In edit mode the field starts with the selected number; without extras it stays empty.
		if (OutgoingCallsMainActivity.checkedclickflag == true) {
			String row = "";
			String selectnumber = "";
			Bundle bunble = getIntent().getExtras();

			if (bunble != null) {
				row = bunble.getString("ROWID");
				selectnumber = bunble.getString("SELECTNUMBER");
				changeclicked(row, selectnumber);
			}

		}

		ImageButton  btnPicker= (ImageButton)findViewById(R.id.btnPicker);
		btnPicker.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choice 0 opens the contacts picker and choice 1 opens LogPicker; both return to
				// onActivityResult.
				Builder builder =new AlertDialog.Builder(CallAndSMSPopUp.this);
				builder.setTitle(getString(R.string.select_from) + " :");

				String[] numberSelectionItem =new String[]{
						getResources().getString(R.string.contacts),
						getResources().getString(R.string.call_logs)};
				
				builder.setItems(numberSelectionItem,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						switch (which) {
						case 0:
							pickContactFromContacts();
							break;
						case 1:
							Intent intent = new Intent(CallAndSMSPopUp.this, LogPicker.class);
							startActivityForResult(intent, RC_LOG_PICKER);
							break;

						default:
							break;
						}
						
					}
				});
				builder.show();
			}
		});
	}

	
	
	/**
	 * Asks the contacts app for a phone-number row, so the result URI can be read for Phone.NUMBER
	 * under RC_CONTACT_PICKER.
	 */
	@SuppressLint("InlinedApi") 
	public void pickContactFromContacts() {
		// Start an activity for the user to pick a phone number from contacts
		Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(intent, RC_CONTACT_PICKER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the field untouched; a successful one clears it before filling
		// it.
		if (resultCode == RESULT_OK) {
			etAddNum.setText("");
			switch (requestCode) {
			case RC_CONTACT_PICKER:
				// Reads the first row of the picked data; an empty cursor leaves the field
				// cleared.
				@SuppressWarnings("deprecation")
				Cursor cur = managedQuery(data.getData(), null, null, null, null);
					if (cur.getCount() > 0) {
						if (cur.moveToFirst()) {
							String number = cur.getString(cur.getColumnIndexOrThrow(Phone.NUMBER)).trim();
							// Keeps only +, letters and digits, e.g. +1 (23) 45-6 becomes +123456.
							// Any letters that remain still fail the save check.
							etAddNum.setText(number.replaceAll("[^+a-zA-Z0-9]+", ""));
						}
					}
			
				break;
				
			case RC_LOG_PICKER:
				// LogPicker hands back the chosen number in the number extra, which is cleaned the
				// same way.
				String number = data.getStringExtra("number");
				etAddNum.setText(number.replaceAll("[^+a-zA-Z0-9]+", ""));
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// However the popup closes (save, cancel or back), the next one defaults to adding.
		if (isFinishing())
			OutgoingCallsMainActivity.checkedclickflag = false;
	}
}
