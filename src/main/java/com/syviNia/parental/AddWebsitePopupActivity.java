package com.syviNia.parental;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

/**
 * 
 * This pup up activity is use for add allowed website to database
 * 
 */
public class AddWebsitePopupActivity extends Activity
{
	/**
	 * Intent extra keys that onCreate reads to choose between add and edit mode.
	 */
	public static String			KEY_ROW_ID	= "row_id";
	public static String			KEY_TYPE	= "type";
	/**
	 * TYPE_CHANGE selects updateWebsite on rowId, and TYPE_GENERAL selects addWebsite.
	 */
	public static int				TYPE_CHANGE	= 1;
	public static int				TYPE_GENERAL	= 0;
	Button							btnSave;
	EditText						edtWebsiteName;

	/**
	 * Filled only in TYPE_CHANGE mode; it names both the row shown and the row updated on save.
	 */
	private long					rowId;
	/**
	 * Defaults to 0, which is TYPE_GENERAL, so save inserts when the launching intent sets no
	 * type.
	 */
	private int						type;
	/**
	 * The listeners are created with the instance but only run after onCreate has assigned
	 * edtWebsiteName, btnSave and type.
	 */
	public View.OnClickListener	cancleClickListener	= new OnClickListener() {
														public void onClick(View v)
														{
															finish();
														}
													};

	public View.OnClickListener	saveClickListener		= new OnClickListener() {
															public void onClick(View v)
															{

																WriteLogToFile.write_general_log("AddWebsitePopupActivity - save", AddWebsitePopupActivity.this);
																Database database = new Database(AddWebsitePopupActivity.this);
																database.open();

																// remove the scheme and www prefix
																// from the website name

																String websiteName = edtWebsiteName.getText().toString().trim();
																if (websiteName.startsWith("www."))
																{
																	websiteName = websiteName.replaceFirst("www.", "");
																}
																else if (websiteName.startsWith("http://www."))
																{
																	websiteName = websiteName.replaceFirst("http://www.", "");
																}
																else if (websiteName.startsWith("http://"))
																{
																	websiteName = websiteName.replaceFirst("http://", "");
																}
																else if (websiteName.startsWith("https://www."))
																{
																	websiteName = websiteName.replaceFirst("https://www.", "");
																}
																else if (websiteName.startsWith("https://"))
																{
																	websiteName = websiteName.replaceFirst("https://", "");
																}

																// Inner spaces are refused and the popup stays open;
																// leading and trailing ones were already trimmed.
																if (websiteName != null && websiteName.contains(" "))
																{
																	Toast.makeText(AddWebsitePopupActivity.this, R.string.failed_space_not_allowed_in_website, Toast.LENGTH_LONG).show();
																	database.close();
																}
																else if (type == TYPE_GENERAL)
																{
																	// A name already in the blocked table is refused and
																	// the popup closes, so the same name is not put in
																	// both tables here.
																	boolean websiteExist = database.checkBlockWebsite(websiteName);
																	if (websiteExist)
																	{
																		Toast.makeText(AddWebsitePopupActivity.this, R.string.failed_website_exist_in_block_list, Toast.LENGTH_LONG).show();
																		database.close();
																		finish();
																	}
																	else
																	{
																		// A duplicate in this popup's own table leaves the
																		// popup open for correction.
																		boolean isExist = database.checkWebsite(websiteName);
																		if (isExist)
																		{
																			Toast.makeText(AddWebsitePopupActivity.this, R.string.entry_already_exist, Toast.LENGTH_LONG).show();
																			database.close();

																		}
																		else
																		{
																			long rowID = database.addWebsite(websiteName);
																			// When addWebsite returns Database.ERROR, the
																			// success toast is skipped, but the popup still
																			// closes.
																			if (rowID != Database.ERROR)
																			{
																				Toast.makeText(AddWebsitePopupActivity.this, R.string.website_name_added_to_the_list, Toast.LENGTH_LONG).show();
																			}
																			database.close();
																			finish();
																		}

																	}

																}
																else if (type == TYPE_CHANGE)
																{
																	// Edit mode checks only this popup's own table for
																	// the new name before updating row rowId.
																	boolean isExist = database.checkWebsite(websiteName);
																	if (isExist)
																	{
																		Toast.makeText(AddWebsitePopupActivity.this, R.string.entry_already_exist, Toast.LENGTH_LONG).show();
																		database.close();
																	}
																	else
																	{
																		// A return of zero changed rows shows no toast, but
																		// the popup still finishes.
																		int updatedRaw = database.updateWebsite(rowId, websiteName);
																		if (updatedRaw > 0)
																		{
																			Toast.makeText(AddWebsitePopupActivity.this, R.string.changes_saved_successfully, Toast.LENGTH_LONG).show();
																		}
																		database.close();
																		finish();
																	}

																}

															}
														};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		WriteLogToFile.write_general_log("AddWebsitePopupActivity - create", this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the form to llCenter must come before the lookups of tvAddWebsiteName,
		// edtAddWebsiteName and the other form views.
		inflater.inflate(R.layout.add_website_dialog, llCenter);

		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		btnCancle.setOnClickListener(cancleClickListener);

		TextView tvAddWebsiteDialog = (TextView) findViewById(R.id.tvAddWebsiteName);
		tvAddWebsiteDialog.setText(getString(R.string.add_url_of_a_specific_website)+"\n"+getString(R.string.note)+" : "+getString(R.string.the_excluded_website_will_not_be_filtered_)+"\n"+getString(R.string.example)+" : "+getString(R.string.www_google_com));

		((Button) findViewById(R.id.btnCloseCommon)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.commonTitleId)).setText(R.string.add_exclusion);

		btnSave = (Button) findViewById(R.id.btnOkCommon);
		btnSave.setText(getString(R.string.save));
		// Save stays disabled until afterTextChanged sees non-blank text. The prefill setText for
		// an edit fires the watcher and enables it.
		btnSave.setEnabled(false);
		btnSave.setOnClickListener(saveClickListener);
		edtWebsiteName = (EditText) findViewById(R.id.edtAddWebsiteName);

		edtWebsiteName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

				WriteLogToFile.write_general_log("AddWebsitePopupActivity - afterTextChanged", AddWebsitePopupActivity.this);
				// Whitespace-only text counts as empty after trim.
				if (s.toString().trim().length() == 0)
				{
					btnSave.setEnabled(false);
				}
				else
				{
					btnSave.setEnabled(true);
				}

			}

		});

		// Assumes the intent has an extras bundle, since containsKey is called on it without a
		// null check.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey(KEY_TYPE))
		{
			type = bundle.getInt(KEY_TYPE);
			if (type == TYPE_CHANGE)
			{
				rowId = bundle.getLong(KEY_ROW_ID);
				Database database = new Database(this);
				database.open();
				Cursor cur = database.getWebsite(rowId);
				// Takes the websiteName column of the first row for rowId, then closes the cursor
				// and the database.
				cur.moveToFirst();
				int colIndex = cur.getColumnIndex("websiteName");
				edtWebsiteName.setText(cur.getString(colIndex));
				cur.close();
				database.close();
			}

		}

	}

}
