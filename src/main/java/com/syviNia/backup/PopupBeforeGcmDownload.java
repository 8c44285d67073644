package com.syviNia.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

/**
 * Asks before a contacts backup that the server pushed for restore ("File_Name") is downloaded
 * and imported by RestoreContactServiceForGCM.
 */
public class PopupBeforeGcmDownload extends Activity {

	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WriteLogToFile.write_general_log("PopupBeforeGcmDownload - create", this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_contact_from_gcm);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		fileName = getIntent().getStringExtra("File_Name");

		TextView tvTitle = (TextView) findViewById(R.id.commonTitleIdgcm);
		tvTitle.setText(R.string.confirm_restore);

		Button btnOk = (Button) findViewById(R.id.btnOkCommoncanclegcm);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WriteLogToFile.writeCommunicationLog("Contact restore from server accepted: " + fileName,
						PopupBeforeGcmDownload.this);
				Intent intent = new Intent(PopupBeforeGcmDownload.this, RestoreContactServiceForGCM.class);
				intent.putExtra("File_Name", fileName);
				intent.putExtra("is_call_for_contact_restore", true);
				startService(intent);
				finish();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btncancleCommoncanclegcm);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WriteLogToFile.writeCommunicationLog("Contact restore from server declined: " + fileName,
						PopupBeforeGcmDownload.this);
				finish();
			}
		});
	}
}
