package com.syviNia.smsncallFilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.CustomViewAdaptor;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.help.MainHelp;

/**
 * Shows blacklist rows from the database. Adding and changing entries are both handled by
 * CallAndSMSPopUp, and its result code decides which dialog, if any, comes next.
 */
public class blacklistMainPage extends Activity {
	private static final String TAG = "blacklistMainPage";
	private Cursor blackListCursor;
	/**
	 * Holds the id of the row most recently opened for change.
	 */
	private long rowId = 0;
	private static final int Dialog_add = 0, Dialog_entry_exists = 1,
			DIALOG_ERROR = 2;
	private Database database;
	private static final int RC_CALLnSMSPOPUP = 1001;
	private static final String MSG_DIALOG = "message_dialog";

	public void addButtonClick(View sender) {
		showDialog(Dialog_add);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		WriteLogToFile.write_general_log("BlacklistMainPage- on act res", this);
		// Result codes from the popup: RESULT_FIRST_USER means a duplicate in the whitelist, +1 a
		// duplicate in the blacklist, and +2 an error. The duplicate cases expect a non-null data
		// intent.
		// The entry-exists dialog is built anew, with this result's message and extras
		removeDialog(Dialog_entry_exists);
		switch (resultCode) {
		case Activity.RESULT_FIRST_USER:
			// The popup's extras travel into the dialog bundle, so "Change" can reopen the popup
			// with the same input.
			data.putExtra(
					MSG_DIALOG,
					getString(R.string.similar_entry_already_exists_in_whitelist));
			showDialog(Dialog_entry_exists, data.getExtras());
			break;
		case Activity.RESULT_FIRST_USER + 1:
			data.putExtra(
					MSG_DIALOG,
					getString(R.string.similar_entry_already_exists_in_blacklist));
			showDialog(Dialog_entry_exists, data.getExtras());
			break;
		case Activity.RESULT_FIRST_USER + 2:
			showDialog(DIALOG_ERROR);
			break;
		default:
			break;
		}
		// Requeries for every result, including cancel, so the list shows any insert or update the
		// popup made.
		blackListCursor.requery();
	}

	public boolean onContextItemSelected(MenuItem item) {
		WriteLogToFile.write_general_log("BlacklistMainPage- contextSelect", this);
		// Kept final so the confirm listener deletes the row that was chosen when the menu opened.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Cursor cur;
		switch (item.getItemId()) {
		case R.id.change_context_menu:
			WriteLogToFile.write_general_log("BlacklistMainPage- change", this);

			rowId = info.id;
			cur = database.getRowFromId(rowId);
			if (cur.moveToFirst()) {

				String number = cur.getString(cur.getColumnIndex("_number"));
				String text = cur.getString(cur
						.getColumnIndex("forbidden_text"));
				// The text "$any$" means any text, so the edit form shows an empty field for it.
				if (text != null && text.trim().equals("$any$")) {
					text = "";
				}
				int dialogType = cur.getInt(cur.getColumnIndex("filter_type"));
				int checkList = cur.getInt(cur.getColumnIndex("list_type"));
				cur.close();

				Intent intent = new Intent(this, CallAndSMSPopUp.class);
				// change_item and row_id tell the popup to edit this row instead of adding a new
				// one.
				intent.putExtra("change_item", true);
				intent.putExtra("dialog_type", dialogType);
				intent.putExtra("number", number);
				intent.putExtra("text", text);
				intent.putExtra("dialog_list", checkList);
				intent.putExtra("row_id", rowId);
				startActivityForResult(intent, RC_CALLnSMSPOPUP);
			}

			break;

		case R.id.delete_context_menu:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.are_you_sure_you_want_to_delete_))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int id) {
									deleteRow(info.id);
									blackListCursor.requery();
									Log.v(TAG, "yes selected:"
											+ String.valueOf(id));
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int id) {
									Log.v(TAG, "no selected:"
											+ String.valueOf(id));
									d.cancel();
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();

			break;
		case R.id.delete_all_context_menu:
			WriteLogToFile.write_general_log("BlacklistMainPage- del all", this);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setMessage(
					R.string.are_you_sure_you_want_to_delete_all_entries_from_the_list)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int id) {
									// Removes the whole blacklist, not only the rows this cursor
									// has loaded.
									database.deleteBlacklist();
									blackListCursor.requery();
									Log.v(TAG, "yes selected:"
											+ String.valueOf(id));
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int id) {
									Log.v(TAG, "no selected:"
											+ String.valueOf(id));
									d.cancel();
								}
							});
			AlertDialog dialog2 = builder2.create();
			dialog2.show();

			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	public void deleteRow(long rowId) {
		database.deleteRow(rowId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("BlacklistMainPage- create", this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blacklist_whitelist_mainpage);
		TextView tvPageHeader = (TextView) findViewById(R.id.tvPageHead);
		tvPageHeader.setText(R.string.black_List);
		TextView tvPageHead = (TextView) findViewById(R.id.tvPageHead);
		tvPageHead.setText(R.string.black_List);
		
		final ListView blacklist = (ListView) findViewById(R.id.blacklist_view);
		// The database and cursor stay open for the whole life of the activity and are closed in
		// onDestroy.
		database = new Database(blacklistMainPage.this);
		database.open();
		blackListCursor = database.getBlacklistCursor();

		CustomViewAdaptor adapter = new CustomViewAdaptor(this,
				R.layout.blacklist_whitelist_row_item, blackListCursor,
				new String[] { "_number", "filter_type", "forbidden_text" },
				new int[] { R.id.phoneNoBlacknWhiteList, R.id.type_image },
				null);
		adapter.notifyDataSetChanged();
		blacklist.setAdapter(adapter);
		registerForContextMenu(blacklist);
		blacklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// A plain tap opens the same context menu as a long press.
				v.showContextMenu();
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		WriteLogToFile.write_general_log("BlacklistMainPage- on createcontext", this);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.blacklist_whitelist_context_menu, menu);
		menu.setHeaderTitle(getString(R.string.black_List));
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		WriteLogToFile.write_general_log("BlacklistMainPage- on create dia", this);
		Dialog dialog = null;
		switch (id) {
		case Dialog_add:
			WriteLogToFile.write_general_log("BlacklistMainPage- dia add", this);
			String[] items = getResources().getStringArray(
					R.array.callnsmsFilter_blacklist_addItems);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.block_incoming) + " :");
			builder.setCancelable(true);
			builder.setNeutralButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setItems(items, new DialogInterface.OnClickListener() {
				// One intent is created per dialog and reused on every click. Each branch
				// overwrites both extras before starting the popup.
				Intent intent = new Intent(blacklistMainPage.this,
						CallAndSMSPopUp.class);

				@Override
				public void onClick(DialogInterface dialog, int item) {
					// the chosen item index is the filter type; list 1 is the blacklist
					switch (item) {
					case 0:
						intent.putExtra("dialog_type", 0);
						intent.putExtra("dialog_list", 1);
						startActivityForResult(intent, RC_CALLnSMSPOPUP);
						break;
					case 1:
						intent.putExtra("dialog_type", 1);
						intent.putExtra("dialog_list", 1);
						startActivityForResult(intent, RC_CALLnSMSPOPUP);
						break;
					case 2:
						intent.putExtra("dialog_type", 2);
						intent.putExtra("dialog_list", 1);
						startActivityForResult(intent, RC_CALLnSMSPOPUP);

						break;
					}
				}
			});
			dialog = builder.create();
			break;

		case Dialog_entry_exists:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(getString(R.string.note) + " :");
			String dialogMessage = getString(R.string.an_entry_with_same_criteria_already_exists);
			// Falls back to a generic message when the caller did not supply one. args must not be
			// null for this dialog.
			if (args.containsKey(MSG_DIALOG))
				dialogMessage = args.getString(MSG_DIALOG);
			builder2.setMessage(dialogMessage);
			builder2.setCancelable(true);
			builder2.setPositiveButton(getString(R.string.change),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intentCallnSms = new Intent(
									blacklistMainPage.this,
									CallAndSMSPopUp.class);
							// Sends back the popup's own extras so the user can edit the
							// conflicting entry without typing it again.
							intentCallnSms.putExtras(args);
							startActivityForResult(intentCallnSms,
									RC_CALLnSMSPOPUP);
						}
					});
			builder2.setNeutralButton(getString(R.string.cancel),
					(DialogInterface.OnClickListener) null);
			dialog = builder2.create();
			break;

		case DIALOG_ERROR:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(getString(R.string.note) + " :");
			builder3.setMessage(getString(R.string.database_error_occured_try_again));
			builder3.setNeutralButton(getString(R.string.ok),
					(DialogInterface.OnClickListener) null);
			dialog = builder3.create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		WriteLogToFile.write_general_log("BlacklistMainPage- optionmenu", this);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		WriteLogToFile.write_general_log("BlacklistMainPage- destroy", this);

		super.onDestroy();
		// The cursor is closed before the database it reads from.
		blackListCursor.close();
		database.close();
		setResult(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		WriteLogToFile.write_general_log("BlacklistMainPage- option menu sel", this);
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.icontext:
			Intent blacklistHelp = new Intent(this, MainHelp.class);
			blacklistHelp.putExtra("raw_id", R.raw.black_list_help);
			startActivity(blacklistHelp);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}
}
