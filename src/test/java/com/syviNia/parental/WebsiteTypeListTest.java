package com.syviNia.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivelor.sdk.Cturlfsdk;
import com.syviNia.adp.work.R;
import com.syviNia.common.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * F3 web categories: toggle, update from the URL-category SDK stand-in (UpdateCategoryThread), revert to Groups.csv.
 */
@RunWith(RobolectricTestRunner.class)
public class WebsiteTypeListTest {

	private static final int GAMES = 17;
	private static final int GAMBLING = 18;

	private Application app;
	private WebsiteTypeList screen;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ParentalServiceTest.enrolled(app);
	}

	@After
	public void tearDown() {
		System.clearProperty(Cturlfsdk.DATA_PROPERTY);
	}

	private Boolean blocked(int categoryId) {
		Database db = new Database(app);
		db.open();
		try {
			return db.checkCategoryId(categoryId) ? db.getCategoryStatus(categoryId) : null;
		} finally {
			db.close();
		}
	}

	private int rows() {
		return screen.getListView().getAdapter().getCount();
	}

	/** Runs the main looper until the list has the rows wanted (the tasks run on background threads). */
	private void waitForRows(int wanted) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (rows() != wanted && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(wanted, rows());
	}

	private View row(String name) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, list);
			if (name.equals(((TextView) view.findViewById(R.id.tvRow)).getText().toString())) {
				list.performItemClick(view, i, adapter.getItemId(i));
				return view;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void categoriesAreUpdatedToggledAndRevertedToTheDefaults() throws Exception {
		screen = Robolectric.buildActivity(WebsiteTypeList.class).setup().get();
		assertEquals(app.getString(R.string.website_categories),
				((TextView) screen.findViewById(R.id.tvPickerHead)).getText().toString());
		assertEquals(0, rows());

		screen.findViewById(R.id.btnUpdateCategory).performClick();
		waitForRows(65);
		assertEquals(Boolean.FALSE, blocked(GAMES));

		row(app.getString(R.string.games));
		assertEquals(Boolean.TRUE, blocked(GAMES));
		assertTrue(((CheckBox) screen.getListView().getAdapter().getView(GAMES, null, screen.getListView())
				.findViewById(R.id.cbRow)).isChecked());

		shadowOf(screen).clickMenuItem(R.id.revertToDefault);
		long end = System.currentTimeMillis() + 10000;
		while ((blocked(GAMES) != Boolean.FALSE || blocked(GAMBLING) != Boolean.TRUE) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("Groups.csv leaves games allowed", Boolean.FALSE, blocked(GAMES));
		assertEquals("Groups.csv blocks gambling", Boolean.TRUE, blocked(GAMBLING));
	}

	@Test
	public void selectAllTogglesEveryCategoryAndNoNetworkRefusesTheUpdate() throws Exception {
		Database db = new Database(app);
		db.open();
		db.insertCategory(GAMES, "Games", "Online games", false);
		db.insertCategory(GAMBLING, "Gambling", "Betting", true);
		db.close();
		screen = Robolectric.buildActivity(WebsiteTypeList.class).setup().get();

		shadowOf(screen).clickMenuItem(R.id.select);
		assertEquals(Boolean.TRUE, blocked(GAMES));
		assertEquals(Boolean.TRUE, blocked(GAMBLING));
		shadowOf(screen).clickMenuItem(R.id.select);
		assertEquals(Boolean.FALSE, blocked(GAMES));
		assertEquals(Boolean.FALSE, blocked(GAMBLING));

		shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		screen.findViewById(R.id.btnUpdateCategory).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(2, rows());
	}

	@Test
	public void cancellingTheUpdateStopsAddingCategories() throws Exception {
		// the SDK stand-in reads its domain list from a pipe: the update waits there until the test has cancelled it
		File pipe = new File(app.getCacheDir(), "domains");
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		System.setProperty(Cturlfsdk.DATA_PROPERTY, pipe.getPath());

		final UpdateCategoryThread update = new UpdateCategoryThread();
		final boolean[] started = new boolean[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == UpdateCategoryThread.START) {
					started[0] = true;
					update.cancel(false);
				}
			}
		};
		WebsiteTypeList.isClickable = false;
		update.execute(app, handler);
		long end = System.currentTimeMillis() + 10000;
		while (!started[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(started[0]);
		FileOutputStream out = new FileOutputStream(pipe);
		out.write("example.com|17\n".getBytes("UTF-8"));
		out.close();
		// onCancelled runs once the background work has ended, and frees the screen's buttons
		end = System.currentTimeMillis() + 10000;
		while (!WebsiteTypeList.isClickable && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(WebsiteTypeList.isClickable);
		assertEquals(null, blocked(GAMES));
		assertEquals(null, blocked(0));
	}
}
