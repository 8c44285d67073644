package com.syviNia.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.ApplicationRestraction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ManagementServer;

import java.io.File;
import java.nio.file.Files;

/** The registration form's checks and enrolment with the management server. */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest {

	private ManagementServer server;

	@Before
	public void firstRunDone() {
		// What the first-run setup (InitializingThread) leaves behind.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("itfs", EscanEncoder.androidEncode(String.valueOf(System.currentTimeMillis())))
				.putString(commonGlobalVariables.RECOVERY_PASSWORD, EscanEncoder.androidEncode("12345678"))
				.commit();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private Activity form(String mobile, String host, String port) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
				.putExtra(License.ACTIVATION_USING, 2);
		Activity form = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.etMobileNumber)).setText(mobile);
		((EditText) form.findViewById(R.id.etServer)).setText(host);
		((EditText) form.findViewById(R.id.etPort)).setText(port);
		form.findViewById(R.id.btn_activate).performClick();
		return form;
	}

	@Test
	public void enrolmentIsRefusedByTheServersLicenceCheckAndTheReasonShown() throws Exception {
		File data = Files.createTempDirectory("management").toFile();
		copy(new File("stubs/data/management"), data);
		server = ManagementServer.start(0, data);

		Activity form = form("5550100", "127.0.0.1", String.valueOf(server.port()));
		Intent connect = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(ConnectToServer.class.getName(), connect.getComponent().getClassName());
		Activity popup = Robolectric.buildActivity(ConnectToServer.class, connect).setup().get();
		assertEquals(popup.getString(R.string.enrolling_now_please_wait_),
				((TextView) popup.findViewById(R.id.tvMessage)).getText().toString());

		Intent refusal = null;
		for (long end = System.currentTimeMillis() + 40000; refusal == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(popup).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(ApplicationRestraction.class.getName())) {
				refusal = next;
			}
		}
		Activity restraction = Robolectric.buildActivity(ApplicationRestraction.class, refusal).setup().get();
		assertEquals("Message from server - NOTLICENSED",
				((TextView) restraction.findViewById(R.id.tvMessageRestraction)).getText().toString());
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(popup);
		assertEquals(false, pref.getBoolean(RegistrationJava.IS_REGISTER_ON_LOCAL_SERVER, false));
	}

	@Test
	public void theFormRefusesAMissingMobileNumberABadServerAndAPortOutOfRange() {
		String[][] cases = {
				{ "", "127.0.0.1", "8080", "please_enter_mobile_number" },
				{ "5550100", "bad_host!", "8080", "please_enter_valid_server_address" },
				{ "5550100", "127.0.0.1", "", "please_enter_port" },
				{ "5550100", "127.0.0.1", "70000", "please_enter_valid_port" } };
		int[] messages = { R.string.please_enter_mobile_number, R.string.please_enter_valid_server_address,
				R.string.please_enter_port, R.string.please_enter_valid_port };
		for (int i = 0; i < cases.length; i++) {
			Activity form = form(cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(cases[i][3], form.getString(messages[i]),
					((TextView) form.findViewById(R.id.tvError)).getText().toString());
			assertNull(cases[i][3], shadowOf(form).getNextStartedActivityForResult());
		}
	}

	private static void copy(File from, File to) throws java.io.IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}
}
