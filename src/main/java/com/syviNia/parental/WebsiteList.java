package com.syviNia.parental;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.help.MainHelp;

/**
 * The allowed websites (website_table), which the web filter never blocks. The add button opens
 * AddWebsitePopupActivity; a tap on a row opens the menu to change it (the popup with its row id),
 * delete it or delete all rows. BlockWebsite is the same screen for the block list: it overrides
 * the title, the table and the popup below.
 */
public class WebsiteList extends Activity {
	private static final int RC_ADD_WEBSITE = 1001;
	protected Database database;
	private Cursor websiteCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log(getClass().getSimpleName() + "- create", this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blacklist_whitelist_mainpage);
		TextView tvPageHead = (TextView) findViewById(R.id.tvPageHead);
		tvPageHead.setText(title());

		final ListView websiteList = (ListView) findViewById(R.id.blacklist_view);
		// The database and cursor stay open for the whole life of the activity and are closed in
		// onDestroy.
		database = new Database(this);
		database.open();
		websiteCursor = readList();

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.row_layout,
				websiteCursor, new String[] { "websiteName" }, new int[] { R.id.app_name });
		websiteList.setAdapter(adapter);
		registerForContextMenu(websiteList);
		websiteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// A plain tap opens the same context menu as a long press.
				v.showContextMenu();
			}
		});
	}

	public void addButtonClick(View sender) {
		WriteLogToFile.write_general_log(getClass().getSimpleName() + "- add", this);
		Intent intent = new Intent(this, popup());
		intent.putExtra(AddWebsitePopupActivity.KEY_TYPE, AddWebsitePopupActivity.TYPE_GENERAL);
		startActivityForResult(intent, RC_ADD_WEBSITE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The popup gives no result; the list is read again for whatever it saved.
		websiteCursor.requery();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.blacklist_whitelist_context_menu, menu);
		menu.setHeaderTitle(getString(title()));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		WriteLogToFile.write_general_log(getClass().getSimpleName() + "- contextSelect", this);
		// Kept final so the confirm listener deletes the row that was chosen when the menu opened.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.change_context_menu:
			Intent intent = new Intent(this, popup());
			intent.putExtra(AddWebsitePopupActivity.KEY_TYPE, AddWebsitePopupActivity.TYPE_CHANGE);
			intent.putExtra(AddWebsitePopupActivity.KEY_ROW_ID, info.id);
			startActivityForResult(intent, RC_ADD_WEBSITE);
			break;
		case R.id.delete_context_menu:
			confirm(getString(R.string.are_you_sure_you_want_to_delete_), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int id) {
					deleteRow(info.id);
					listChanged();
				}
			});
			break;
		case R.id.delete_all_context_menu:
			confirm(getString(R.string.are_you_sure_you_want_to_delete_all_entries_from_the_list),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int id) {
							deleteAll();
							listChanged();
						}
					});
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	protected int title() {
		return R.string.exclusion_list;
	}

	protected Cursor readList() {
		return database.getWebsiteTableCursor();
	}

	/** The add/change popup; both popups take the same extras. */
	protected Class<?> popup() {
		return AddWebsitePopupActivity.class;
	}

	protected void deleteRow(long id) {
		database.deleteWebsiteRow(id);
	}

	protected void deleteAll() {
		database.deleteWebsiteTableItems();
	}

	private void confirm(String message, DialogInterface.OnClickListener yesListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.yes), yesListener)
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						d.cancel();
					}
				});
		builder.create().show();
	}

	private void listChanged() {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		edit.putBoolean("is_setting_change", true);
		edit.commit();
		websiteCursor.requery();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.icontext:
			Intent help = new Intent(this, MainHelp.class);
			help.putExtra("raw_id", R.raw.blocked_websites_help);
			startActivity(help);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		WriteLogToFile.write_general_log(getClass().getSimpleName() + "- destroy", this);
		super.onDestroy();
		// The cursor is closed before the database it reads from.
		websiteCursor.close();
		database.close();
	}
}
