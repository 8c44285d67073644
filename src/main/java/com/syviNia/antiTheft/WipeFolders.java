package com.syviNia.antiTheft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.FileExplorer;
import com.syviNia.common.WriteLogToFile;

import java.io.File;

/**
 * The list of folders that a data wipe deletes (Database folder_table). The screen browses the
 * external storage: the add button of a row, or of the title for the folder shown, puts that
 * folder on the list, and tapping a file puts the file on it. The menu removes one listed folder
 * or all of them.
 */
public class WipeFolders extends FileExplorer {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Data_wipe_preference starts this screen without a folder: browse from the external storage
		Intent intent = getIntent();
		if (!intent.hasExtra(PATH)) {
			intent.putExtra(PATH, Environment.getExternalStorageDirectory().getAbsolutePath());
			intent.putExtra(IMAGE, R.drawable.add_plus);
		}
		super.onCreate(savedInstanceState);

		TextView tvTitle = (TextView) findViewById(R.id.tvFolderScenTitle);
		tvTitle.setText(R.string.select_folder);

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Puts the picked folder or file on the wipe list, unless the list already covers it.
	 */
	@Override
	public void functionClick(String path) {
		if (!new File(path).exists()) {
			Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		Database db = new Database(this);
		db.open();
		if (db.IsFolderPresentInFolderTable(path)) {
			Toast.makeText(this, R.string.entry_already_exist, Toast.LENGTH_SHORT).show();
		} else {
			db.insertIntoFolderTable(path);
			WriteLogToFile.write_general_log("WipeFolders - added " + path, this);
			Toast.makeText(this, path + " : " + getString(R.string.changes_saved_successfully),
					Toast.LENGTH_SHORT).show();
		}
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.wipe_context_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete_wipe_context_menu:
			showDeleteOneDialog();
			return true;
		case R.id.delete_all_wipe_context_menu:
			showDeleteAllDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows the listed folders; the one tapped is taken off the list.
	 */
	private void showDeleteOneDialog() {
		Database db = new Database(this);
		db.open();
		Cursor cur = db.getFolderTableCursor();
		final long[] ids = new long[cur.getCount()];
		final String[] paths = new String[cur.getCount()];
		int i = 0;
		while (cur.moveToNext()) {
			ids[i] = cur.getLong(cur.getColumnIndex(Database.KEY_ID));
			paths[i] = cur.getString(cur.getColumnIndex(Database.KEY_FOLDER_PATH));
			i++;
		}
		cur.close();
		db.close();

		if (paths.length == 0) {
			Toast.makeText(this, R.string.no_information_has_been_selected_for_deletion,
					Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.folders_from_the_list_created_by_you);
		builder.setItems(paths, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Database db = new Database(WipeFolders.this);
				db.open();
				db.deleteFolderTableItems(ids[which]);
				db.close();
				WriteLogToFile.write_general_log("WipeFolders - removed " + paths[which], WipeFolders.this);
				Toast.makeText(WipeFolders.this, R.string.deleted_successfully, Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	private void showDeleteAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.are_you_sure_you_want_to_delete_all_entries_from_the_list);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Database db = new Database(WipeFolders.this);
				db.open();
				db.deleteFolderTableAll();
				db.close();
				WriteLogToFile.write_general_log("WipeFolders - removed all", WipeFolders.this);
			}
		});
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}
}
