package com.syviNia.antiTheftCloud;

import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.events;
import static com.syviNia.antiTheftCloud.AntiTheftTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syviNia.additional.MessageHistory;
import com.syviNia.adp.work.R;
import com.syviNia.common.DeviceAdminActivity;
import com.syviNia.common.DeviceAdminEscanReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.AntiTheftServer;

/** Cloud login against the anti-theft stand-in, then the anti-theft switch (Block). */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftLoginTest {

	private static final String LOGIN = "/mwscnew/chkatservices1.asp";

	private Application app;
	private AntiTheftServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AntiTheftTestSupport.enrolled(app);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("block_state", false).commit();
		server = AntiTheftTestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AntiTheft_LoginActivity login(String email, String password, String alias) {
		AntiTheft_LoginActivity activity = Robolectric.buildActivity(AntiTheft_LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etEmailAddress)).setText(email);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		((EditText) activity.findViewById(R.id.etAlias)).setText(alias);
		activity.loginClick(null);
		return activity;
	}

	@Test
	public void aRightPasswordRegistersAndOpensTheSwitchWhichNeedsDeviceAdmin() throws Exception {
		AntiTheft_LoginActivity activity = login("owner@mail.example", "Secret123", "Phone");
		ShadowActivity shadow = shadowOf(activity);
		waitFor(() -> activity.isFinishing());

		assertEquals(Block.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("registered_on_server", false));
		assertEquals(60, PreferenceManager.getDefaultSharedPreferences(app).getInt("next_request_to_server", 0));
		waitFor(() -> server.actions(LOGIN).size() == 2);
		assertTrue(server.actions(LOGIN).get(0), server.actions(LOGIN).get(0).startsWith("1{reg-1{"));
		assertTrue(server.actions(LOGIN).get(1), server.actions(LOGIN).get(1).startsWith("4{") && server.actions(LOGIN).get(1).endsWith("{-1"));

		// the switch: without device admin it asks for it; once granted, anti-theft is on, queued and sent
		Block block = Robolectric.buildActivity(Block.class).setup().get();
		CheckBoxPreference enable = (CheckBoxPreference) block.findPreference("block_state");
		enable.getOnPreferenceChangeListener().onPreferenceChange(enable, Boolean.TRUE);
		Intent request = shadowOf(block).getNextStartedActivityForResult().intent;
		assertEquals(DeviceAdminActivity.class.getName(), request.getComponent().getClassName());
		// the admin screen left without granting: the switch stays off
		shadowOf(block).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("block_state", true));

		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, DeviceAdminEscanReceiver.class));
		// a tap: the listener, then the new state
		if (enable.getOnPreferenceChangeListener().onPreferenceChange(enable, Boolean.TRUE)) {
			enable.setChecked(true);
		}
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("block_state", false));
		assertTrue(events(app).contains("Anti-Theft Enabled"));
		waitFor(() -> server.actions(LOGIN).size() == 3);
		assertTrue(server.actions(LOGIN).get(2), server.actions(LOGIN).get(2).endsWith("{1"));

		block.findPreference("message_history").getOnPreferenceClickListener()
				.onPreferenceClick(block.findPreference("message_history"));
		assertEquals(MessageHistory.class.getName(), shadowOf(block).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndAnEmptyFieldIsRefusedBeforeAnyRequest() throws Exception {
		AntiTheft_LoginActivity empty = login("owner@mail.example", "Secret123", "");
		TextView emptyError = (TextView) empty.findViewById(R.id.tvError);
		assertEquals(app.getString(R.string.please_enter_all_the_fields), emptyError.getText().toString());
		assertTrue(server.requests().isEmpty());

		AntiTheft_LoginActivity activity = login("owner@mail.example", "wrong", "Phone");
		TextView error = (TextView) activity.findViewById(R.id.tvError);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.authentication_fails), error.getText().toString());
		assertFalse(activity.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("registered_on_server", false));
	}
}
