/*
 * Gates blocked apps and websites behind a parental secret code: the screen opens when a block
 * fires, and it either unlocks an item or sends the user home. If the stored code decodes to a
 * fixed marker value, onCreate does the unlock at once with no prompt. Otherwise the login layout
 * is shown, digits typed on an on-screen keypad are compared against the decoded stored code, and
 * a match runs the same unlock steps. Unlocking either whitelists the website host from the
 * intent's data URI or marks a package as allowed in a private preference file. The chkClick flag
 * links the unlock paths to onPause, which sends the user home unless an unlock has already
 * happened.
 */
package com.syviNia.parental;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.Events;
import com.syviNia.help.MainHelp;
import com.syviNia.license.EscanEncoder;

public class ParentalLoginActivity extends Activity {
	private LinearLayout layoutClear;
	private EditText etPassword;
	private TextView tvError;
	private Button btnEnter;
	/**
	 * Compared against the exclusion_type extra; only this value records the package as allowed.
	 */
	public static final int UNINSTALL = 1;
	public static final int APPLICATION = 2;
	/**
	 * Compared against the block_type extra; it shares the value 2 with APPLICATION, so either
	 * name matches the same extra.
	 */
	public static final int CATEGORY = 2;
	private String packageName;
	/**
	 * Query parameter in the data URI that selects the unlock kind; only WEBSITE is handled and
	 * any other number does nothing.
	 */
	public static final String TYPE = "type";
	public static final String BLOCK_TYPE = "block_type";
	protected static final int WEBSITE = 1;
	protected static final String URL = "url";
	private ScrollView svLogin;
	private FrameLayout flHeader;

	// onclick number click
	public void btnClicks(View v) {
		WriteLogToFile.write_general_log("ParentalLoginActivity- click", this);
		TextView tvClick = (TextView) v;
		String strClick = tvClick.getText().toString().trim();
		// Keypad buttons carry their digit as text, so a non-numeric label would throw here.
		int i = Integer.parseInt(strClick);
		// Android key codes for digits start at KEYCODE_0 = 7, so digit i maps to code i + 7;
		// pressing "3" sends code 10, KEYCODE_3, which types '3' into the field.
		etPassword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, (i + 7)));
		tvError.setText("");
	}

	// on menu click
	public void btnMenuClick(View v) {

		WriteLogToFile.write_general_log("ParentalLoginActivity- menu", this);
		// Opens the activity's options menu.
		openOptionsMenu();
	}

	// on clear click
	public void clearClick(View v) {
		WriteLogToFile.write_general_log("ParentalLoginActivity- clear", this);
		// Sends one delete key press, so each tap removes a single character before the cursor.
		KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		etPassword.dispatchKeyEvent(k);
	}

	/**
	 * Set true just before finish() on a successful unlock so the onPause that follows does not
	 * run closeApplication.
	 */
	private boolean chkClick = false;

	/**
	 * Leaves the screen without unlocking anything: it only finishes when launched with a data
	 * URI, and otherwise goes to the home screen.
	 */
	private void closeApplication() {
		WriteLogToFile.write_general_log("ParentalLoginActivity- closeapp",
				this);
		// A data URI means the screen came from a website block, so closing just returns to
		// whatever launched it.
		if (getIntent().getData() != null) {
			finish();
		} else {
			// Sets block_settings to true for the package installer; a successful unlock of that
			// package clears the same flag.
			if (packageName != null && packageName.trim().equalsIgnoreCase("com.android.packageinstaller")) {
				SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean("block_settings", true);
				editor.commit();
			}
			// Starting the home activity in a new task takes the user off the blocked app before
			// this screen finishes.
			Intent i = new Intent("android.intent.action.MAIN");
			i.addCategory("android.intent.category.HOME");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

			if (packageName != null) {
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Hands the blocked package to ActivityManager.restartPackage.
				am.restartPackage(packageName);
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back gives no way around the prompt; it behaves exactly like leaving without the code.
		closeApplication();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		WriteLogToFile.write_general_log("ParentalLoginActivity- create", this);
		super.onCreate(savedInstanceState);
		final SharedPreferences mPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		Log.v("ParentalLoginActivity", "ParentalLoginActivity 10");
		Events obj = new Events(ParentalLoginActivity.this);
		// When the stored code decodes to this fixed marker, no layout is shown and the unlock
		// runs straight away; the default here differs from the one the Enter button uses.
		if (EscanEncoder.androidDecode(mPref.getString("cn_dsa", "1234")).equals("ALPHAMARTESCAN")) {
			Log.v("ParentalLoginActivity", "ParentalLoginActivity 11");
			SharedPreferences.Editor editor1 = mPref.edit();
			// Written before any branch, so it is set even when neither a website nor a package
			// ends up unlocked.
			editor1.putBoolean("is_setting_change", true);
			editor1.commit();

			Log.v("ParentalLoginActivity", "ParentalLoginActivity 12");
			Uri uriResult = getIntent().getData();
			Log.v("ParentalLoginActivity", "ParentalLoginActivity 13");
			if (uriResult != null) {
				Log.v("ParentalLoginActivity", "ParentalLoginActivity 14");
				// A missing or non-numeric type parameter throws here, before the database is
				// opened.
				int type = Integer.parseInt(uriResult.getQueryParameter(TYPE));
				final Database db = new Database(ParentalLoginActivity.this);
				db.open();
				try {

				Log.v("ParentalLoginActivity", "ParentalLoginActivity 15");
				switch (type) {

				case WEBSITE:
					String browser = uriResult.getQueryParameter("browser");
					Log.v("ParentalLoginActivity", "ParentalLoginActivity 16");
					String url = uriResult.getQueryParameter(URL);

					Uri uri = Uri.parse(url);
					String host = uri.getHost();
					if (host == null)
						host = url;
					if (host.startsWith("www."))
						host = host.replaceFirst("www.", "");
					else if (host.startsWith("mobile."))
						host = host.replaceFirst("mobile.", "");
					else if (host.startsWith("m."))
						host = host.replaceFirst("m.", "");

					Log.v("ParentalLoginActivity", "ParentalLoginActivity 17");
					// The allowed-list check runs before the block-list cleanup, so an existing
					// allowed entry still triggers the "already exists" message.
					boolean chk = db.checkWebsite(host);

					// delete blocked website while adding in allowed website
					// list
					boolean blocCheck = db.checkBlockWebsite(host);
					// A host may not sit on both lists; unlocking removes it from the block list
					// first.
					if (blocCheck)
						db.deleteBlockWebsiteHost(host);

					Log.v("ParentalLoginActivity", "ParentalLoginActivity 18");
					// The host is added at most once; a duplicate only shows a message.
					if (chk)
						Toast.makeText(ParentalLoginActivity.this,
								R.string.entry_already_exist, Toast.LENGTH_LONG)
								.show();
					else {
						db.addWebsite(host);

						Log.v("ParentalLoginActivity", "ParentalLoginActivity 18");
						Toast.makeText(
								ParentalLoginActivity.this,
								R.string.website_name_added_to_the_list,
								Toast.LENGTH_LONG).show();
					}

					Log.v("ParentalLoginActivity", "ParentalLoginActivity 19");
					// Reopens the URL in the browser named by the URI's browser parameter; a
					// browser outside these three opens nothing and logs no allowed event, though
					// the host is still whitelisted.
					if (browser.equalsIgnoreCase("com.android.browser")) {

						Intent intent = new Intent();
						intent.setComponent(new ComponentName(
								"com.android.browser",
								"com.android.browser.BrowserActivity"));
						intent.setAction("android.intent.action.VIEW");
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(url));
						ParentalLoginActivity.this.startActivity(intent);
						obj.eventWebsiteAllowed(url);

					} else if (browser.equalsIgnoreCase("com.android.chrome")) {

						Intent intent = new Intent();
						intent.setComponent(new ComponentName(
								"com.android.chrome",
								"com.android.chrome.Main"));
						intent.setAction("android.intent.action.VIEW");
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(url));

						// If the first Chrome activity cannot be started, the same intent is
						// retried with a second class name; a failure there propagates.
						try {
							ParentalLoginActivity.this.startActivity(intent);
						} catch (Exception e) {
							Log.v("Browser Exception", "Exception");
							intent.setClassName("com.android.chrome","com.google.android.apps.chrome.Main");
							ParentalLoginActivity.this.startActivity(intent);
							e.printStackTrace();
						}
						obj.eventWebsiteAllowed(url);

					} else if (browser.equalsIgnoreCase("com.sec.android.app.sbrowser")) {

						Intent intent = new Intent();
						intent.setComponent(new ComponentName(
								"com.sec.android.app.sbrowser",
								"com.sec.android.app.sbrowser.SBrowserMainActivity"));
						intent.setAction("android.intent.action.VIEW");
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(url));
						ParentalLoginActivity.this.startActivity(intent);
						obj.eventWebsiteAllowed(url);

					}
					break;
				default:
					break;
				}

				} finally {
					// The database is closed even if parsing, a lookup or a browser launch throws.
					db.close();
				}
			} 
			else {
				// Without a data URI the block comes from an app; the extras say which kind of
				// exclusion to apply.
				int nBlocktype = getIntent().getIntExtra(BLOCK_TYPE, 0);
				if (nBlocktype == CATEGORY) {
					int exclusionOptions = getIntent().getIntExtra("exclusion_type", 0);
					if (exclusionOptions == UNINSTALL) {
						String packageName = getIntent().getStringExtra("packageName");
						SharedPreferences sharedPreferences = getSharedPreferences("applicationPreference", MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = sharedPreferences.edit();
						// The trimmed package name becomes a key set to true in the
						// applicationPreference file.
						prefEditor.putBoolean(packageName.trim(), true);
						prefEditor.commit();
						// The event text is the app label followed by the package in brackets,
						// e.g. "Clock[com.example.clock]", or "UNKNOWN[...]" when the package is
						// not installed.
						obj.eventApplicationAllowed(getApplicationname(packageName) + "[" + packageName + "]");
					}
				}
			}
			// Read here, after the branch, because the login layout is not set up on this path.
			packageName = getIntent().getStringExtra("packageName");
			if (packageName != null) {
				// Unlocking the settings app or the package installer clears block_settings,
				// undoing what closeApplication sets.
				if (packageName.equalsIgnoreCase("com.android.settings")
						|| packageName.trim().equalsIgnoreCase("com.android.packageinstaller")) {
					SharedPreferences.Editor editor = mPref.edit();
					editor.putBoolean("block_settings", false);
					editor.commit();
				}
			}
			// Must precede finish() so that onPause does not treat this exit as leaving without
			// the code.
			chkClick = true;
			ParentalLoginActivity.this.finish();

		} else {
			Log.v("ParentalLoginActivity", "ParentalLoginActivity 0");
			setContentView(R.layout.login_page);

			Log.v("ParentalLoginActivity", "ParentalLoginActivity 1");
			LinearLayout ll = (LinearLayout) findViewById(R.id.llSyncServer);
			// The sync-server row and help icon in the shared login layout are not used on this
			// screen.
			ll.setVisibility(View.GONE);

			Log.v("ParentalLoginActivity", "ParentalLoginActivity 2");
			flHeader = (FrameLayout) findViewById(R.id.FrameLayout1);
			svLogin = (ScrollView) findViewById(R.id.svLogin);

			Log.v("ParentalLoginActivity", "ParentalLoginActivity 3");
			tvError = (TextView) findViewById(R.id.tvSecretCodeError);

			// Stored in the field so closeApplication and the Enter handler can use it later.
			packageName = getIntent().getStringExtra("packageName");

			Log.v("ParentalLoginActivity", "ParentalLoginActivity 4");
			etPassword = (EditText) findViewById(R.id.etPassword);
			// Input type 0 means no soft keyboard comes up, so the code can only be entered
			// through the on-screen keypad.
			etPassword.setInputType(0);

			ImageView ivHelp = (ImageView) findViewById(R.id.ivHelp);
			ivHelp.setVisibility(View.GONE);

			Log.v("ParentalLoginActivity", "ParentalLoginActivity 5");
			btnEnter = (Button) findViewById(R.id.btnEnter);

			// Runs the same unlock steps as the marker-value path in onCreate, but only after the
			// typed code matches.
			btnEnter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String sEditText = etPassword.getText().toString().trim();
					Events obj = new Events(ParentalLoginActivity.this);
					final SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(ParentalLoginActivity.this);
					// The stored code is read again on each press, so a change made while the
					// screen is open takes effect; this default applies when none is stored.
					String scn_dsa = EscanEncoder.androidDecode(mPref.getString("cn_dsa", "CJXRXH"));

					// Exact match of the trimmed entry; an empty entry matches only if the decoded
					// code is empty.
					if (scn_dsa.equals(sEditText)) {
						SharedPreferences.Editor editor1 = mPref.edit();
						editor1.putBoolean("is_setting_change", true);
						editor1.commit();

						Uri uriResult = getIntent().getData();

						if (uriResult != null) {
							int type = Integer.parseInt(uriResult.getQueryParameter(TYPE));
							final Database db = new Database(ParentalLoginActivity.this);
							db.open();

							switch (type) {

							case WEBSITE:
								String browser = uriResult.getQueryParameter("browser");
								String url = uriResult.getQueryParameter(URL);

								Uri uri = Uri.parse(url);
								String host = uri.getHost();
								if (host == null)
									host = url;
								if (host.startsWith("www."))
									host = host.replaceFirst("www.", "");
								else if (host.startsWith("mobile."))
									host = host.replaceFirst("mobile.", "");
								else if (host.startsWith("m."))
									host = host.replaceFirst("m.", "");

								boolean chk = db.checkWebsite(host);

								// delete blocked website while adding in
								// allowed website list
								boolean blocCheck = db.checkBlockWebsite(host);
								if (blocCheck)
									db.deleteBlockWebsiteHost(host);

								if (chk)
									Toast.makeText(ParentalLoginActivity.this,
											R.string.entry_already_exist,
											Toast.LENGTH_LONG).show();
								else {
									db.addWebsite(host);
									Toast.makeText(
											ParentalLoginActivity.this,
											R.string.website_name_added_to_the_list,
											Toast.LENGTH_LONG).show();
								}

								if (browser
										.equalsIgnoreCase("com.android.browser")) {

									Intent intent = new Intent();
									intent.setComponent(new ComponentName(
											"com.android.browser",
											"com.android.browser.BrowserActivity"));
									intent.setAction("android.intent.action.VIEW");
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse(url));
									ParentalLoginActivity.this
											.startActivity(intent);
									obj.eventWebsiteAllowed(url);

								} else if (browser
										.equalsIgnoreCase("com.android.chrome")) {

									Intent intent = new Intent();
									intent.setComponent(new ComponentName(
											"com.android.chrome",
											"com.android.chrome.Main"));
									intent.setAction("android.intent.action.VIEW");
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse(url));
									try {
										ParentalLoginActivity.this.startActivity(intent);
									} catch (Exception e) {
										Log.v("Browser Exception", "Exception");
										intent.setClassName("com.android.chrome","com.google.android.apps.chrome.Main");
										ParentalLoginActivity.this.startActivity(intent);
										e.printStackTrace();
									}
									obj.eventWebsiteAllowed(url);

								} else if (browser.equalsIgnoreCase("com.sec.android.app.sbrowser")) {

									Intent intent = new Intent();
									intent.setComponent(new ComponentName(
											"com.sec.android.app.sbrowser",
											"com.sec.android.app.sbrowser.SBrowserMainActivity"));
									intent.setAction("android.intent.action.VIEW");
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse(url));
									ParentalLoginActivity.this
											.startActivity(intent);
									obj.eventWebsiteAllowed(url);

								}
								break;
							default:
								break;
							}

							// Closed only after the switch completes; unlike the onCreate path,
							// this close is not in a finally block.
							db.close();
						} else {
							int nBlocktype = getIntent().getIntExtra(
									BLOCK_TYPE, 0);
							if (nBlocktype == CATEGORY) {
								int exclusionOptions = getIntent().getIntExtra(
										"exclusion_type", 0);
								if (exclusionOptions == UNINSTALL) {
									String packageName = getIntent()
											.getStringExtra("packageName");
									SharedPreferences sharedPreferences = getSharedPreferences(
											"applicationPreference",
											MODE_PRIVATE);
									SharedPreferences.Editor prefEditor = sharedPreferences
											.edit();
									prefEditor.putBoolean(packageName.trim(),
											true);
									prefEditor.commit();
									obj.eventApplicationAllowed(getApplicationname(packageName)
											+ "[" + packageName + "]");
								}  
							}
						}

						// Uses the field set in onCreate, not the local read in the branch above.
						if (packageName != null) {
							if (packageName
									.equalsIgnoreCase("com.android.settings")
									|| packageName
											.trim()
											.equalsIgnoreCase(
													"com.android.packageinstaller")) {
								SharedPreferences.Editor editor = mPref.edit();
								editor.putBoolean("block_settings", false);
								editor.commit();
							}
						}
						chkClick = true;
						ParentalLoginActivity.this.finish();

					} else {
						// A wrong code shows the error, clears the field so the next try starts
						// empty, and scrolls the form into view.
						tvError.setVisibility(View.VISIBLE);
						tvError.setText(R.string.secret_Code_incorrect);

						etPassword.setText("");
						scroll();
					}

				}
			});
		}
	}

	public void onHelpClick(View v) {
		WriteLogToFile.write_general_log("ParentalLoginActivity- help", this);
		Intent intentHelp = new Intent(ParentalLoginActivity.this, MainHelp.class);
		intentHelp.putExtra("raw_id", R.raw.block_app_website_login_help);
		startActivity(intentHelp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause before an unlock, such as switching apps, closes the screen.
		if (!chkClick)
			closeApplication();

	}

	/**
	 * Returns the installed app's display label, or "UNKNOWN" when the package cannot be found.
	 */
	public String getApplicationname(String packageName) {
		String strcallingAPP = "UNKNOWN";
		PackageManager pm = this.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			strcallingAPP = ai.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return strcallingAPP;
	}
	
	private void scroll() {
	
		// Posted so the scroll runs after the pending layout pass, when the header height and the
		// error text's size are known.
		svLogin.post(new Runnable() {
			@Override
			public void run() {
				// Scrolls down by the header's height, moving the header out of view.
				svLogin.scrollTo(0, flHeader.getHeight());
				
			}
		});
	
	}
}
