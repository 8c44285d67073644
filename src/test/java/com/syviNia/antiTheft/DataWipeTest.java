package com.syviNia.antiTheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.syviNia.adp.work.R;
import com.syviNia.antiTheftCloud.AntiTheftTestSupport;
import com.syviNia.common.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Data wipe settings and the list of folders a wipe deletes. */
@RunWith(RobolectricTestRunner.class)
public class DataWipeTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AntiTheftTestSupport.enrolled(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private List<String> listed() {
		List<String> paths = new ArrayList<String>();
		Database db = new Database(app);
		db.open();
		Cursor cursor = db.getFolderTableCursor();
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(cursor.getColumnIndex(Database.KEY_FOLDER_PATH)));
		}
		cursor.close();
		db.close();
		return paths;
	}

	private static void add(WipeFolders screen, String name) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((android.widget.TextView) row.findViewById(R.id.txtFolderFileNameExplorer)).getText().toString().equals(name)) {
				row.findViewById(R.id.imgBtnRightListExplorer).performClick();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void foldersAreAddedFromTheBrowserAndDeletedOneOrAll() {
		File storage = Environment.getExternalStorageDirectory();
		File photos = new File(storage, "Photos");
		File notes = new File(storage, "Notes");
		photos.mkdirs();
		notes.mkdirs();

		Data_wipe_preference settings = Robolectric.buildActivity(Data_wipe_preference.class).setup().get();
		CheckBoxPreference enable = (CheckBoxPreference) settings.findPreference(Data_wipe_preference.KEY_ENABLE_DATA_WIPE);
		Preference folders = settings.findPreference("inner_pref");
		assertFalse(folders.isEnabled());
		if (enable.getOnPreferenceChangeListener().onPreferenceChange(enable, Boolean.TRUE)) {
			enable.setChecked(true);
		}
		assertTrue(folders.isEnabled());
		folders.getOnPreferenceClickListener().onPreferenceClick(folders);
		Intent started = shadowOf(settings).getNextStartedActivity();

		WipeFolders screen = Robolectric.buildActivity(WipeFolders.class, started).setup().get();
		add(screen, "Photos");
		add(screen, "Notes");
		add(screen, "Notes");
		assertEquals(app.getString(R.string.entry_already_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(2, listed().size());

		shadowOf(screen).clickMenuItem(R.id.delete_wipe_context_menu);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(photos.getAbsolutePath(), shadowOf(choose).getItems()[0].toString());
		shadowOf(choose).clickOnItem(0);
		assertEquals(List.of(notes.getAbsolutePath()), listed());

		shadowOf(screen).clickMenuItem(R.id.delete_all_wipe_context_menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(listed().isEmpty());
		assertTrue(notes.isDirectory());
	}

	@Test
	public void leavingWithWipeOnAndNothingSelectedWarnsAndCancelTurnsItOff() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(Data_wipe_preference.KEY_ENABLE_DATA_WIPE, true).commit();
		Data_wipe_preference settings = Robolectric.buildActivity(Data_wipe_preference.class).setup().get();
		settings.onBackPressed();
		assertFalse(settings.isFinishing());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_information_has_been_selected_for_deletion),
				shadowOf(warning).getTitle().toString());
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
				.getBoolean(Data_wipe_preference.KEY_ENABLE_DATA_WIPE, true));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(Data_wipe_preference.KEY_ENABLE_DATA_WIPE, true)
				.putBoolean(Data_wipe_preference.KEY_PERSONAL_DATA, true).commit();
		Data_wipe_preference chosen = Robolectric.buildActivity(Data_wipe_preference.class).setup().get();
		chosen.onBackPressed();
		assertTrue(chosen.isFinishing());
	}
}
