package com.syviNia.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * F3 allowed (WebsiteList) and blocked (BlockWebsite) website lists with their add/change popups.
 */
@RunWith(RobolectricTestRunner.class)
public class WebsiteListTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ParentalServiceTest.enrolled(app);
	}

	private ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.blacklist_view);
	}

	private String shown(Activity screen, int position) {
		ListView list = list(screen);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.app_name)).getText()
				.toString();
	}

	/** Types the name into the popup the intent opens and saves it; gives the popup. */
	private Activity save(Class<? extends Activity> popupClass, Intent intent, String name) {
		Activity popup = Robolectric.buildActivity(popupClass, intent).setup().get();
		((EditText) popup.findViewById(R.id.edtAddWebsiteName)).setText(name);
		popup.findViewById(R.id.btnOkCommon).performClick();
		return popup;
	}

	private void rowMenu(Activity screen, int itemId, int position) {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position,
				list(screen).getAdapter().getItemId(position));
		RoboMenuItem item = new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		screen.onContextItemSelected(item);
	}

	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void allowedSitesAreAddedChangedAndDeleted() {
		ActivityController<WebsiteList> controller = Robolectric.buildActivity(WebsiteList.class).setup();
		WebsiteList screen = controller.get();
		assertEquals(app.getString(R.string.exclusion_list),
				((TextView) screen.findViewById(R.id.tvPageHead)).getText().toString());

		screen.addButtonClick(null);
		Intent add = shadowOf(screen).getNextStartedActivity();
		Activity popup = save(AddWebsitePopupActivity.class, add, "https://www.example.com");
		assertTrue(popup.isFinishing());
		assertEquals(app.getString(R.string.website_name_added_to_the_list), ShadowToast.getTextOfLatestToast());
		save(AddWebsitePopupActivity.class, add, "school.example");
		shadowOf(screen).receiveResult(add, Activity.RESULT_CANCELED, null);
		assertEquals(2, list(screen).getAdapter().getCount());
		assertEquals("example.com", shown(screen, 0));

		Activity again = save(AddWebsitePopupActivity.class, add, "example.com");
		assertEquals(app.getString(R.string.entry_already_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		Activity spaced = save(AddWebsitePopupActivity.class, add, "bad site.com");
		assertEquals(app.getString(R.string.failed_space_not_allowed_in_website), ShadowToast.getTextOfLatestToast());
		assertFalse(spaced.isFinishing());

		rowMenu(screen, R.id.change_context_menu, 0);
		Intent change = shadowOf(screen).getNextStartedActivity();
		Activity changing = Robolectric.buildActivity(AddWebsitePopupActivity.class, change).setup().get();
		EditText name = (EditText) changing.findViewById(R.id.edtAddWebsiteName);
		assertEquals("example.com", name.getText().toString());
		name.setText("example.org");
		changing.findViewById(R.id.btnOkCommon).performClick();
		assertEquals(app.getString(R.string.changes_saved_successfully), ShadowToast.getTextOfLatestToast());
		shadowOf(screen).receiveResult(change, Activity.RESULT_CANCELED, null);
		assertEquals("example.org", shown(screen, 0));

		rowMenu(screen, R.id.delete_context_menu, 0);
		confirm();
		assertEquals(1, list(screen).getAdapter().getCount());
		assertEquals("school.example", shown(screen, 0));
		rowMenu(screen, R.id.delete_all_context_menu, 0);
		confirm();
		assertEquals(0, list(screen).getAdapter().getCount());
		controller.pause().stop().destroy();
	}

	@Test
	public void aSiteInTheOtherListIsRefused() {
		Database db = new Database(app);
		db.open();
		db.addWebsite("school.example");
		db.addBlockWebsite("casino.example");
		db.close();

		BlockWebsite blockList = Robolectric.buildActivity(BlockWebsite.class).setup().get();
		blockList.addButtonClick(null);
		Intent add = shadowOf(blockList).getNextStartedActivity();
		assertEquals(AddBlockWebsitePopupActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(save(AddBlockWebsitePopupActivity.class, add, "www.school.example").isFinishing());
		assertEquals(app.getString(R.string.failed_website_exist_in_allow_list), ShadowToast.getTextOfLatestToast());
		save(AddBlockWebsitePopupActivity.class, add, "games.example");
		shadowOf(blockList).receiveResult(add, Activity.RESULT_CANCELED, null);
		assertEquals(2, list(blockList).getAdapter().getCount());

		WebsiteList allowList = Robolectric.buildActivity(WebsiteList.class).setup().get();
		allowList.addButtonClick(null);
		Intent addAllowed = shadowOf(allowList).getNextStartedActivity();
		save(AddWebsitePopupActivity.class, addAllowed, "http://casino.example");
		assertEquals(app.getString(R.string.failed_website_exist_in_block_list), ShadowToast.getTextOfLatestToast());
		shadowOf(allowList).receiveResult(addAllowed, Activity.RESULT_CANCELED, null);
		assertEquals(1, list(allowList).getAdapter().getCount());
	}
}
