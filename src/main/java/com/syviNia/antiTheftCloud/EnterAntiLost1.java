/*
 * Shows a keypad password screen that keeps the device locked while the "is_blocked" preference is
 * true. A code matching the decoded secret clears that flag, disables this activity's launcher
 * component and sends the user to the home screen. If the screen opens while not blocked, it
 * disables its own component and finishes; before that, when Block reports this app's launcher as
 * default and the intent is not marked as a SIM-watch block, it sets "block_state" and starts
 * ParentalService. Key events are consumed without reaching the superclass, and any loss of window
 * focus brings the home screen forward and closes system dialogs.
 */
package com.syviNia.antiTheftCloud;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.help.MainHelp;
import com.syviNia.license.EscanEncoder;
import com.syviNia.parental.ParentalService;

public class EnterAntiLost1 extends Activity {
	public static final String KEY_IS_OPENED = "key_is_opened";
	private LinearLayout layoutClear;
	private EditText etPassword;
	private TextView tvError;
	private Button btnEnter;
	
	String pwd;
	
	/**
	 * The stored secret is read from "cn_dsa" and decoded by EscanEncoder.androidDecode on every
	 * press. Both sides are trimmed, so leading or trailing spaces in the entry do not affect the
	 * match.
	 */
	View.OnClickListener SubmitListener = new View.OnClickListener() {
        public void onClick(View v) {
        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(EnterAntiLost1.this); 
			String password = EscanEncoder.androidDecode(pref.getString("cn_dsa", null));
        	if (etPassword.getText().toString().trim().equals(password.trim())){
        		
        		// commit() writes the flag synchronously, so the next onCreate already sees the
        		// device as unblocked.
        		SharedPreferences.Editor editor = pref.edit();
    			editor.putBoolean("is_blocked", false);
    			editor.commit();
                
                PackageManager pm = getPackageManager();
    			ComponentName name = new ComponentName(EnterAntiLost1.this, EnterAntiLost1.class);
    			// making enter_password activity not launchable by the launcher - launcher will think that this activity is not present
    			pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    			
    			// A HOME intent with NEW_TASK brings the launcher to the front, and finish() then
    			// removes the lock screen from the back stack.
    			Intent startMain = new Intent(Intent.ACTION_MAIN);
    			startMain.addCategory(Intent.CATEGORY_HOME);
    			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(startMain);
                finish();
        	}
        	else{
        		// On a wrong code the error text is shown and the field is emptied, so the next
        		// attempt starts from a blank entry.
        		tvError.setVisibility(View.VISIBLE);
        		tvError.setText(R.string.secret_Code_incorrect); 
        		etPassword.setText("");
        	}
        }
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// If the device is not blocked, this screen is not meant to be shown, so its launcher
		// entry is disabled before it closes.
		if(!pref.getBoolean("is_blocked", false))
		{
			PackageManager pm = getPackageManager();
            ComponentName name = new ComponentName(this, EnterAntiLost1.class);
			pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Bundle bundle = getIntent().getExtras();
			if(Block.isMyLauncherDefault(EnterAntiLost1.this))
			{
				// The block state is recorded and ParentalService started only when the intent has
				// no extras or "is_sim_watch_block" is false.
				if(bundle == null || !bundle.getBoolean("is_sim_watch_block"))
				{
					SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("block_state", true);
					editor.commit();
					Intent parentalService = new Intent(this, ParentalService.class);
					startService(parentalService);
				}	
			}
			finish();
		}
		
		// The inline help icon is hidden; help is reached through the options menu instead.
		ImageView help = (ImageView) findViewById(R.id.ivHelp);
        help.setVisibility(View.GONE);
        
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvError = (TextView) findViewById(R.id.tvSecretCodeError);
		
		btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(SubmitListener);
		
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		Button btnclear = (Button) findViewById(R.id.btnClear1);
		btnclear.setOnLongClickListener(clearClickListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_help, menu);
			return true;
	}
	/**
	 * Opens MainHelp and passes the help page's asset URL in the "raw_id" extra.
	 */
	public void onHelpClick(View view)
	{
		Intent showHelp = new Intent(EnterAntiLost1.this, MainHelp.class);
		showHelp.putExtra("raw_id", "file:///android_asset/help/block_app_website_login_help.html");
		startActivity(showHelp);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			boolean superReturnValue;
			switch (item.getItemId()) {
				// Only the help item is handled here; every other item goes to the superclass.
				case R.id.icontext: 
					Intent showHelp = new Intent(EnterAntiLost1.this, MainHelp.class);
					showHelp.putExtra("raw_id", "file:///android_asset/help/block_app_website_login_help.html");
					startActivity(showHelp);
					return true;
				default:
					superReturnValue = super.onOptionsItemSelected(item);
			}
			return superReturnValue;
	}
	
	/**
	 * A long press wipes the whole entry. Returning false leaves the long click unconsumed, so the
	 * button can still deliver its normal click when released.
	 */
	private View.OnLongClickListener clearClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View arg0) {
			etPassword.setText("");
			return false;
		}
	};
	
	/**
	 * Appends the pressed key's label to the entry, for example "12" plus "3" gives "123", then
	 * moves the cursor to the end so later digits append.
	 */
	public void btnClicks(View btn)
	{
        String etStr = etPassword.getText().toString() + ((TextView)btn).getText();
        etPassword.setText(etStr);
        etPassword.setSelection(etPassword.getText().length());
	}
	
	public void btnMenuClick(View btn)
	{
		openOptionsMenu();
	}
	
	public void clearClick(View v)
	{
		// Only an ACTION_DOWN delete event is sent, which removes the single character before the
		// cursor.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		etPassword.dispatchKeyEvent(event);
	}
	
	/**
	 * Returning true without calling super consumes every key, so back and similar keys do nothing
	 * on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("Focus debug", "Focus changed !");
		// When something takes focus, such as the notification shade, the home screen is pushed
		// forward and ACTION_CLOSE_SYSTEM_DIALOGS is broadcast to dismiss the overlay.
		if (!hasFocus) {
			Log.d("Focus debug", "Lost focus !");
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}
}
