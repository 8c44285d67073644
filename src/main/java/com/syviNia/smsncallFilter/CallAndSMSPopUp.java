package com.syviNia.smsncallFilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

/**
 * Popup to add an entry to the white or black list of the call and SMS filter, or to change one.
 * Extras: dialog_type (Database.SMS, CALL or BOTH), dialog_list (Database.WHITELIST or BLACKLIST),
 * number and text to fill the fields, and change_item with row_id to edit that row. An SMS entry
 * has a number, a keyword or both; a call entry has a number. The result code is the Database
 * code of the insert or change, and the result intent carries the extras with the typed values,
 * so the caller can reopen the popup with them.
 */
public class CallAndSMSPopUp extends Activity {

	private static final int RC_CONTACT_PICKER = 1001;
	private static final int RC_LOG_PICKER = 1002;

	private int dialogType;
	private int dialogList;
	private boolean changeItem;
	private long rowId;

	private EditText etNumber;
	private EditText etText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("CallAndSMSPopUp- create", this);
		super.onCreate(savedInstanceState);
		//set no title and custom layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.smsncall_custom_dialog, llCenter);

		Intent intent = getIntent();
		dialogType = intent.getIntExtra("dialog_type", Database.SMS);
		dialogList = intent.getIntExtra("dialog_list", Database.WHITELIST);
		changeItem = intent.getBooleanExtra("change_item", false);
		rowId = intent.getLongExtra("row_id", 0);

		TextView title = (TextView) findViewById(R.id.commonTitleId);
		title.setText(getTitleResource());

		TextView tvNumber = (TextView) findViewById(R.id.blocked_phoneno_txt);
		tvNumber.setText(R.string.blocked_phoneno_tag);
		etNumber = (EditText) findViewById(R.id.blocked_phoneno_edt);
		etText = (EditText) findViewById(R.id.assign_txt_edt);

		// only an SMS entry has a keyword
		LinearLayout llText = (LinearLayout) findViewById(R.id.forbidden_text_layout);
		if (dialogType == Database.SMS) {
			llText.setVisibility(View.VISIBLE);
			TextView tvText = (TextView) findViewById(R.id.forbidden_txt);
			if (dialogList == Database.BLACKLIST) {
				tvText.setText(R.string.forbidden_text_tag_block);
			} else {
				tvText.setText(R.string.forbidden_text_tag_allow);
			}
		} else {
			llText.setVisibility(View.GONE);
		}

		String number = intent.getStringExtra("number");
		// "$any$" stands for any sender, which the form shows as an empty field
		if (number != null && !number.equals(Database.ANY)) {
			etNumber.setText(number);
		}
		String text = intent.getStringExtra("text");
		if (text != null) {
			etText.setText(text);
		}

		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);

		Button btnCancel = (Button) findViewById(R.id.btnCancelCommon);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		ImageButton btnPicker = (ImageButton) findViewById(R.id.btnPicker);
		btnPicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CallAndSMSPopUp.this);
				builder.setTitle(getString(R.string.select_from) + " :");
				String[] numberSelectionItem = new String[] {
						getString(R.string.contacts), getString(R.string.call_logs) };
				builder.setItems(numberSelectionItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// indexes follow numberSelectionItem: contacts first, then call logs
						switch (which) {
						case 0:
							pickContactFromContacts();
							break;
						case 1:
							Intent logIntent = new Intent(CallAndSMSPopUp.this, LogPicker.class);
							startActivityForResult(logIntent, RC_LOG_PICKER);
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

	private int getTitleResource() {
		if (dialogList == Database.BLACKLIST) {
			switch (dialogType) {
			case Database.SMS:
				return R.string.block_incoming_sms_title_tag;
			case Database.CALL:
				return R.string.block_incoming_call_title_tag;
			default:
				return R.string.block_incoming_callnsms_title_tag;
			}
		}
		switch (dialogType) {
		case Database.SMS:
			return R.string.allow_incoming_sms_title_tag;
		case Database.CALL:
			return R.string.allow_incoming_call_title_tag;
		default:
			return R.string.allow_incoming_callnsms_title_tag;
		}
	}

	/**
	 * Checks the fields, writes the entry and closes with the Database code as result.
	 */
	private void save() {
		String number = etNumber.getText().toString().trim();
		String text = etText.getText().toString().trim();

		if (dialogType == Database.SMS) {
			// a sender may be a name such as "AD-BANK"; an empty sender means any sender
			if (number.length() == 0 && text.length() == 0) {
				Toast.makeText(this, R.string.please_enter_all_fields, Toast.LENGTH_LONG).show();
				return;
			}
			if (number.length() != 0 && !number.matches("^\\+?[a-zA-Z0-9-]+$")) {
				Toast.makeText(this, R.string.not_allowed, Toast.LENGTH_LONG).show();
				return;
			}
			if (text.equals(Database.ANY)) {
				Toast.makeText(this, R.string.invalid_keyword, Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			if (number.length() == 0) {
				Toast.makeText(this, R.string.please_enter_all_fields, Toast.LENGTH_LONG).show();
				return;
			}
			if (!number.matches("^\\+?[0-9]+$")) {
				Toast.makeText(this, R.string.enter_only_numbers, Toast.LENGTH_LONG).show();
				return;
			}
		}

		int result;
		Database database = new Database(this);
		database.open();
		if (changeItem) {
			WriteLogToFile.write_general_log("CallAndSMSPopUp- change row", this);
			ContentValues cv = new ContentValues();
			cv.put(Database.KEY_NUMBER, number.length() == 0 ? Database.ANY : number);
			cv.put(Database.KEY_FILTER_TYPE, dialogType);
			cv.put(Database.KEY_LIST_TYPE, dialogList);
			cv.put(Database.KEY_FORBIDDEN_TEXT, dialogType == Database.SMS ? text : "");
			result = database.changeRow(rowId, cv);
		} else {
			WriteLogToFile.write_general_log("CallAndSMSPopUp- insert", this);
			switch (dialogType) {
			case Database.SMS:
				result = database.insertTypeSMS(number, dialogList, text);
				break;
			case Database.CALL:
				result = database.insertTypeCAll(number, dialogList);
				break;
			default:
				result = database.insertTypeBoth(number, dialogList);
				break;
			}
		}
		database.close();

		// the extras go back with the typed values, so "Change" can reopen the popup with them
		Intent data = new Intent();
		data.putExtras(getIntent());
		data.putExtra("dialog_type", dialogType);
		data.putExtra("dialog_list", dialogList);
		data.putExtra("number", number);
		data.putExtra("text", text);
		setResult(result, data);
		finish();
	}

	public void pickContactFromContacts() {
		// Start an activity for the user to pick a phone number from contacts
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		// Limiting the type to phone entries makes the picker return a phone data URI, so the
		// Phone.NUMBER column read below exists.
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		startActivityForResult(intent, RC_CONTACT_PICKER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case RC_CONTACT_PICKER:
				Cursor cur = getContentResolver().query(data.getData(), null, null, null, null);
				if (cur != null) {
					if (cur.moveToFirst()) {
						String number = cur.getString(cur.getColumnIndexOrThrow(Phone.NUMBER)).trim();
						// Keeps only +, letters and digits, so "+1 (234) 56-7" becomes "+1234567".
						etNumber.setText(number.replaceAll("[^+a-zA-Z0-9]+", ""));
					}
					cur.close();
				}
				break;

			case RC_LOG_PICKER:
				// LogPicker returns the chosen number in the "number" extra, as a CharSequence.
				CharSequence number = data.getCharSequenceExtra("number");
				if (number != null) {
					etNumber.setText(number.toString().replaceAll("[^+a-zA-Z0-9]+", ""));
				}
				break;
			}
		}
	}
}
