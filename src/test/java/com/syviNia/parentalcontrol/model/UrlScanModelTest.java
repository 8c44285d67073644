package com.syviNia.parentalcontrol.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.syviNia.adp.work.R;
import com.syviNia.antiTheftCloud.AntiTheftTestSupport;
import com.syviNia.common.Database;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.license.EscanEncoder;
import com.syviNia.login.InitializingThread;
import com.syviNia.parental.ParentalLoginActivity;
import com.syviNia.parental.ParentalService;
import com.syviNia.parentalcontrol.events.MyAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.AntiTheftServer;

/**
 * F4 web filtering in website mode: the browser's address (MyAccessibilityService) is checked by UrlScanModel
 * against the lists and the category of escanParental's lookup (the anti-theft stand-in on port 80).
 */
@RunWith(RobolectricTestRunner.class)
public class UrlScanModelTest {

	private static final String CHROME = "com.android.chrome";
	private static final String CATEGORY_PATH = "/ecsn_domain/default.aspx";

	private Application app;
	private AntiTheftServer server;
	private ServiceController<ParentalService> parental;
	private MyAccessibilityService reader;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("cn_dsa", EscanEncoder.androidEncode("1234"))
				.putString("itfs", EscanEncoder.androidEncode(String.valueOf(System.currentTimeMillis() - 86400000L)))
				.putBoolean("parentalLockState", true).putInt("parental_mode", ParentalService.WEBSITE).commit();
		PackageInfo chrome = new PackageInfo();
		chrome.packageName = CHROME;
		chrome.applicationInfo = new ApplicationInfo();
		chrome.applicationInfo.packageName = CHROME;
		shadowOf(app.getPackageManager()).installPackage(chrome);
		firstRun();
		server = com.syviNia.antiTheftCloud.AntiTheftTestSupport.startServer();

		parental = Robolectric.buildService(ParentalService.class, new Intent(app, ParentalService.class)
				.putExtra("isRunning", true).putExtra("parental_mode", ParentalService.WEBSITE)).create().startCommand(0, 1);
		reader = Robolectric.buildService(MyAccessibilityService.class).create().get();
	}

	@After
	public void tearDown() {
		parental.destroy();
		if (server != null) {
			server.stop();
		}
	}

	/** The first-run setup of the licence screen's Accept: categories of Groups.csv, block page in .eScanWeb. */
	private void firstRun() throws InterruptedException {
		final boolean[] ended = new boolean[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == InitializingThread.ENDING_DIALOG) {
					ended[0] = true;
				}
			}
		};
		new InitializingThread(app, handler, false).execute();
		long end = System.currentTimeMillis() + 20000;
		while (!ended[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("first-run setup did not end", ended[0]);
	}

	/** The browser shows the address: the accessibility event MyAccessibilityService gets. */
	private void browse(String address) {
		AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
		AccessibilityNodeInfo bar = AccessibilityNodeInfo.obtain();
		bar.setViewIdResourceName(CHROME + ":id/url_bar");
		bar.setText(address);
		shadowOf(root).addChild(bar);
		shadowOf(reader).setRootInActiveWindow(root);
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
		event.setPackageName(CHROME);
		reader.onAccessibilityEvent(event);
	}

	private boolean cached(String host) {
		Database db = new Database(app);
		db.open();
		int id = db.getCategoryId(host);
		db.close();
		return id != Database.NOT_FOUND;
	}

	/**
	 * Opens the page until the category of its host is cached; gives the number of lookups by then. The query's
	 * encoding takes its key from the clock and now and then garbles the query, which the stand-in cannot answer;
	 * once that lookup has ended the page is opened again (a new address: the reader skips a repeated one).
	 */
	private int openUntilCached(String address, String host) throws InterruptedException {
		for (int tries = 0; tries < 20; tries++) {
			int before = server.actions(CATEGORY_PATH).size();
			browse(tries == 0 ? address : address + "?try=" + tries);
			AntiTheftTestSupport.waitFor(() -> server.actions(CATEGORY_PATH).size() > before
					&& (cached(host) || server.actions(CATEGORY_PATH).get(before) == null));
			if (cached(host)) {
				return server.actions(CATEGORY_PATH).size();
			}
		}
		throw new AssertionError("the category of " + host + " was not cached");
	}

	/** The next activity started within the time given (the check runs on a background thread), null if none. */
	private Intent nextStarted(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private String read(Uri page) throws IOException {
		return new String(Files.readAllBytes(new File(page.getPath()).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void aBlockedCategoryGetsTheBlockPageWhoseLinkAllowsTheSiteWithTheSecretCode() throws Exception {
		int asked = openUntilCached("www.pokerstars.com/poker", "www.pokerstars.com");
		Intent blockPage = nextStarted(10000);
		assertNotNull("no block page", blockPage);
		assertEquals(CHROME, blockPage.getPackage());
		assertEquals(new File(commonGlobalVariables.getDirectoryPath(app) + "/.eScanWeb/blocked.html").getPath(),
				blockPage.getData().getPath());
		String html = read(blockPage.getData());
		assertTrue(html, html.contains(app.getString(R.string.this_website_is_blocked_))
				&& html.contains("http://www.pokerstars.com/poker") && html.contains(app.getString(R.string.gambling)));
		assertTrue(server.actions(CATEGORY_PATH).get(asked - 1).contains("|www.pokerstars.com|"));

		String link = html.substring(html.indexOf("href=\"") + 6, html.indexOf("\">", html.indexOf("href=\""))).replace("&amp;", "&");
		Intent allow = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(allow, 0);
		assertEquals(ParentalLoginActivity.class.getName(), handlers.get(0).activityInfo.name);
		ParentalLoginActivity login = Robolectric.buildActivity(ParentalLoginActivity.class, allow).setup().get();
		((EditText) login.findViewById(R.id.etPassword)).setText("1234");
		login.findViewById(R.id.btnEnter).performClick();
		Intent reopened = shadowOf(login).getNextStartedActivity();
		assertEquals(CHROME, reopened.getComponent().getPackageName());
		assertTrue(reopened.getDataString().startsWith("http://www.pokerstars.com/poker"));

		Database db = new Database(app);
		db.open();
		assertTrue(db.checkWebsite("pokerstars.com"));
		db.close();
		browse("www.pokerstars.com/");
		assertNull(nextStarted(2000));
	}

	@Test
	public void theBlockListBlocksAtOnceCategoriesAreCachedAndAllowedCategoriesOrAFailedLookupPass() throws Exception {
		Database db = new Database(app);
		db.open();
		db.addBlockWebsite("casino.example");
		db.close();
		browse("http://casino.example/roulette?x=1");
		Intent blocked = nextStarted(10000);
		assertTrue(read(blocked.getData()).contains(app.getString(R.string.block_list)));
		assertEquals(0, server.actions(CATEGORY_PATH).size());

		int asked = openUntilCached("miniclip.com/games", "miniclip.com");
		assertNull("games are allowed by default", nextStarted(2000));
		browse("miniclip.com/other");
		assertNull(nextStarted(2000));
		assertEquals("the second page of the host comes from the cache", asked, server.actions(CATEGORY_PATH).size());

		server.stop();
		server = null;
		browse("pokerstars.com/");
		assertNull("no category without the lookup", nextStarted(3000));
	}

	@Test
	public void anAddressBeingEditedIsNotReadAndAnUnsupportedBrowserIsBlocked() throws Exception {
		AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
		AccessibilityNodeInfo bar = AccessibilityNodeInfo.obtain();
		bar.setViewIdResourceName(CHROME + ":id/url_bar");
		bar.setText("pokerstars.com");
		bar.setFocused(true);
		shadowOf(root).addChild(bar);
		shadowOf(reader).setRootInActiveWindow(root);
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
		event.setPackageName(CHROME);
		reader.onAccessibilityEvent(event);
		assertNull(nextStarted(2000));
		assertEquals(0, server.actions(CATEGORY_PATH).size());

		// another browser, whose pages the filter cannot read, comes to the front
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new android.content.pm.ActivityInfo();
		other.activityInfo.packageName = "org.example.browser";
		other.activityInfo.name = "org.example.browser.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, other);
		android.app.usage.UsageStatsManager usm = (android.app.usage.UsageStatsManager) app
				.getSystemService(android.content.Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addEvent(org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder.buildEvent()
				.setPackage("org.example.browser").setTimeStamp(System.currentTimeMillis())
				.setEventType(android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND).build());
		Intent block = nextStarted(5000);
		assertEquals(com.syviNia.parental.BlockApplicationActivity.class.getName(), block.getComponent().getClassName());
		android.app.Activity screen = Robolectric.buildActivity(com.syviNia.parental.BlockApplicationActivity.class, block)
				.setup().get();
		assertEquals(app.getString(R.string.only_native_browsers_are_allowed_under_parental_control_mode),
				((android.widget.TextView) screen.findViewById(R.id.tv_block_app_string)).getText().toString());
		assertEquals(android.view.View.GONE, screen.findViewById(R.id.btnAddExclusion).getVisibility());
	}
}
