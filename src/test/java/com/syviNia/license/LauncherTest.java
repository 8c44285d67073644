package com.syviNia.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.syviNia.adp.work.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

		String eula = ((TextView) license.findViewById(R.id.tvEula)).getText().toString();
		assertTrue(eula, eula.contains(license.getString(R.string.end_user_license_agreement_for_escan_software_product)));
		assertEquals(license.getString(R.string.accept), ((TextView) license.findViewById(R.id.btn_activate)).getText().toString());
	}
}
