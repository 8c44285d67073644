package com.syviNia.adp.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.syviNia.additional.AdditionalActivity;
import com.syviNia.alert.AlertActivity;
import com.syviNia.antiTheft.Data_wipe_preference;
import com.syviNia.antiTheft.Locate;
import com.syviNia.antiTheft.SIMWatchPreference;
import com.syviNia.antiTheftCloud.Block;
import com.syviNia.antivirus.Scan_Schedule_Pref_Activity;
import com.syviNia.antivirus.UpdateService;
import com.syviNia.appstore.AppStoreSetting;
import com.syviNia.backup.ContactBackupPopUpActivity;
import com.syviNia.backup.SMSbackupDBActivity;
import com.syviNia.contentLibrary.ContentLibraryMain;
import com.syviNia.help.MainHelp;
import com.syviNia.license.FirstRun;
import com.syviNia.license.License;
import com.syviNia.login.Login;
import com.syviNia.parental.ApplicationList;
import com.syviNia.parental.WebsiteTypeList;
import com.syviNia.privacy.CategoryWisePrivacyActivity;
import com.syviNia.smsncallFilter.blacklistMainPage;
import com.syviNia.smsncallFilter.mainFilterPage;
import com.syviNia.smsncallFilter.whitelistMainPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The dashboard's status texts and the screens its tiles and buttons open. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** Behind the licence check: the first run, then what a finished enrolment leaves. */
	@Before
	public void enrolled() throws Exception {
		FirstRun.accept();
		long now = System.currentTimeMillis();
		FirstRun.enrolled(RuntimeEnvironment.getApplication(), now + 30 * FirstRun.DAY, now - FirstRun.DAY, false);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("update_date", now - FirstRun.DAY).commit();
	}

	private ActivityController<EScanAntivirusMainActivity> dashboard() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		Intent intent = shadowOf(login).getNextStartedActivity();
		ActivityController<EScanAntivirusMainActivity> controller =
				Robolectric.buildActivity(EScanAntivirusMainActivity.class, intent).setup();
		while (shadowOf(controller.get()).getNextStartedActivity() != null) {
		}
		return controller;
	}

	@Test
	public void theDashboardShowsTheLicenceUpdateAndComplianceStatus() {
		EScanAntivirusMainActivity main = dashboard().get();

		assertEquals(View.GONE, main.findViewById(R.id.tvLicError).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnadmin).getVisibility());
		// On the first start no scan has stored the definitions path yet: the update folder is checked.
		assertEquals(View.GONE, main.findViewById(R.id.tvAntivirusError).getVisibility());
		assertTrue(main.findViewById(R.id.btnScan).isEnabled());
		String update = ((TextView) main.findViewById(R.id.tvAntivirusLastUpdate)).getText().toString();
		assertTrue(update, update.startsWith(main.getString(R.string.last_Update) + " : "));
		assertEquals(main.getString(R.string.status_healthy), text(main.findViewById(R.id.Alert)));
		assertEquals(main.getString(R.string.protection) + " : " + main.getString(R.string.disabled),
				text(main.findViewById(R.id.AntiVirusL)));
	}

	@Test
	public void eachTileAndButtonOpensItsScreen() {
		ActivityController<EScanAntivirusMainActivity> controller = dashboard();
		Object[][] opens = {
				{ R.id.Additional, AdditionalActivity.class },
				{ R.id.privacyAdvisor, CategoryWisePrivacyActivity.class },
				{ R.id.AppStore, AppStoreSetting.class },
				{ R.id.ContentLibrary, ContentLibraryMain.class },
				{ R.id.Anti_Theft_Cloud, Block.class },
				{ R.id.btnAntiTheftBlock, Block.class },
				{ R.id.btnAntiTheftDataWipe, Data_wipe_preference.class },
				{ R.id.btnAntiTheftGpsFind, Locate.class },
				{ R.id.btnAntiTheftSimWatch, SIMWatchPreference.class },
				{ R.id.btnBlockApps, ApplicationList.class },
				{ R.id.btnBlockWeb, WebsiteTypeList.class },
				{ R.id.btnMode, mainFilterPage.class },
				{ R.id.btnBlackList, blacklistMainPage.class },
				{ R.id.btnWhiteList, whitelistMainPage.class },
				{ R.id.btnBackup, ContactBackupPopUpActivity.class },
				{ R.id.btnSMSBackup, SMSbackupDBActivity.class },
				{ R.id.btnSMSRestore, SMSbackupDBActivity.class },
				{ R.id.btnBackupRestoreLog, com.syviNia.backup.BackupRestoreLogActivity.class },
				{ R.id.btnAdditional, Scan_Schedule_Pref_Activity.class },
				{ R.id.btndetail, AlertActivity.class },
				{ R.id.ivHelp, MainHelp.class },
				{ R.id.btnadmin, Login.class } };
		for (Object[] open : opens) {
			controller.pause().resume();
			EScanAntivirusMainActivity main = controller.get();
			View button = main.findViewById((Integer) open[0]);
			assertNotNull(main.getResources().getResourceEntryName((Integer) open[0]), button);
			button.performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertNotNull(main.getResources().getResourceEntryName((Integer) open[0]), next);
			assertEquals(main.getResources().getResourceEntryName((Integer) open[0]),
					((Class<?>) open[1]).getName(), next.getComponent().getClassName());
		}
		controller.pause().resume();
		while (shadowOf(controller.get()).getNextStartedService() != null) {
		}
		controller.get().findViewById(R.id.btnUpdate).performClick();
		assertEquals(UpdateService.class.getName(),
				shadowOf(controller.get()).getNextStartedService().getComponent().getClassName());
	}

	private static String text(View tile) {
		return ((TextView) tile.findViewById(R.id.txtvDBPrivacyProtectionCustom)).getText().toString();
	}
}
