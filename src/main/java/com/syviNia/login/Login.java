package com.syviNia.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syviNia.adp.work.EScanAntivirusMainActivity;
import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.help.MainHelp;
import com.syviNia.license.EscanEncoder;

/**
 * Entry after the licence check. Normally it opens the dashboard at once. When the dashboard's
 * Admin button set "Adminclick" in the ADMIN preferences, it shows the secret-code keypad instead
 * and sets "adminlogin" when the typed code matches the stored one.
 */
public class Login extends Activity {

	private EditText etPassword;
	private TextView tvError;
	private SharedPreferences adminPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WriteLogToFile.write_general_log("Login - create", this);

		adminPref = getSharedPreferences("ADMIN", MODE_PRIVATE);
		if (!adminPref.getBoolean(EScanAntivirusMainActivity.ADMINPREF, false)) {
			Intent intent = new Intent(this, EScanAntivirusMainActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.login_page);
		etPassword = (EditText) findViewById(R.id.etPassword);
		// Digits come only from the keypad buttons, so the soft keyboard stays away.
		etPassword.setInputType(InputType.TYPE_NULL);
		tvError = (TextView) findViewById(R.id.tvSecretCodeError);

		Button btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(enterListener);
	}

	private View.OnClickListener enterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Login.this);
			String secretCode = EscanEncoder.androidDecode(pref.getString("cn_dsa", null));
			String textEntered = etPassword.getText().toString().trim();

			if (textEntered.equals(secretCode.trim())) {
				WriteLogToFile.write_general_log("Login - admin login", Login.this);
				SharedPreferences.Editor edit = adminPref.edit();
				edit.putBoolean(EScanAntivirusMainActivity.ADMINLOGIN, true);
				edit.putBoolean(EScanAntivirusMainActivity.ADMINPREF, false);
				edit.commit();
				leave();
			} else {
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(R.string.secret_Code_incorrect);
				etPassword.setText("");
			}
		}
	};

	/**
	 * Keypad digit: the button label is a single digit, sent to the field as its key code.
	 */
	public void btnClicks(View view) {
		int n = Integer.parseInt(((TextView) view).getText().toString().trim());
		etPassword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + n));
		tvError.setVisibility(View.GONE);
	}

	public void clearClick(View view) {
		etPassword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	public void btnMenuClick(View view) {
		openOptionsMenu();
	}

	public void onHelpClick(View view) {
		showHelp();
	}

	private void showHelp() {
		Intent intent = new Intent(this, MainHelp.class);
		intent.putExtra("raw_id", R.raw.secret_code_help);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.icontext:
			showHelp();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Leaving the keypad gives up the admin request; the dashboard stays in user mode.
	 */
	@Override
	public void onBackPressed() {
		SharedPreferences.Editor edit = adminPref.edit();
		edit.putBoolean(EScanAntivirusMainActivity.ADMINPREF, false);
		edit.commit();
		leave();
	}

	/**
	 * Returns to the dashboard: it lies below this screen when its Admin button opened it; when a
	 * left-over "Adminclick" brought the keypad up at start, there is none yet, so it is opened.
	 */
	private void leave() {
		if (isTaskRoot()) {
			startActivity(new Intent(this, EScanAntivirusMainActivity.class));
		}
		finish();
	}
}
