/*
 * Collects customer and server details for license registration, showing each step inside one
 * activity by swapping layouts into llMiddle and rebinding btnActivate's click listener. The first
 * step prefills the form from default SharedPreferences, then validates and saves it through
 * takeCustomerInfo. The "activation_using" extra picks the next step: 1 leads to a license key
 * screen and then an internet-or-SMS choice, and 2 marks a fresh enrollment and goes straight to
 * ConnectToServer. Results from ConnectToServer and from the QR scanner return through
 * onActivityResult, and scanned QR text is split to fill the form.
 */
package com.syviNia.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.additional.TestTool;
import com.syviNia.adp.work.R;
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.login.Login;

import java.util.regex.Pattern;

public class RegistrationActivity extends Activity {

	/**
	 * The same button serves every step; its text and click listener are replaced as each layout
	 * is swapped into llMiddle.
	 */
	Button btnActivate;
 
	/**
	 * Container for the current step's layout; each step calls removeAllViews before inflating its
	 * own screen into it.
	 */
	LinearLayout llMiddle;

	public static final int RC_CONNECTTOSERVER = 1001;

	/**
	 * These negative values serve as dialog ids for showDialog/onCreateDialog, and
	 * WAIT_FOR_SERVER_RESPONSE is also matched as a result code in onActivityResult.
	 */
	public static final int NOT_VALID_KEY = -1;
	public static final int NOT_VALID_FOR_PRODUCT = -2;
	public static final int WAIT_FOR_SERVER_RESPONSE = -3;
	public static final String UNKNOWN = "UNKNOWN";
	Bundle bundle;
	TextView tvErrorText;
	LayoutInflater inflator;
	
	/**
	 * Read from the "activation_using" extra in onCreate: 1 selects the license key path and 2 the
	 * enrollment path; any other value makes the Next button do nothing after validation.
	 */
	private int type;

	boolean checkInfoPresent;
	SharedPreferences pref;

	public static final int REQUEST_QR_CODE = 1004;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			WriteLogToFile.writeCommunicationLog("Onactivity result",RegistrationActivity.this);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A scan result needs RESULT_OK, and the returned Intent must then be non-null, since
		// getStringExtra is called on it directly.
		if (requestCode == REQUEST_QR_CODE && resultCode == RESULT_OK) {
		String result = data.getStringExtra("SCAN_RESULT");			
			fillDataThroughQRCode(result);

		}
	
		
		// Dispatch here depends only on the result code, not the request code, so it runs for
		// every finished child activity.
		switch (resultCode) {

			// The child returned the same value used as the SMS-wait dialog id; this activity
			// passes RESULT_OK up and closes.
			case WAIT_FOR_SERVER_RESPONSE :
				setResult(RESULT_OK);
				finish();
				break;

			case RESULT_OK :
				setResult(RESULT_OK);
				Log.v("onActivityResult", "csllBack from Connect to server");
				WriteLogToFile.writeCommunicationLog("csllBack from Connect to server",RegistrationActivity.this);	
				// Login is opened only when the "is_regester_on_local_server" flag is set;
				// otherwise the activity stays on screen with its result already set.
				if (pref.getBoolean("is_regester_on_local_server", false)) {
					Intent intent = new Intent(RegistrationActivity.this, Login.class);
					startActivity(intent);
					finish();
				}
				break;
		}
	}

	/**
	 * Splits the scanned QR code text on '{' and fills the registration fields with the parts.
	 * 
	 * @param result
	 *            scanned QR code text
	 */
	
	public void fillDataThroughQRCode(String result) {
		
		 EditText	etName= (EditText) findViewById(R.id.etName);
		 EditText etEmail= (EditText) findViewById(R.id.etEmail);
		 EditText etCountry= (EditText) findViewById(R.id.etCountry);
		 EditText etConfirmEmail= (EditText) findViewById(R.id.etConfirmEmail);
		 EditText etShortCode= (EditText) findViewById(R.id.etShortCode);
		 EditText 	etUserMobile=(EditText) findViewById(R.id.etMobileNumber);	
		 EditText 	etServerName=(EditText) findViewById(R.id.etServer);		 
		 EditText 	etServerPort=(EditText) findViewById(R.id.etPort);		
		 EditText 	etCompanyId=(EditText)findViewById(R.id.etCompanyId);		
		 TextView 	etErrorText=(TextView)findViewById(R.id.tvError);
		 etErrorText.setVisibility(View.GONE);		
		 // Parts are taken in order name, email, confirm email, country, mobile, server, port,
		 // company id, e.g. "Ann{a@x{a@x" fills the first three fields and leaves the rest empty.
		 // The short code field is not filled.
		 final String[] ss = new String[result.split("\\{").length];	
		String[] data = result.split("\\{");	
		String name="";
		// Each index read is guarded because a QR text with fewer parts throws
		// ArrayIndexOutOfBoundsException; the field then keeps its empty default.
		try
		{
			name=data[0];
		}
		catch (Exception e) {
			
		}
		
		String Email="";
		try
		{
			Email=data[1];
			
		}
		catch (Exception e) {
		
		}
		String ConfirmEmail="";
		try
		{
			ConfirmEmail=data[2];
		}
		catch (Exception e) {
			
		}
		String Country="";
		try
		{
			Country=data[3];
			
		}
		catch (Exception e) {
		
		}
		
		String Mobile="";
		try
		{
			Mobile=data[4];
		}
		catch (Exception e) {
		
		}
		
		String Server="";
		try
		{
			Server=data[5];
		}
		catch (Exception e) {
			
		}
		
		String Port="";
		try
		{
			Port=data[6];
		}
		catch (Exception e) {
			
		}

		String companyId="";
		try
		{
			companyId=data[7];
		}
		catch (Exception e) {

		}

		// Every field is overwritten, so parts missing from the QR text clear whatever the user
		// had typed.
		etName.setText(name);
		etEmail.setText(Email);
		etConfirmEmail.setText(ConfirmEmail);
		etCountry.setText(Country);
		etUserMobile.setText(Mobile);
		etServerName.setText(Server);
		etServerPort.setText(Port);
		etCompanyId.setText(companyId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_license_theme);

		bundle = getIntent().getExtras();
		// All values read and written by this activity go through this default preferences
		// instance, which the listeners and takeCustomerInfo share.
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		btnActivate = (Button) findViewById(R.id.btn_activate);
		btnActivate.setText(getResources().getString(R.string.next));
		llMiddle = (LinearLayout) findViewById(R.id.middelLayout);

		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View.inflate(this, R.layout.license_registration_info, llMiddle);
		TextView tvversion=(TextView)findViewById(R.id.tvVersion);
		tvversion.setText(getResources().getString(R.string.version)+" : "+getResources().getString(R.string.version_number));
		EditText etShortCode=(EditText)findViewById(R.id.etShortCode);
		// For VNM the short code field is shown and prefilled from the "1234" preference if one
		// was saved, otherwise given a hint.
		if(CustomizableClass.PRODUCT==CustomizableClass.Products.VNM) {
			etShortCode.setVisibility(View.VISIBLE);
			if(pref.getString("1234", "").equals(""))
			{
				etShortCode.setHint("Please enter code here");
			}
			else
			{
				etShortCode.setText(pref.getString("1234", ""));
			}
		}
		// The country is written before the prefill check below, so for ALPHAMART and VNM that
		// check always passes and the country field is filled.
		if (CustomizableClass.PRODUCT == CustomizableClass.Products.ALPHAMART) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("user_country", "INDONESIA");
			editor.commit();
		}
		if (CustomizableClass.PRODUCT == CustomizableClass.Products.VNM) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString( "user_country", "Vietnam");
			editor.commit();
		}

		EditText etMobileNumber=(EditText) findViewById(R.id.etMobileNumber);
		EditText	etName= (EditText) findViewById(R.id.etName);
		EditText etEmail= (EditText) findViewById(R.id.etEmail);
		EditText etCountry= (EditText) findViewById(R.id.etCountry);
		EditText etConfirmEmail= (EditText) findViewById(R.id.etConfirmEmail);
		EditText etServerName=(EditText) findViewById(R.id.etServer);
		EditText etServerPort=(EditText) findViewById(R.id.etPort);
		EditText etCompanyId = (EditText) findViewById(R.id.etCompanyId);
		if (pref.contains("user_name") || pref.contains("user_email")
				|| pref.contains("user_country")
				|| pref.contains("user_mobile_number")
				|| pref.contains("server_string") || pref.contains("server_port") || pref.contains("user_company_id")) {
			
			etName= (EditText) findViewById(R.id.etName);
			etEmail= (EditText) findViewById(R.id.etEmail);
			etCountry= (EditText) findViewById(R.id.etCountry);
			etConfirmEmail= (EditText) findViewById(R.id.etConfirmEmail);
			etServerName=(EditText) findViewById(R.id.etServer);
			etServerPort=(EditText) findViewById(R.id.etPort);
			etMobileNumber=(EditText) findViewById(R.id.etMobileNumber);

			// "1234" and 1234 act as defaults meaning nothing saved, so a stored port of exactly
			// 1234 is not shown in the field.
			if(!(pref.getString("server_string", "1234").equals("1234")))
			{
				etServerName.setText(pref.getString("server_string", ""));
			}
			if(!(pref.getInt("server_port", 1234)==1234))
			{
				etServerPort.setText(String.valueOf(pref.getInt("server_port", 1234)));
			}
			
			if(!(pref.getString("user_name"," ").equals(" ")))
			{
				etName.setText(pref.getString("user_name"," "));

			}
			if(!(pref.getString("user_email","").equals("")))
			{
				etEmail.setText(pref.getString("user_email",""));
			}
			if(!(pref.getString("user_email","").equals("")))
			{
				etConfirmEmail.setText(pref.getString("user_email",""));

			}
			if(!(pref.getString("user_country","").equals("")))
			{
				etCountry.setText(pref.getString("user_country",""));

			}
			if(!(pref.getString("user_mobile_number","").equals("")))
			{
				etMobileNumber.setText(pref.getString("user_mobile_number",""));
			}	

			if(!(pref.getString("user_company_id","").equals("")))
			{
				etCompanyId.setText(pref.getString("user_company_id",""));

			}


			if (CustomizableClass.PRODUCT==CustomizableClass.Products.VNM) {
				// Removing the key listener keeps VNM users from editing the preset country.
				etCountry.setKeyListener(null);
			}
			
		}
		etMobileNumber.setVisibility(View.VISIBLE);
		btnActivate.setOnClickListener(takeInfoListener);
		// The launching Intent must carry extras; getExtras returns null otherwise and this call
		// throws.
		type = bundle.getInt("activation_using");
		if(type== 2){
			btnActivate.setText(R.string.enroll_device);
		}
	}

	/*
	 * On Click Listener for Next button in Registration Data screen
	 */
	View.OnClickListener takeInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Nothing moves forward unless every field passes validation and has been saved.
			checkInfoPresent = takeCustomerInfo();

			if (checkInfoPresent) {
				if (type==1) {
					llMiddle.removeAllViews();
					View.inflate(RegistrationActivity.this,R.layout.license_key_enter,llMiddle);
					btnActivate.setEnabled(false);

					final EditText etKey = (EditText) findViewById(R.id.et_key);	
					String licKey = pref.getString("kflk", "");
					etKey.setText(licKey);
					// A saved key is accepted only at exactly 37 characters after trimming, the
					// same limit the LengthFilter below enforces.
					if (licKey.trim().length() == 37)
					{
						btnActivate.setEnabled(true);
					}
					else
					{
						btnActivate.setEnabled(false);
					}	


					// Only letters and hyphens are accepted in the license key
					InputFilter filter = new InputFilter() {

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart,
								int dend) {
							// Returning "" drops the whole inserted chunk when any character in it
							// is not a letter or hyphen, so a pasted key containing a digit is
							// rejected entirely; returning null keeps the input as typed.
							String s = null;
							for (int i = start; i < end; i++) {
								if (!Character.isLetter(source.charAt(i))
										&& source.charAt(i) != '-')

								{

									return s = "";
								}
							}
							return null;

						}
					};
					final Editable editableText = etKey.getEditableText();
					etKey.setFilters(new InputFilter[] {
							filter, new InputFilter.LengthFilter(37) });
					// Reformats the key into upper-case groups of four separated by hyphens
					etKey.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

							// The listener detaches itself because rewriting the Editable below
							// would otherwise call onTextChanged again recursively.
							etKey.removeTextChangedListener(this);
							int markerPosition = etKey.getSelectionStart();
							String strTemp = s.toString().replaceAll("-", "");
							char hyphen = '-';
							StringBuilder strToSave = new StringBuilder(strTemp);
							// Hyphens go at 4, 9, 14 and so on, since each insert shifts later
							// characters by one. Typing "ABCDE" with the cursor at 5 gives
							// "ABCD-E", and because 4 + 1 equals 5 the cursor moves to 6, after
							// the E.
							for (int j = 4; j < strToSave.length(); j += 5) {
								strToSave.insert(j, hyphen);
								if (j + 1 == markerPosition)
									markerPosition++;
							}

							strTemp = strToSave.toString();
							editableText.delete(0, s.length());
							editableText.append(strTemp.toUpperCase());
							// The cursor is clamped because removing old hyphens can make the new
							// text shorter than the old cursor position.
							if (markerPosition > strTemp.length())
								markerPosition = strTemp.length();
							etKey.setSelection(markerPosition);

							if (strTemp.length() >= 37)
								btnActivate.setEnabled(true);
							else
								btnActivate.setEnabled(false);
							etKey.addTextChangedListener(this);
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					// From now on the button decodes the key instead of re-validating the form.
					btnActivate.setOnClickListener(afterLicenseKeyEnterListener);
				}
				else if(type== 2){
					try {
						WriteLogToFile.writeCommunicationLog("Connect to server popup launched",RegistrationActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SharedPreferences mpRef = PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
					SharedPreferences.Editor editorPref = mpRef.edit();				
					// Marks a fresh enrollment and clears "block_state" before ConnectToServer
					// starts.
					editorPref.putBoolean("fresh_enrollment", true);
					editorPref.putBoolean("block_state", false);
					editorPref.commit();
					Intent intent = new Intent(RegistrationActivity.this, ConnectToServer.class);	
					takeCustomerInfo();
					intent.putExtra("method", 1);
					intent.putExtra("registration type", 2);
					if(CustomizableClass.PRODUCT== CustomizableClass.Products.VNM)
					{
						intent.putExtra("registration type", 2);
					}

					startActivityForResult(intent, RC_CONNECTTOSERVER);
				}		
			}

		}
	};


	View.OnClickListener afterafterActivationTypeFreeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RegistrationActivity.this, ConnectToServer.class);
			RadioGroup rgGroup = (RadioGroup) findViewById(R.id.rg_LicenseType);
			int rbChecked = rgGroup.getCheckedRadioButtonId();
			// With neither radio button checked no "method" extra is added, and ConnectToServer
			// gets only the registration type.
			if(rbChecked == R.id.rbInternet)
			{
				intent.putExtra("method", 1);
			}
			else if(rbChecked == R.id.rbSMS)
			{
				intent.putExtra("method", 2);
			}		
			intent.putExtra("registration type", 1);			
			startActivityForResult(intent, RC_CONNECTTOSERVER);
		}
	};
	View.OnClickListener afterLicenseactivationTypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			RadioGroup rgGroup = (RadioGroup) findViewById(R.id.rg_LicenseType);
			int rbChecked = rgGroup.getCheckedRadioButtonId();
			if(rbChecked == R.id.rbInternet)
			{
				Intent intent = new Intent(RegistrationActivity.this, ConnectToServer.class);
				intent.putExtra("method", 1);
				intent.putExtra("registration type", 2);
				startActivityForResult(intent, RC_CONNECTTOSERVER);
			}
			else if(rbChecked == R.id.rbSMS)
			{
				long lastSMSSent = pref.getLong("lastSMSSent", 0);
				// 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, a 48-hour window. A stored
				// "lastSMSSent" of 0 means no send recorded, so the SMS path opens at once.
				long temp = (((2 * 24) * 60) * 60 * 1000);
				if(lastSMSSent != 0 && temp + lastSMSSent >= System.currentTimeMillis())
					showDialog(WAIT_FOR_SERVER_RESPONSE);
				else
				{					
					Intent intent = new Intent(RegistrationActivity.this, ConnectToServer.class);
					intent.putExtra("method", 2);
					intent.putExtra("registration type", 2);
					startActivityForResult(intent, RC_CONNECTTOSERVER);
				}
			}
		}
	};

	View.OnClickListener afterLicenseKeyEnterListener = new View.OnClickListener() {

		/*
		 * On Click Listener for activate button in License key screen
		 */
		@Override
		public void onClick(View v) {
			EditText etKey = (EditText) findViewById(R.id.et_key);
			SharedPreferences.Editor editor = pref.edit();
			// The trimmed key is saved before decoding, so it is prefilled on the key screen next
			// time even if it turns out invalid.
			editor.putString("kflk", etKey.getText().toString().trim());
			editor.commit();
			String licKeyToDecode = String.valueOf(etKey.getText());

			EnDecode objDecode = new EnDecode();

			// A return of 0 is the only value treated as a successful decode; any other value
			// shows the NOT_VALID_KEY dialog.
			int isDecodeCompleated = objDecode.tDecode(licKeyToDecode.toCharArray());
			if (isDecodeCompleated == 0) {
				KeyData data = objDecode.getResult();
				String pId = String.valueOf(data.getProductId());
				String pCode = String.valueOf(data.getProductCode());
				
				// Product id and product code are joined as text and compared against four
				// accepted combinations; any other pair shows NOT_VALID_FOR_PRODUCT.
				String tempProductId = pId + pCode;
				
				boolean isValidKey = false;
				if (!tempProductId.trim().equals("5CE")
						&& !tempProductId.trim().equals("5IA")
						&& !tempProductId.equals("5IB")
						&& !tempProductId.trim().equals("5CI")) {

					isValidKey = false;
				}

				else {
					isValidKey = true;
				}
				if (isValidKey) {
					llMiddle.removeAllViews();
					View.inflate(RegistrationActivity.this,R.layout.license_activation_type,llMiddle);
					// The button now acts on the internet/SMS choice in the newly inflated layout.
					btnActivate.setOnClickListener(afterLicenseactivationTypeListener);
				} else {
					showDialog(NOT_VALID_FOR_PRODUCT);
				}

			} else {
				showDialog(NOT_VALID_KEY);
			}

		}
	};

	/*
	 * This Method is used to launch the custom QR Reader
	 */
	public void onClickQRCode( View view) {

		try {
			Intent intent = new Intent(this, ScannerActivity.class);				
			// The scan comes back to onActivityResult under REQUEST_QR_CODE; if the scanner cannot
			// be started, the user sees an error toast instead.
			startActivityForResult(intent, REQUEST_QR_CODE);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
		}


	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog has the same title and an OK button with a null listener, which only
		// dismisses it; an unknown id gives a dialog with no message.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.license_activation_);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.ok, null);
		switch (id) {
		case NOT_VALID_KEY:
			dialog.setMessage(R.string.key_you_have_entered_is_not_a_valid_license_key_);
			break;
		case NOT_VALID_FOR_PRODUCT:
			dialog.setMessage(R.string.key_you_have_entered_is_not_valid_for_this_product_);
			break;
		case WAIT_FOR_SERVER_RESPONSE:
			dialog.setMessage(R.string.sms_already_sent_to_server_please_wait_for_response);
			break;
		}
		return dialog.create();
	}


	/**
	 * Checks run in a fixed order and stop at the first failure, which focuses the field, shows
	 * the error text and returns false. Country, short code, mobile, server and port are checked
	 * in that order.
	 */
	public boolean takeCustomerInfo() {
		EditText	etName= (EditText) findViewById(R.id.etName);
		EditText etEmail= (EditText) findViewById(R.id.etEmail);
		EditText etCountry= (EditText) findViewById(R.id.etCountry);
		EditText etConfirmEmail= (EditText) findViewById(R.id.etConfirmEmail);
		EditText etShortCode= (EditText) findViewById(R.id.etShortCode);
		EditText 	etUserMobile=(EditText) findViewById(R.id.etMobileNumber);
		EditText 	etServerName=(EditText) findViewById(R.id.etServer);		
		EditText 	etServerPort=(EditText) findViewById(R.id.etPort);
		EditText 	etCompanyId=(EditText)findViewById(R.id.etCompanyId);

		String user_name = etName.getText().toString().trim();
		String user_country = etCountry.getText().toString().trim();
		String user_email = etEmail.getText().toString().trim();
		String user_confirm_email = etConfirmEmail.getText().toString().trim();
		String server_string = etServerName.getText().toString().trim();
		String server_port = etServerPort.getText().toString().trim();
		String user_company_id = etCompanyId.getText().toString().trim();
		tvErrorText = (TextView) findViewById(R.id.tvError);
		
			// An empty country is allowed, but otherwise it must be letters and spaces only: "Viet
			// Nam" passes, "U.S." fails.
			if (!user_country.equals("")
				&& !Pattern.matches("[\\p{Alpha} ]+", user_country)) {
			
			etCountry.requestFocus();
			tvErrorText.setVisibility(View.VISIBLE);
			tvErrorText.setText(getResources().getText(R.string.no_special_characters_allowed));
			return false;
		} 
		else if (CustomizableClass.PRODUCT==CustomizableClass.Products.VNM
				&& etShortCode.getText().toString().trim().equals("")) {
			tvErrorText.setText("Please enter short code");
			return false;
		}
		else
		{

			SharedPreferences.Editor editor = pref.edit();
			String mobile_number=etUserMobile.getText().toString().trim();
			if (!mobile_number.equals("")) {
					editor.putString("user_mobile_number", etUserMobile
							.getText().toString().trim());
				
					if (!user_company_id.equals("")) {
						editor.putString("user_company_id", etCompanyId
								.getText().toString().trim());
						// apply() here writes all edits pending on this editor so far, including
						// the mobile number, even if a later check fails.
						editor.putBoolean("is_cloud", true).apply();
					}

					if (server_string.equals("")) {
						etServerName.requestFocus();
						tvErrorText.setVisibility(View.VISIBLE);
						tvErrorText.setText(R.string.please_enter_server_name);
						return false;
					}
					else {
						
						final String[] ss = new String[server_string.split("\\,").length];	
						
						 final String[] ServerIPArray = new String[server_string.split("\\,").length];	
						final String[]	serverip = server_string.split("\\,");															
						// Each comma-separated entry must be an IPv4 address or a host name
						for (int iterator = 0; iterator < serverip.length; iterator++) {
							String serveripString = "";
							try {
								serveripString = serverip[iterator];
							} catch (Exception e) {

							}
										

							if (!(serveripString.matches("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
									+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
									+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
									+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$"))) {
								
								if( !(serveripString.matches("^(([a-zA-Z]|[a-zA-Z][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z]|[A-Za-z][A-Za-z0-9\\-]*[A-Za-z0-9])$"))){
									etServerName.requestFocus();
									tvErrorText.setVisibility(View.VISIBLE);
									tvErrorText
											.setText(R.string.please_enter_valid_server_address);
									return false;
								}
								else
								{
								ServerIPArray[iterator] =serveripString;
								}
							}
							
							else
							{
							ServerIPArray[iterator] =serveripString;
							}
						}
						
						// The server list is committed before the port is checked, so it stays
						// saved even when the port is rejected.
						editor.putString("server_string", server_string);
						editor.commit();
						WriteLogToFile.writeServerConnection("IP received during registration: RegistrationActivity:"+pref.getString("server_string", "null"),RegistrationActivity.this);
					}
						
					if (server_port.equals("")) {

						etServerPort.requestFocus();
						tvErrorText.setVisibility(View.VISIBLE);
						tvErrorText.setText(R.string.please_enter_port);
						return false;

					} else if (!server_port.matches("\\d{1,5}")
							|| Integer.parseInt(server_port) < 1
							|| Integer.parseInt(server_port) > 65535) {

						etServerPort.requestFocus();

						tvErrorText.setVisibility(View.VISIBLE);
						tvErrorText.setText(R.string.please_enter_valid_port);
						return false;

					} else {

						editor.putInt("server_port",
								Integer.parseInt(server_port));
						editor.putString("user_name", " ");
						editor.putString("user_email", etEmail.getText().toString().trim());
						editor.putString("user_country", etCountry.getText().toString().trim());
						
						// The short code is stored only when none is saved yet, so a later edit of
						// the field does not replace it.
						if(CustomizableClass.PRODUCT==CustomizableClass.Products.VNM&&pref.getString("1234", "").equals(""))
						{
							editor.putString("1234", etShortCode.getText().toString().trim());
						}
						editor.commit();
						return true;
					}	
			}
			else
			{
				etUserMobile.requestFocus();
				tvErrorText.setVisibility(View.VISIBLE);
				tvErrorText
						.setText(R.string.please_enter_mobile_number);
				return false;
			}	


		}

	}

	@Override
	protected void onResume() {
		WriteLogToFile.writeCommunicationLog("in on resume of registration activity",RegistrationActivity.this);
		// When this flag is set, it is cleared and committed before finishing, so the next launch
		// of this screen is not closed at once.
		if (pref.getBoolean("set_preference_if_server_error_for_alphamart",
				false)) {
			WriteLogToFile
					.writeCommunicationLog("BOOLEAN SET_PREFERENCE_IF_SERVER_ERROR_FOR_ALPHAMART is true",RegistrationActivity.this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("set_preference_if_server_error_for_alphamart",
					false);
			editor.commit();
			finish();
		}
		super.onResume();
	}
	
	
	
	public void onMenuClick(View v){
		// Each tap builds a new popup and shows it below the tapped view, offset 40 px left and 13
		// px down.
		popupDisplay().showAsDropDown(v, -40, 13);
		
	}

	/**
	 * Builds the popup menu whose button sends the debug log.
	 */
	
	public PopupWindow popupDisplay(){
		// Focusable, so the popup takes input focus while shown; its size follows the inflated
		// popup_button layout.
		PopupWindow popupWindow = new PopupWindow(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.popup_button, null);
		Button item = (Button) view.findViewById(R.id.btSendDebugLog);
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Any exception from sending is reported to the user as a missing debug log.
					TestTool.debugMail(RegistrationActivity.this);
					
				} catch (Exception e) {
					Toast.makeText(RegistrationActivity.this, "Debug log does not exist.", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}				
		}
	});
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		
		return popupWindow;
	}
}
