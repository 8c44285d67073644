package com.syviNia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.syviNia.adp.work.EScanAntivirusMainActivity;
import com.syviNia.adp.work.R;
import com.syviNia.license.EscanEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login opens the dashboard; in admin mode it asks the secret code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private SharedPreferences admin;

	@Before
	public void secretCodeSet() {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("cn_dsa", EscanEncoder.androidEncode("1234")).commit();
		admin = context.getSharedPreferences("ADMIN", Context.MODE_PRIVATE);
	}

	@Test
	public void loginOpensTheDashboard() {
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(EScanAntivirusMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void adminModeTakesTheRightSecretCodeAndRefusesAWrongOne() {
		admin.edit().putBoolean(EScanAntivirusMainActivity.ADMINPREF, true).commit();
		Activity login = Robolectric.buildActivity(Login.class).setup().get();

		type(login, R.id.btn9, R.id.btn9, R.id.btn9, R.id.btn9);
		login.findViewById(R.id.btnEnter).performClick();
		TextView error = (TextView) login.findViewById(R.id.tvSecretCodeError);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(login.getString(R.string.secret_Code_incorrect), error.getText().toString());
		assertFalse(admin.getBoolean(EScanAntivirusMainActivity.ADMINLOGIN, false));

		type(login, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4);
		login.findViewById(R.id.btnEnter).performClick();
		assertTrue(admin.getBoolean(EScanAntivirusMainActivity.ADMINLOGIN, false));
		assertTrue(login.isFinishing());
	}

	private static void type(Activity activity, int... keys) {
		for (int key : keys) {
			activity.findViewById(key).performClick();
		}
	}
}
