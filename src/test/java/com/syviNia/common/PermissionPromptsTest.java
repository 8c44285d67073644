package com.syviNia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.communication.Enrolled;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionPromptsTest {

	@Before
	public void enrolled() {
		Enrolled.device(10443);
	}

	/** Presses Next, checks the screen it opens, and answers it with the given result. */
	private Activity next(Class<? extends Activity> prompt, String expectedAction, int answer) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(prompt).setup();
		Activity activity = controller.get();
		activity.findViewById(R.id.btnOkCommon).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(expectedAction, opened.intent.getAction());
		shadowOf(activity).receiveResult(opened.intent, answer, null);
		return activity;
	}

	@Test
	public void eachPromptOpensItsSystemScreenAndEndsWhenItComesBack() throws Exception {
		Activity admin = next(DeviceAdminActivity.class, DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, Activity.RESULT_OK);
		assertEquals(admin.getString(R.string.device_administrator), ((TextView) admin.findViewById(R.id.commonTitleId)).getText().toString());
		assertTrue(admin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(admin).getResultCode());

		assertTrue(next(DevicePermisionActivity.class, Settings.ACTION_USAGE_ACCESS_SETTINGS, Activity.RESULT_CANCELED).isFinishing());
		assertTrue(next(AccessibilityPermisionActivity.class, Settings.ACTION_ACCESSIBILITY_SETTINGS, Activity.RESULT_CANCELED).isFinishing());

		ActivityInfo receiver = RuntimeEnvironment.getApplication().getPackageManager().getReceiverInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), DeviceAdminEscanReceiver.class), PackageManager.GET_META_DATA);
		assertEquals("android.permission.BIND_DEVICE_ADMIN", receiver.permission);
		assertEquals(R.xml.device_admin_receiver, receiver.metaData.getInt("android.app.device_admin"));
	}

	@Test
	public void refusingTheDeviceAdminKeepsThePromptAndSkipClosesIt() {
		Activity admin = next(DeviceAdminActivity.class, DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, Activity.RESULT_CANCELED);
		assertFalse(admin.isFinishing());

		admin.findViewById(R.id.btnCloseCommon).performClick();
		assertTrue(admin.isFinishing());
		assertEquals(2000, shadowOf(admin).getResultCode());
	}
}
