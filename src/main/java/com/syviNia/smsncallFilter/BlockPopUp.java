package com.syviNia.smsncallFilter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

/**
 * Asks what to do with a call or SMS from a number on neither list (filter mode "both"): add the
 * number to the black list, add it to the white list, or skip. Extras: "type" ("call" or "sms"),
 * "phone_number", and for an SMS its text in "sms_text". A call number is listed for calls, an
 * SMS number for SMS from that sender.
 */
public class BlockPopUp extends Activity {

	private static final String TYPE_SMS = "sms";

	private String type;
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("BlockPopUp- create", this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.block_popup_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Bundle bundle = getIntent().getExtras();
		type = bundle.getString("type");
		phoneNumber = bundle.getString("phone_number");

		TextView tvTitle = (TextView) findViewById(R.id.tvIncomingCall);
		TextView tvFrom = (TextView) findViewById(R.id.tv_from_value);
		View trSms = findViewById(R.id.tr_sms);
		if (TYPE_SMS.equals(type)) {
			tvTitle.setText(R.string.incoming_SMS);
			trSms.setVisibility(View.VISIBLE);
			TextView tvSmsText = (TextView) findViewById(R.id.tv_block_popup_select_smsText);
			tvSmsText.setText(bundle.getString("sms_text"));
		} else {
			tvTitle.setText(R.string.incoming_call);
			trSms.setVisibility(View.GONE);
		}
		tvFrom.setText(phoneNumber);

		TextView tvAction = (TextView) findViewById(R.id.tv_block_popup_select_action);
		tvAction.setText(R.string.select_action_for_number);

		TextView tvBlackList = (TextView) findViewById(R.id.tv_block_popup_addToBlackList);
		tvBlackList.setText(R.string.add_to_blacklist);
		tvBlackList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToList(Database.BLACKLIST);
			}
		});

		TextView tvWhiteList = (TextView) findViewById(R.id.tv_block_popup_addToWhiteList);
		tvWhiteList.setText(R.string.add_to_whitelist);
		tvWhiteList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToList(Database.WHITELIST);
			}
		});

		TextView tvSkip = (TextView) findViewById(R.id.tv_block_popup_Skip);
		tvSkip.setText(R.string.skip);
		tvSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void addToList(int listType) {
		Database database = new Database(this);
		database.open();
		int result;
		if (TYPE_SMS.equals(type)) {
			result = database.insertTypeSMS(phoneNumber, listType);
		} else {
			result = database.insertTypeCAll(phoneNumber, listType);
		}
		database.close();
		WriteLogToFile.write_general_log("BlockPopUp- add " + phoneNumber + " to list " + listType
				+ " result " + result, this);

		switch (result) {
		case Database.INSERTED_SUCCESSFULLY:
			Toast.makeText(this, phoneNumber + " : "
					+ getString(listType == Database.BLACKLIST ? R.string.black_List : R.string.white_List),
					Toast.LENGTH_SHORT).show();
			break;
		case Database.IS_PRESENT_IN_WHITELIST:
			Toast.makeText(this, R.string.similar_entry_already_exists_in_whitelist, Toast.LENGTH_LONG).show();
			break;
		case Database.IS_PRESENT_IN_BLACKLIST:
			Toast.makeText(this, R.string.similar_entry_already_exists_in_blacklist, Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(this, R.string.database_error_occured_try_again, Toast.LENGTH_LONG).show();
			break;
		}
		finish();
	}
}
