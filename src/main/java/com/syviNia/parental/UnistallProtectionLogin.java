/*
 * Shows a secret-code screen with an on-screen digit pad. Entering the code stored in default
 * preferences just closes the screen. Leaving it any other way sends the user home and stops the
 * package named in the intent. Digits come only from pad buttons that feed key events into a field
 * with the soft keyboard off, and a wrong code clears the field, shows an error and scrolls past
 * the header.
 */
package com.syviNia.parental;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.help.MainHelp;
import com.syviNia.license.EscanEncoder;

public class UnistallProtectionLogin extends Activity {

		public static final int APPLICATION = 2;
		public static final int UNINSTALL = 1;
		protected static final String URL = "url";
		protected static final int WEBSITE = 1;
		public static final String BLOCK_TYPE = "block_type";
		public static final String TYPE = "type";
		protected static final int CATEGORY = 2;

	private Button btnEnter;
	private EditText etPassword;
	private FrameLayout flHeader;
	private ScrollView svLogin;
	private TextView tvError;
	private String packageName;
	private boolean chkClick = false;
	private LinearLayout layoutClear;


	
	public void btnClicks(View view) {
		WriteLogToFile.write_general_log("ParentalLoginActivity- click",UnistallProtectionLogin.this);
		// Takes the digit from the tapped button's label and sends it as a key press. Adding 7
		// maps 0 to 9 onto KEYCODE_0 to KEYCODE_9; for example, label 3 gives key code 10,
		// KEYCODE_3. A label that is not an integer throws.
		int n = Integer.parseInt(((TextView) view).getText().toString().trim());

		etPassword.dispatchKeyEvent(new KeyEvent(
				KeyEvent.ACTION_DOWN, n + 7));
		
		tvError.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void btnMenuClick(View view) {
		WriteLogToFile.write_general_log("ParentalLoginActivity- menu",UnistallProtectionLogin.this);
		openOptionsMenu();
	}

	/**
	 * Called when the Clear button is clicked.
	 */
	public void clearClick(View view) {
		WriteLogToFile.write_general_log("ParentalLoginActivity- clear",UnistallProtectionLogin.this);
		// A delete key removes one character before the cursor, not the whole field.
		KeyEvent k = new KeyEvent(
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		etPassword.dispatchKeyEvent(k);
	}

	/**
	 * If the launching intent carries data, the screen just closes. Otherwise the home screen
	 * comes up and, if a package name was passed, that package is stopped before finishing.
	 */
	private void closeApplication() {
		WriteLogToFile.write_general_log("ParentalLoginActivity- closeapp",UnistallProtectionLogin.this);
		if (getIntent().getData() != null) {
			finish();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
			if(packageName != null){
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.restartPackage(packageName);
			}

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		closeApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("ParentalLoginActivity- create",UnistallProtectionLogin.this);
		super.onCreate(savedInstanceState);

		PreferenceManager.getDefaultSharedPreferences(UnistallProtectionLogin.this);

		setContentView(R.layout.login_page);

		flHeader = (FrameLayout) findViewById(R.id.FrameLayout1);
		svLogin = (ScrollView) findViewById(R.id.svLogin);
		tvError = (TextView) findViewById(R.id.tvSecretCodeError);

		packageName = getIntent().getStringExtra("packageName");
		etPassword = (EditText) findViewById(R.id.etPassword);
		// TYPE_NULL keeps the soft keyboard away, so input comes only from the pad buttons.
		etPassword.setInputType(InputType.TYPE_NULL);
		ImageView helpImage = (ImageView)findViewById(R.id.ivHelp);
		helpImage.setVisibility(View.GONE);
	
		btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				String textEntered = etPassword.getText().toString().trim();

				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(UnistallProtectionLogin.this);
				// The code is stored encoded under cn_dsa and decoded before the exact match
				// against the trimmed entry; a built-in default is used when nothing was saved.
				String secretCode = EscanEncoder.androidDecode(preference
						.getString(
								"cn_dsa",
								"CJXRXH"));
				
				if (secretCode.equals(textEntered)) {

					// Tells onPause the code was right, so finishing here does not also send the
					// user home.
					chkClick = true;
					finish();
					
				} else {
					tvError.setVisibility(View.VISIBLE);
					tvError.setText(R.string.secret_Code_incorrect);
					etPassword.setText("");
					scroll();
				}
			}
		});
	}

	public void onHelpClick(View v){
		WriteLogToFile.write_general_log("ParentalLoginActivity- help",UnistallProtectionLogin.this);
		Intent intent = new Intent(UnistallProtectionLogin.this, MainHelp.class);
		intent.putExtra("raw_id",
				R.raw.block_app_website_login_help);
		startActivity(intent);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any other pause, such as switching apps, counts as giving up and closes the app the same
		// way the back button does.
		if (!chkClick) {
			closeApplication();
		}
	}

	private void scroll() {
		svLogin.post(new Runnable() {
			public void run() {
				svLogin.scrollTo(0, flHeader.getHeight()); // scroll past the header
			}
		});
	}
}
