package com.syviNia.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.license.EscanEncoder;
import com.syviNia.parentalcontrol.events.MyAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * F1 parental mode (ParentalService as the dashboard's mode dialog starts it) and F2 app blocking.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalServiceTest {

	static final String GAME = "com.example.game";
	static final String SECRET_CODE = "1234";

	private Application app;
	private ServiceController<ParentalService> service;

	/** The prefs that a finished enrolment leaves (secret code, first-run time). */
	static void enrolled(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("cn_dsa", EscanEncoder.androidEncode(SECRET_CODE))
				.putString("itfs", EscanEncoder.androidEncode(String.valueOf(System.currentTimeMillis() - 86400000L)))
				.putString("user_mobile_number", "5550100").commit();
		PackageInfo game = new PackageInfo();
		game.packageName = GAME;
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = GAME;
		game.applicationInfo.nonLocalizedLabel = "Game";
		shadowOf(context.getPackageManager()).installPackage(game);
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		enrolled(app);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/** What the dashboard's mode dialog does for the mode chosen (0 none, 1 website, 2 application, 3 both). */
	private void chooseMode(int which) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("parentalLockState", which != 0)
				.putInt("parental_mode", which).commit();
		Intent intent = new Intent(app, ParentalService.class).putExtra("isRunning", which != 0)
				.putExtra("parental_mode", which);
		if (service == null) {
			service = Robolectric.buildService(ParentalService.class, intent).create();
		} else {
			service.withIntent(intent);
		}
		service.startCommand(0, 1);
	}

	private void bringToFront(String packageName) {
		UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
				.setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
	}

	/** The next activity started within the time given, null if none. */
	static Intent nextStarted(Application app, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void applicationModeBlocksADisallowedAppInFrontOnceAfterAModeChangeAndModeNoneStopsTheService() throws Exception {
		Intent urlChanged = new Intent(MyAccessibilityService.ACTION_URL_CHANGED);
		chooseMode(ParentalService.WEBSITE);
		assertFalse(shadowOf(app).getReceiversForIntent(urlChanged).isEmpty());
		chooseMode(ParentalService.APPLICATION);
		assertTrue(shadowOf(app).getReceiversForIntent(urlChanged).isEmpty());
		bringToFront(GAME);

		Intent blocked = nextStarted(app, 5000);
		assertNotNull("no block screen", blocked);
		assertEquals(BlockApplicationActivity.class.getName(), blocked.getComponent().getClassName());
		assertEquals(GAME, blocked.getStringExtra("packageName"));
		assertEquals(ParentalLoginActivity.APPLICATION, blocked.getIntExtra(ParentalLoginActivity.BLOCK_TYPE, 0));
		assertNull(nextStarted(app, 1500));

		chooseMode(ParentalService.NONE);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void aRestartWithoutIntentIsStartedAgainAtDestroyAndACrashStillReachesTheEarlierHandler() throws Exception {
		Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> reached = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> reached.add(ex));
		try {
			chooseMode(ParentalService.APPLICATION);
			service.get().onStartCommand(null, 0, 2);
			RuntimeException crash = new RuntimeException("crash");
			Thread failing = new Thread(() -> {
				throw crash;
			});
			failing.start();
			failing.join();
			assertEquals(Collections.singletonList(crash), reached);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(earlier);
		}
		while (shadowOf(app).getNextStartedService() != null) {
			// the starts so far are not the one looked for
		}
		service.destroy();
		service = null;
		assertEquals(ParentalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private ParentalLoginActivity enterCode(Intent intent, String code) {
		ParentalLoginActivity login = Robolectric.buildActivity(ParentalLoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.etPassword)).setText(code);
		login.findViewById(R.id.btnEnter).performClick();
		return login;
	}

	@Test
	public void aBlockedAppIsExcludedWithTheSecretCodeAndAWrongCodeIsRefused() throws Exception {
		chooseMode(ParentalService.APPLICATION);
		bringToFront(GAME);
		Intent blocked = nextStarted(app, 5000);

		BlockApplicationActivity block = Robolectric.buildActivity(BlockApplicationActivity.class, blocked).setup().get();
		String text = ((TextView) block.findViewById(R.id.tv_block_app_string)).getText().toString();
		assertTrue(text, text.contains("Game") && text.contains("blocked"));
		block.findViewById(R.id.btnAddExclusion).performClick();
		Intent login = shadowOf(block).getNextStartedActivity();
		assertEquals(ParentalLoginActivity.class.getName(), login.getComponent().getClassName());

		SharedPreferences allowed = app.getSharedPreferences(ApplicationList.APPLICATION_PREFERENCE, 0);
		ParentalLoginActivity wrong = enterCode(login, "9999");
		assertEquals(app.getString(R.string.secret_Code_incorrect),
				((TextView) wrong.findViewById(R.id.tvSecretCodeError)).getText().toString());
		assertFalse(wrong.isFinishing());
		assertFalse(allowed.getBoolean(GAME, false));

		ParentalLoginActivity right = enterCode(login, SECRET_CODE);
		assertTrue(right.isFinishing());
		assertTrue(allowed.getBoolean(GAME, false));
	}

	@Test
	public void oneTimeAccessAllowsNothingForLaterAndTheAppListAllowsApps() throws Exception {
		Intent blocked = new Intent(app, BlockApplicationActivity.class).putExtra("packageName", GAME)
				.putExtra(ParentalLoginActivity.BLOCK_TYPE, ParentalLoginActivity.APPLICATION);
		ActivityController<BlockApplicationActivity> controller = Robolectric.buildActivity(BlockApplicationActivity.class, blocked).setup();
		BlockApplicationActivity block = controller.get();
		block.onOneTimeAccessClick(null);
		Intent login = shadowOf(block).getNextStartedActivity();
		assertEquals(BlockApplicationActivity.ONE_TIME, login.getIntExtra(BlockApplicationActivity.EXCLUSION_TYPE, -1));
		// the block screen pausing under the login screen does not send the user home
		controller.pause();
		assertNull(shadowOf(block).getNextStartedActivity());
		assertTrue(enterCode(login, SECRET_CODE).isFinishing());
		SharedPreferences allowed = app.getSharedPreferences(ApplicationList.APPLICATION_PREFERENCE, 0);
		assertFalse(allowed.contains(GAME));

		// the app list: a tap allows the app, a second tap disallows it, select all allows every app
		ApplicationList list = Robolectric.buildActivity(ApplicationList.class).setup().get();
		ListView listView = list.getListView();
		ListAdapter adapter = listView.getAdapter();
		int position = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (GAME.equals(((ApplicationInfo) adapter.getItem(i)).packageName)) {
				position = i;
			}
			assertFalse(app.getPackageName().equals(((ApplicationInfo) adapter.getItem(i)).packageName));
		}
		View row = adapter.getView(position, null, listView);
		assertEquals("Game", ((TextView) row.findViewById(R.id.tvRow)).getText().toString());
		listView.performItemClick(row, position, position);
		assertTrue(allowed.getBoolean(GAME, false));
		listView.performItemClick(row, position, position);
		assertFalse(allowed.getBoolean(GAME, true));
		shadowOf(list).clickMenuItem(R.id.select);
		assertTrue(allowed.getBoolean(GAME, false));

		// an allowed app in front passes
		chooseMode(ParentalService.APPLICATION);
		bringToFront(GAME);
		assertNull(nextStarted(app, 2500));
	}

	/** The last start of ParentalService among the services started (the boot also reaches other receivers). */
	private Intent startedParentalService() {
		Intent found = null;
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (ParentalService.class.getName().equals(started.getComponent().getClassName())) {
				found = started;
			}
		}
		assertNotNull("ParentalService not started", found);
		return found;
	}

	@Test
	public void bootRestartsTheServiceInTheStoredModeUnlessTheClockWasTurnedBack() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("parentalLockState", true).putInt("parental_mode", ParentalService.BOTH).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = startedParentalService();
		assertEquals(ParentalService.BOTH, started.getIntExtra("parental_mode", 0));
		assertTrue(started.getBooleanExtra("isRunning", false));

		// the first run lies in the future: the device time was changed, the protection is taken down
		prefs.edit().putString("itfs", EscanEncoder.androidEncode(String.valueOf(System.currentTimeMillis() + 86400000L)))
				.commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				app.getPackageManager().getComponentEnabledSetting(
						new android.content.ComponentName(app, ParentalBroadcastReceiver.class)));
		assertEquals(ParentalService.NONE, startedParentalService().getIntExtra("parental_mode", -1));
	}
}
