/*
 * Turns a one-time code typed by the user into a temporary lifting of device restrictions. On
 * Verify, GetPauseTimeFromPassword rejects the code if the IMEI is unavailable, the code was used
 * before, it is under 18 characters, its checksum fails or its embedded IMEI differs from the
 * device's. DecOTP, helped by DecPwd, RevStr and GetSum, decodes the code into static fields
 * holding the IMEI, an eight-bit feature mask and a duration in minutes. callToFeaturesFromOtp
 * reads those fields, so it must follow a successful decode; it saves an expiry time and
 * per-feature flags in default shared preferences, applies policy changes, arms an alarm and
 * finishes.
 */
package com.syviNia.additional;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.antiTheftCloud.CommonUtilities;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.communication.GeneralFunctions;
import com.syviNia.communication.PolicySetter;
import com.syviNia.license.RemainingTime;

public class OtpVerification  extends Activity
{
	public static final String TAG = "OtpVerification"; 
	/**
	 * Overwritten by each RevStr call with the reversed input; DecPwd then decodes this same array
	 * in place before taking its trimmed copy.
	 */
	public char[] revPassword ;
	Context context;
	Button btnActivate;
	/**
	 * FLAG_FROM_OTP, MINUTE_FROM_OTP and IMEI_FROM_OTP are set by DecOTP and read by
	 * GetPauseTimeFromPassword and callToFeaturesFromOtp; being static, they hold the last decoded
	 * values for the whole process, not per screen.
	 */
	public static long FLAG_FROM_OTP;
	public static long MINUTE_FROM_OTP;
	public static String IMEI_FROM_OTP;
	public static final String OTP_CALL = "OTP_CALL";
	/**
	 * Start true and are set to false when the matching mask bit is on; together they choose the
	 * parental control mode at the end of callToFeaturesFromOtp.
	 */
	public static boolean WebControl = true;
	public static boolean AppControl = true;
	public static int mode = 3;	
	public static final String ANTIVIRUS_ENABLE_FROM_OTP = "ANTIVIRUS_ENABLE_FROM_OTP";
		
	/**
	 * Preference keys set to true for each restriction that a verified code lifts.
	 */
	public static final String WEB_CONTROL_FEATURE_OFF_OTP = "WEB_CONTROL_FEATURE_OFF_OTP";
	public static final String APP_CONTROL_FEATURE_OFF_OTP = "APP_CONTROL_FEATURE_OFF_OTP";
	public static final String WIFI_FEATURE_OFF_OTP = "WIFI_FEATURE_OFF_OTP";
	public static final String CAMERA_FEATURE_OFF_OTP = "CAMERA_FEATURE_OFF_OTP";
	public static final String BLUETOOTH_FEATURE_OFF_OTP = "BLUETOOTH_FEATURE_OFF_OTP";
	public static final String OUTGOING_CALLS_FEATURE_OFF_OTP = "OUTGOING_CALLS_FEATURE_OFF_OTP";
	public static final String USB_FEATURE_OFF_OTP = "USB_FEATURE_OFF_OTP";

	/**
	 * Preference key for the absolute expiry time, in epoch milliseconds.
	 */
	public static final String OTP_EXPIRED_TIME = "OTP_EXPIRED_TIME";
	
	public long expiredTime;
	
	LinearLayout llMiddle;
	LayoutInflater inflator;
	TextView textView;
	EditText edtOtp;
	Database db;
	String  password;
	boolean flag = false;

	SharedPreferences pref;
	
	
	/**
	 * Reuses the license layout with its trial, key and purchase controls hidden, relabels the
	 * main button as Verify and places the key-entry form, whose text field takes the code, into
	 * the middle area.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_theme);
		context = this;
		llMiddle = (LinearLayout)findViewById(R.id.middelLayout);
		inflator = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		btnActivate = (Button)findViewById(R.id.btn_activate);
		btnActivate.setText("Verify");
		findViewById(R.id.tvFreeTrialDescription).setVisibility(View.GONE);
		findViewById(R.id.btn_freeTrial).setVisibility(View.GONE);
		findViewById(R.id.tvLicenseKeyHeader).setVisibility(View.GONE);
		findViewById(R.id.btn_licenseKey).setVisibility(View.GONE);
		findViewById(R.id.tvPurchaseKeyOL).setVisibility(View.GONE);
		findViewById(R.id.btn_purchaseOnline).setVisibility(View.GONE);
		// Cleared first so the inflated entry form is the only content of the middle area.
		llMiddle.removeAllViews();		
		View.inflate(this, R.layout.license_key_enter, llMiddle);
		textView =(TextView)findViewById(R.id.otp_text);
		textView.setText("Enter OTP");
		edtOtp = (EditText)findViewById(R.id.et_key);
		btnActivate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Opened around the check because GetPauseTimeFromPassword queries and writes the
				// used-code table through the db field; it is closed before the features are
				// applied.
				db = new Database(context);
				db.open();
				password = edtOtp.getText().toString();
				Log.v(TAG, "Password: "+password);
				// Only a true result, meaning the code passed every check and was recorded, leads
				// to applying the features.
				flag = GetPauseTimeFromPassword(password.toCharArray());
				db.close();
				if (flag ==true)
				{					
					callToFeaturesFromOtp();
				}
			}
		});
	}

	
	
	/**
	 * Checks run in a fixed order, and the first failure shows a toast, writes a log line and
	 * returns false; the IMEI comparison comes last because IMEI_FROM_OTP is set only by DecOTP.
	 * Requires db to be open.
	 */
	boolean GetPauseTimeFromPassword(char[] passwordStr) {
		boolean decodePass = false;
		char[] actualPassword = null;
		String sImeiNumber=GeneralFunctions.getIMEI(context);
		long timeMargin = 0;
		
		WriteLogToFile.writeCommunicationLog("OTP Entered by user: "+String.valueOf(passwordStr), context);
		
		if (sImeiNumber.equalsIgnoreCase("UNKNOWN")) {
			Toast.makeText(context,"Unknown IMEI from device",Toast.LENGTH_LONG)
					.show();
			WriteLogToFile.writeCommunicationLog("Error: Not getting IMEI from Device", context);
		}
		else if (passwordStr == null) {
			Toast.makeText(context,
					"Please Enter OTP",Toast.LENGTH_LONG).show();
			WriteLogToFile.writeCommunicationLog("Error: Blank OTP", context);
		}
		else if (db.IsOTPUsedBefore(String.valueOf(passwordStr))) {
			Toast.makeText(context,
					"OTP is already used by device",Toast.LENGTH_LONG).show();
			WriteLogToFile.writeCommunicationLog("Error: OTP is already Used By device", context);
		}
		
		else if (passwordStr.length < 18) {
			Toast.makeText(context,
					"Incorrect Password", Toast.LENGTH_LONG)
					.show();
			WriteLogToFile.writeCommunicationLog("Error: OTP length is short", context);
		}
		else if (!DecOTP(passwordStr, actualPassword,
				timeMargin))
		{
			Toast.makeText(context,
					"Incorrect Password", Toast.LENGTH_LONG)
					.show();
			WriteLogToFile.writeCommunicationLog("Error: Incorrect OTP", context);
		}
		else if ( !sImeiNumber.equalsIgnoreCase(IMEI_FROM_OTP))
		{
			Toast.makeText(context,
					"Incorrect Password", Toast.LENGTH_LONG)
					.show();
			WriteLogToFile.writeCommunicationLog("Error: Incorrect Password", context);
		}
		
		else 
		{
			// Recording the code here is what makes the reuse check fail on a second attempt.
			db.insertOtpTable(String.valueOf(passwordStr));
			WriteLogToFile.writeCommunicationLog("OtpVerification: Database OTP entry: "+String.valueOf(passwordStr), context);
			decodePass = true;
		}
		return decodePass;
	}

	/*
	 * Decodes the OTP and extracts the IMEI, the feature flag and the
	 * duration in minutes. Returns false when the checksum does not match.
	 */
	boolean DecOTP(char[] enteredPassword, char[] actualPassword,
			long timeMargin) {
		char[] activateMsg;
		activateMsg = DecPwd(enteredPassword);
		Log.v(TAG, "Decoded Password: "+String.valueOf(activateMsg));
		String otpActivationStr = String.valueOf(activateMsg);
		// The decoded message holds a checksum digit, two flag letters, then the IMEI followed by
		// the duration characters.
		int otpActivationStrLength = activateMsg.length;
		Log.v(TAG, "Decoded Password Length: "+otpActivationStrLength);
		char dataInCharacter = 'A';
		char dataInDigit = '0';
		char[] flagInChar = new char[3];
		String sIMEI="";
		// With 20 characters the IMEI spans indexes 3 to 17 and two duration characters follow;
		// with 19 it spans the same indexes and one follows.
		if(otpActivationStrLength==20)
		{
		 sIMEI = otpActivationStr.substring(3,otpActivationStrLength-2);
		}
		else
		{
			 sIMEI = otpActivationStr.substring(3,otpActivationStrLength-1);
		}
		
		IMEI_FROM_OTP = sIMEI;
		Log.v(TAG, "IMEI from Password: "+IMEI_FROM_OTP);

		// s, everything after the three-character prefix, is used for the duration; sum,
		// everything after the checksum digit, is what the checksum covers.
		String s = otpActivationStr.substring(3);
		String sum = otpActivationStr.substring(1);

		if (otpActivationStr.equals("UNKNOWN")) {
			return false;
		}

		// Index 1 supplies the high nibble and index 2 the low nibble of the flag.
		flagInChar[0] = activateMsg[2];
		flagInChar[1] = activateMsg[1];
		flagInChar[2] = 0;

		// Subtracting 48 turns the leading digit character into its value, e.g. '5' gives 5, which
		// must equal the single-digit sum of the rest.
		long chkSum = activateMsg[0] - 48;

		char[] sArray = s.toCharArray();
		if (chkSum != (GetSum(sum.toCharArray()))) {
			return false;
		}
		// Example: 'B' at index 1 and 'D' at index 2 give (1 << 4) + 3 = 19, binary 00010011,
		// which turns on mask bits 0, 1 and 4.
		long flagValue = (long) (flagInChar[1] - dataInCharacter) << 4;
		flagValue += (long) (flagInChar[0] - dataInCharacter);
		
		FLAG_FROM_OTP = flagValue;
		Log.v(TAG, "Flag from Password: "+FLAG_FROM_OTP);

		// A non-'0' last character encodes minutes in tens, otherwise the
		// character before it encodes days
		int lastIndex = sArray.length - 1;
		if (sArray[lastIndex] != '0') {
			// Letters count from 'A' as 1: 'C' gives 3 and so 30 minutes; 'L' gives 12, split into
			// the digits '1' and '2', and so 120 minutes.
			int value = sArray[lastIndex] - dataInCharacter + 1;
			if (value < 10) {
				sArray[lastIndex] = '0';
			} else {
				sArray[lastIndex] = (char) (value / 10 + dataInDigit);
			}
			char lastDigit = (char) (value % 10 + dataInDigit);

			MINUTE_FROM_OTP = ((sArray[lastIndex] - dataInDigit) * 10 + lastDigit - dataInDigit) * 10L;
			Log.v(TAG, "Minute from Password: "+MINUTE_FROM_OTP);
		} else {
			// With a trailing '0', the character before it holds days counted from 'A' as 1, so
			// 'B' gives 2 days.
			int value = sArray[lastIndex - 1] - dataInCharacter + 1;
			if (value < 10) {
				sArray[lastIndex - 1] = '0';
			} else {
				sArray[lastIndex - 1] = (char) (value / 10 + dataInDigit);
			}
			sArray[lastIndex] = (char) (value % 10 + dataInDigit);

			int days = (sArray[lastIndex - 1] - dataInDigit) * 10 + sArray[lastIndex] - dataInDigit;
			Log.v(TAG, "Days from Password: "+days);

			// At 1440 minutes per day, 2 days becomes 2880 minutes.
			long minutes = days * 1440;
			MINUTE_FROM_OTP = minutes;
			Log.v(TAG, "Minute from Password: "+MINUTE_FROM_OTP);
		}

	    return true;
	}


	/**
	 * Reverses the input, takes the two characters that end up last (the input's second and first)
	 * as keys, shifts the other characters by them and drops the keys. A null input, or any
	 * character that is neither digit nor letter, yields "UNKNOWN", which DecOTP rejects.
	 */
	char[] DecPwd(char[] pass)
	{
		int length, j, temp, digit, letter;
		int matchInDigitFirst, matchInCharFirst;
		int matchInDigitSecond, matchInCharSecond;

		char[] keys = new char[3];

		char[] Pass = null;
		if (pass == null) {
			Pass = "UNKNOWN".toCharArray();
		} else {
			Pass = RevStr(pass);
			length = Pass.length;
			keys[0] = Pass[length - 2];
			keys[1] = Pass[length - 1];
			keys[2] = 0;
			// A letter key counts from 'A' and a digit key from '0', giving a letter shift modulo
			// 26 and a digit shift modulo 9; key '3' gives 3 and 3, and key 'B' gives 1 and 1.
			if (Character.isLetter(keys[0])) {
				matchInCharFirst = (char) ((keys[0] - 65) % 26);
				matchInDigitFirst = (int) ((keys[0] - 65) % 9);
			} else {
				matchInCharFirst = (char) ((keys[0] - 48) % 26);
				matchInDigitFirst = (int) ((keys[0] - 48) % 9);
			}
			if (Character.isLetter(keys[1])) {
				matchInCharSecond = (char) ((keys[1] - 65) % 26);
				matchInDigitSecond = (int) ((keys[1] - 65) % 9);
			} else {
				matchInCharSecond = (char) ((keys[1] - 48) % 26);
				matchInDigitSecond = (int) ((keys[1] - 48) % 9);
			}

			// Odd positions are shifted forward by the first key, even positions back by the second
			for (j = 0; j < length - 2; j++) {
				if ((Pass[j] >= '0') && (Pass[j] <= '9')) {
					digit = (int) (Pass[j] - 48);
					temp = (j % 2 != 0) ? (digit + matchInDigitFirst)
							: (digit - matchInDigitSecond);
					// Wraps the shifted digit back into 0 to 9, e.g. '8' at an odd index with
					// first key '3' gives 11, stored as '1'; one step suffices because a digit
					// shift is at most 8.
					if (temp > 9) {
						temp = temp - 10;
					} else if (temp < 0) {
						temp = temp + 10;
					}
					Pass[j] = (char) (temp + '0');
				} else if (Character.isLetter(Pass[j])) {
					letter = (char) (Pass[j] - 65);
					temp = (j % 2 != 0) ? (letter + matchInCharFirst)
							: (letter - matchInCharSecond);
					if (temp > 25) {
						temp = temp - 26;
					} else if (temp < 0) {
						temp = temp + 26;
					}
					Pass[j] = (char) (temp + 'A');
				} else {
					Pass = "UNKNOWN".toCharArray();
					return Pass;
				}
			}

			// Keeps only the decoded part by dropping the two key characters at the end of the
			// reversed array.
			Pass = String.valueOf(Pass).substring(0, length - 2).toCharArray();
		}
		return Pass;
	}

	/**
	 * Builds the reversed copy in the revPassword field and returns that same array, so changes
	 * made through the result also change the field; empty input gives an empty array.
	 */
	char[] RevStr(char[] str) {

		Log.v("password", str+"");
		char tmp;
		int length = str.length;
		revPassword = new char[length];
		for (int i = 0; i < length; ++i) {
			tmp = str[length - i - 1];
			revPassword[i] = tmp;
		}

		return revPassword;
	}

	// Reduces the character sum to a single digit by repeated digit sums
	long GetSum(char[] str)
	{
		long Csum = 0;
		long sumValue = 0;
		// Adds character codes, not digit values, e.g. "AB" gives 65 + 66 = 131.
		for (long i = 0; i < str.length; i++) {
			sumValue = sumValue + str[(int) i];
		}

		// Replaces the total with its digit sum until one digit remains, so 131 becomes 5; an
		// empty input stays 0.
		do {
			Csum = sumValue;
			sumValue = 0;
			while (Csum != 0) {
				sumValue = sumValue + (Csum % 10);

				Csum = Csum / 10;

			}
		} while (sumValue != (sumValue % 10));

		return sumValue;
	}
	
	
	
	 /**
	  * Reads FLAG_FROM_OTP and MINUTE_FROM_OTP from the last decode, so it must follow a
	  * successful GetPauseTimeFromPassword. Each set mask bit applies one policy change and stores
	  * its flag, then the web and app results pick the parental control mode.
	  */
	 public void callToFeaturesFromOtp()
     { 
            // Only eight entries of the mask are read; the logs print index 7 first, down to index
            // 0.
            int[] myCommand = CommonUtilities.convertToBinary((int)FLAG_FROM_OTP);
            Log.v(TAG, "Binary from Password: "+myCommand[7]+myCommand[6]+myCommand[5]+myCommand[4]+myCommand[3]+myCommand[2]+myCommand[1]+myCommand[0]);
            pref = PreferenceManager.getDefaultSharedPreferences(context);
			PolicySetter policySetter = new PolicySetter(context);
            SharedPreferences.Editor edit ;
            WriteLogToFile.writeCommunicationLog("Binary from Password: "+myCommand[7]+myCommand[6]+myCommand[5]+myCommand[4]+myCommand[3]+myCommand[2]+myCommand[1]+myCommand[0], context);
            WriteLogToFile.writeCommunicationLog("IMEI from OTP= "+IMEI_FROM_OTP+", Minute from OTP="+MINUTE_FROM_OTP, context);
            edit = pref.edit();
            // Absolute wall-clock expiry in milliseconds; 30 minutes adds 30 * 60 * 1000 =
            // 1,800,000.
            expiredTime = System.currentTimeMillis()+MINUTE_FROM_OTP*60*1000;
            edit.putLong(OTP_EXPIRED_TIME, expiredTime);
            edit.commit();
            
            // Bit 0 enables the antivirus rather than lifting a restriction; it stores a flag but
            // calls no policy method.
            if (myCommand[0] == 1) 
            {
                
                edit.putBoolean(ANTIVIRUS_ENABLE_FROM_OTP,true);
                edit.commit();  
                Toast.makeText(context, "Antivirus Feature is Enabled",Toast.LENGTH_LONG).show();
                WriteLogToFile.writeCommunicationLog("Antivirus Feature is Enabled for "+MINUTE_FROM_OTP+" Minutes",context);
                Log.v(TAG, "Antivirus Feature Enabled for"+MINUTE_FROM_OTP);
               
            }
            if (myCommand[1] == 1) 
            {
                WebControl = false;
                edit.putBoolean(WEB_CONTROL_FEATURE_OFF_OTP, true);
                edit.commit();  
                sendToast("Web control");
                WriteLogToFile.writeCommunicationLog("Web control Mode off for "+MINUTE_FROM_OTP+" Minutes",context);
                
            } 
            if (myCommand[2] == 1) 
            {
                AppControl = false;
                edit.putBoolean(APP_CONTROL_FEATURE_OFF_OTP, true);
                edit.commit();
                sendToast("App Control");
                WriteLogToFile.writeCommunicationLog("App control Mode off for "+MINUTE_FROM_OTP+" Minutes",context);
		    }
            if (myCommand[3] == 1) 
            {
                
				policySetter.setWiFi(true);
                edit.putBoolean(WIFI_FEATURE_OFF_OTP, true);
                edit.commit();                
            	sendToast("WiFi rectriction");
            	WriteLogToFile.writeCommunicationLog("WiFi rectriction Mode off for "+MINUTE_FROM_OTP+" Minutes",context);

            } 
            if (myCommand[4] == 1)
            {
            	policySetter.setCameraDisableEnable(false);
                edit.putBoolean(CAMERA_FEATURE_OFF_OTP, true);
                edit.commit();
                sendToast("Camera");
                WriteLogToFile.writeCommunicationLog("Camera Mode off for "+MINUTE_FROM_OTP+" Minutes",context);
            } 
            if (myCommand[5] == 1) 
            {
                
           	 policySetter.SetBluethooth(true);
                edit.putBoolean(BLUETOOTH_FEATURE_OFF_OTP, true);
                edit.commit();                
            	sendToast("Bluetooth");
            	WriteLogToFile.writeCommunicationLog("Bluetooth Mode off for "+MINUTE_FROM_OTP+" Minutes",context);
            } 
            if (myCommand[6] == 1) 
            {
			
			 policySetter.setCheckboxoutgoingcalls("0");					
                edit.putBoolean(OUTGOING_CALLS_FEATURE_OFF_OTP, true);
                edit.commit();
                sendToast("Outgoing Mode");
                WriteLogToFile.writeCommunicationLog("Outgoing Calls Mode off for "+MINUTE_FROM_OTP+" Minutes",context);
        
            } 
            if (myCommand[7] == 1) 
    		{
            	 policySetter.blockUSB(false);
                 edit.putBoolean(USB_FEATURE_OFF_OTP, true);
                 edit.commit();
                 sendToast("USB");
                 WriteLogToFile.writeCommunicationLog("USB Mode off for "+MINUTE_FROM_OTP+" Minutes",context);
    		} 
            
            // Both lifted gives mode "0", only web lifted "2", only app lifted "1"; with neither
            // lifted no mode is sent and mode becomes 3. WebControl and AppControl are static and
            // only set to false here, so a lift from an earlier code in the same process still
            // counts.
            if(WebControl == false)
            { 
               if(AppControl==false)
                 {
            	   policySetter.setParentalControlMode("0");
                 }
               else
                 { 
            	   policySetter.setParentalControlMode("2");
                 } 
            }
            else 
            {
               if(AppControl==false)
               {
            	   policySetter.setParentalControlMode("1");
               }
               else
               { 
            	   mode =3 ;
               } 
            }  
            // Marks that a code is in effect, and is written after the feature flags.
            edit.putBoolean(OTP_CALL, true); 
            
            edit.commit(); 
            Toast.makeText(context, "This Feature is Enable for "+MINUTE_FROM_OTP + " Minutes", Toast.LENGTH_LONG).show();
            // Arms the alarm for the decoded number of minutes, then finish closes the screen.
            RemainingTime rtAlarm = new RemainingTime(context);
            rtAlarm.setAlarmForOTP(MINUTE_FROM_OTP);
            finish();
            
     }
	 
	 
	 /**
	  * The name is joined directly to "Mode Off", so "USB" shows as "USBMode Off".
	  */
	 public void sendToast(String string)
	 {  
	        Toast.makeText(context, string+"Mode Off", Toast.LENGTH_SHORT).show();
	        Log.v(TAG,string+" mode off for "+MINUTE_FROM_OTP+" Minutes");
	 }

}
