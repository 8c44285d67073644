package com.syviNia.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syviNia.additional.AdditionalActivity;
import com.syviNia.adp.work.R;
import com.syviNia.adp.work.UninstallInfoActivity;
import com.syviNia.common.DeviceAdminEscanReceiver;
import com.syviNia.common.commonGlobalVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * F5 uninstall protection: the package installer (and the settings while block_settings is set) in front asks for
 * the secret code.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallProtectionTest {

	private static final String INSTALLER = "com.android.packageinstaller";

	private Application app;
	private ServiceController<ParentalService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ParentalServiceTest.enrolled(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("parentalLockState", true)
				.putInt("parental_mode", ParentalService.APPLICATION).commit();
		Intent intent = new Intent(app, ParentalService.class).putExtra("isRunning", true)
				.putExtra("parental_mode", ParentalService.APPLICATION);
		service = Robolectric.buildService(ParentalService.class, intent).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	private Intent guardFor(String packageName, long millis) throws InterruptedException {
		UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
				.setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
		return ParentalServiceTest.nextStarted(app, millis);
	}

	private UnistallProtectionLogin enterCode(Intent intent, String code) {
		UnistallProtectionLogin login = Robolectric.buildActivity(UnistallProtectionLogin.class, intent).setup().get();
		((EditText) login.findViewById(R.id.etPassword)).setText(code);
		login.findViewById(R.id.btnEnter).performClick();
		return login;
	}

	@Test
	public void theUninstallerAsksTheSecretCodeTheRightCodeLetsItGoOnAWrongOneNot() throws Exception {
		Intent guard = guardFor(INSTALLER, 5000);
		assertNotNull("no secret code screen", guard);
		assertEquals(UnistallProtectionLogin.class.getName(), guard.getComponent().getClassName());
		assertEquals(INSTALLER, guard.getStringExtra("packageName"));

		UnistallProtectionLogin wrong = enterCode(guard, "0000");
		assertEquals(app.getString(R.string.secret_Code_incorrect),
				((TextView) wrong.findViewById(R.id.tvSecretCodeError)).getText().toString());
		assertFalse(wrong.isFinishing());
		wrong.onBackPressed();
		Intent home = shadowOf(wrong).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(wrong.isFinishing());

		UnistallProtectionLogin right = enterCode(guard, ParentalServiceTest.SECRET_CODE);
		assertTrue(right.isFinishing());
		assertEquals(null, shadowOf(right).getNextStartedActivity());
	}

	@Test
	public void settingsAreGuardedOnlyWhileBlockSettingsIsSetAndTheInstallerOpensTheUninstallNotice() throws Exception {
		// a system app: the app list leaves it allowed
		app.getSharedPreferences(ApplicationList.APPLICATION_PREFERENCE, 0).edit().putBoolean("com.android.settings", true)
				.commit();
		assertEquals(null, guardFor("com.android.settings", 2500));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("block_settings", true).commit();
		assertEquals(UnistallProtectionLogin.class.getName(), guardFor("com.android.settings", 5000).getComponent().getClassName());

		// with device admin on, the installer in front also opens the uninstall notice
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminEscanReceiver.class));
		Intent login = guardFor(INSTALLER, 5000); // the newest first, unless the poll came between the two
		Intent info = ParentalServiceTest.nextStarted(app, 5000);
		if (login.getComponent().getClassName().equals(UninstallInfoActivity.class.getName())) {
			Intent swap = info;
			info = login;
			login = swap;
		}
		assertEquals(UnistallProtectionLogin.class.getName(), login.getComponent().getClassName());
		assertEquals(UninstallInfoActivity.class.getName(), info.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(UninstallInfoActivity.class, info).setup().get();
		assertEquals(app.getString(R.string.uninstall),
				((TextView) screen.findViewById(R.id.commonTitleId)).getText().toString());
		screen.findViewById(R.id.btnOkCommon).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theAdditionalTabsUninstallAsksTheSystemAndTheNoticeIsSkippedOnce() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminEscanReceiver.class));
		AdditionalActivity additional = Robolectric.buildActivity(AdditionalActivity.class).setup().get();
		Preference entry = additional.findPreference(AdditionalActivity.KEY_UNINSTALL);
		assertEquals(app.getString(R.string.uninstall), entry.getTitle().toString());
		entry.getOnPreferenceClickListener().onPreferenceClick(entry);
		Intent delete = shadowOf(additional).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + app.getPackageName(), delete.getDataString());

		service.get().onUnInstallation(); // the installer that this request opens
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
				.getBoolean(commonGlobalVariables.KEY_CALLED_BY_ADDITIONAL, true));
	}
}
