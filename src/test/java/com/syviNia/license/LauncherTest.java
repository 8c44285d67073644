package com.syviNia.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.commonGlobalVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void theLauncherIconOpensTheLicenceAgreement() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(License.class.getName(), found.get(0).activityInfo.name);

		Activity license = Robolectric.buildActivity(License.class, main).setup().get();

		assertEquals(1, ((ViewGroup) license.findViewById(R.id.middelLayout)).getChildCount());
		String eula = ((TextView) license.findViewById(R.id.tvEula)).getText().toString();
		assertTrue(eula, eula.contains(license.getString(R.string.end_user_license_agreement_for_escan_software_product)));
		assertEquals(license.getString(R.string.accept), ((TextView) license.findViewById(R.id.btn_activate)).getText().toString());
	}

	/** Accept runs the first-run setup and opens the registration form for enrolment. */
	@Test
	public void acceptSetsUpTheAppAndOpensTheEnrolmentForm() throws Exception {
		Activity license = Robolectric.buildActivity(License.class).setup().get();
		license.findViewById(R.id.btn_activate).performClick();

		Intent next = null;
		for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(license).getNextStartedActivity();
		}
		assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra(License.ACTIVATION_USING, 0));

		String base = commonGlobalVariables.getDirectoryPath(license);
		String blocker = new String(Files.readAllBytes(new File(base + "/.eScanWeb/blockerPage.html").toPath()), "UTF-8");
		assertTrue(blocker, blocker.contains(license.getString(R.string.this_website_is_blocked_)));
		assertTrue(new File(commonGlobalVariables.getNewDatabasePath(license) + "/signatures.txt").exists());

		Activity form = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
		assertEquals(form.getString(R.string.enroll_device), ((TextView) form.findViewById(R.id.btn_activate)).getText().toString());
	}
}
