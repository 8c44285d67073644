/*
 * Checks a one-time password and unpacks what it carries: a checksum digit, two flag letters, an
 * IMEI and a duration. GetPauseTimeFromPassword runs the checks in order: the device IMEI must be
 * known, the password non-null, not used before according to the database, and at least 18
 * characters long. DecOTP then unscrambles it through DecPwd and parses the fields. The embedded
 * IMEI must match the device's IMEI, after which the password is recorded as used. Results go into
 * static fields shared by all instances, and failures are shown as Toasts, so calls must run on a
 * thread that has a Looper.
 */
package com.syviNia.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.syviNia.antiTheftCloud.CommonUtilities;
import com.syviNia.communication.GeneralFunctions;

public class EncOTP {
	
	Database db;
	String password;
	/**
	 * Holds the reversed form of the last password passed to RevStr.
	 */
	public char revPassword[];
	Context context;
	/**
	 * These static fields receive the output of the most recent DecOTP call and are overwritten by
	 * each call. IMEI_FROM_OTP is set even when the checksum test then fails.
	 */
	public static int MINUTE_FROM_OTP;
	public static long FLAG_FROM_OTP;
	public static String IMEI_FROM_OTP;

	EncOTP(Context ctx) {
		context = ctx;
		 char []x = "QAQ624028957351391ZA6".toCharArray();
		// The constructor immediately runs the full check on a built-in value, discarding the
		// boolean result.
		GetPauseTimeFromPassword(x, ctx);
	}

	/**
	 * Returns true only when every check passes and the decoded IMEI equals the device IMEI,
	 * compared ignoring case.
	 */
	boolean GetPauseTimeFromPassword(char[] password, Context context) {
		
		boolean resp;
		resp = false;
		char text[] = null;

		String IMEI = GeneralFunctions.getIMEI(context);

		long Flag = 0;

		if (IMEI.equalsIgnoreCase("UNKNOWN")) {
			Toast.makeText(context, "Unknown IMEI", Toast.LENGTH_LONG).show();

		} else {

			if (password == null) {
				Toast.makeText(context, "Please enter valid password", Toast.LENGTH_LONG).show();

			} else if (db.IsOTPUsedBefore(String.valueOf(password))) {
				Toast.makeText(context, "Password is already used", Toast.LENGTH_LONG).show();

			} else if (password.length < 18) {
				Toast.makeText(context, "Incorrect Password", Toast.LENGTH_LONG).show();
			} else {

				if (!DecOTP(password, text, Flag)) {

					Toast.makeText(context, "Incorrect Password", Toast.LENGTH_LONG).show();
				}
				else
				{
					
					if (IMEI.equalsIgnoreCase(IMEI_FROM_OTP)) {
						
						resp = true;
						
						// Storing the password makes the reuse check reject it on later attempts.
						db.insertOtpTable(String.valueOf(password));
					}
					else
					{
						Toast.makeText(context, "Incorrect Password", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		
		return resp;
	}

	/**
	 * After unscrambling, index 0 holds a checksum digit, indexes 1 and 2 hold flag letters, and
	 * the rest carries the IMEI followed by the duration code. The method returns false when
	 * unscrambling yields "UNKNOWN" or when the checksum does not match.
	 */
	boolean DecOTP(char[] pwd, char[] dec, long length) {
		char[] DecPwd;
		String dc;

		DecPwd = DecPwd(pwd);
		dc = String.valueOf(DecPwd);
		int length1 = DecPwd.length;

		// The IMEI runs from index 3 up to, but not including, the last character.
		IMEI_FROM_OTP = dc.substring(3, ((length1 - 1)));

		String DecPwdCh = dc.substring(3);
		// The checksum covers every character after the checksum digit itself.
		String Sum_IMEI = dc.substring(1);

		boolean truestatus = false;
		if (!dc.equals("UNKNOWN")) {
			char FLAG1 = DecPwd[2];
			char FLAG2 = DecPwd[1];
			// Subtracting 48 turns a digit character into its value, for example '7' becomes 7.
			long OTP = DecPwd[0];
			OTP = OTP - 48;
			char DecString[] = DecPwdCh.toCharArray();

			// GetSum always returns a single digit from 0 to 9, so only a digit in position 0 can
			// pass this test.
			if (OTP != GetSum(Sum_IMEI.toCharArray())) {
				truestatus = false;
				
			} else {
				long FLAG;
				long MINUTE;
				// Each flag letter gives a 4-bit value. For example FLAG2 = 'B' and FLAG1 = 'D'
				// give (1 << 4) + 3 = 19.
				FLAG = FLAG2 - 65;
				FLAG = FLAG << 4;
				FLAG += FLAG1 - 65;
				FLAG_FROM_OTP = FLAG;

				length1 = DecString.length;
				// A non-'0' last character encodes tens of minutes, otherwise days
				if (DecString[length1 - 1] != '0') {
					// The letter's position in the alphabet, starting from 1, gives tens of
					// minutes. For 'L', temp is 12: the last character becomes '1', temp11 becomes
					// '2', temp12 becomes 2 + 1 × 10 = 12, and MINUTE becomes 120. For 'C', the
					// result is 30.
					int temp = DecString[length1 - 1] - 65 + 1;
					if (temp < 10)
						DecString[length1 - 1] = '0';
					else
						DecString[length1 - 1] = (char) ((temp / 10) + 48);

					char temp11 = (char) ((temp % 10) + 48);
					int temp12 = (int) (temp11 - 48);
					int temp21 = (int) (DecString[length1 - 1] - 48);
					temp12 += temp21 * 10;
					MINUTE = temp12;
					MINUTE = MINUTE * 10;
					MINUTE_FROM_OTP = (int) MINUTE;
				} else {
					// The day count comes from the second-last letter in the same way. For example
					// 'C' gives 3 days, which is 3 × 24 × 60 = 4320 minutes.
					int temp = DecString[length1 - 2] - 65 + 1;
					if (temp < 10)
						DecString[length1 - 2] = '0';
					else
						DecString[length1 - 2] = (char) ((temp / 10) + 48);

					DecString[length1 - 1] = (char) ((temp % 10) + 48);
					int temp11 = (int) DecString[length1 - 2] - 48;
					int temp12 = (int) (DecString[length1 - 1] - 48);
					temp11 = temp11 * 10;
					MINUTE = temp11 + temp12;
					MINUTE = MINUTE * 24 * 60;
					MINUTE_FROM_OTP = (int) MINUTE;
				}

				truestatus = true;
			}

		} else {
			truestatus = false;
		
		}

		

		return truestatus;
	}

	/**
	 * Reverses the password and uses the last two reversed characters as key seeds. Digits are
	 * shifted modulo 10 and uppercase letters modulo 26: odd positions shift forward and even
	 * positions shift backward. Any other character makes the method return "UNKNOWN".
	 */
	char[] DecPwd(char[] pwd) {
		char[] ch = null;
		char rv[] = new char[3];
		if (pwd == null) {
			ch = "UNKNOWN".toCharArray();
		} else {
			ch = RevStr(pwd);
			long size = ch.length;
			// The last two characters of the reversed password are the key seeds
			rv[0] = ch[(int) (size - 2)];
			rv[1] = ch[(int) (size - 1)];
			rv[2] = '\0';
			char key_forward;
			char key_backward;
			long differenceForward;
			long differenceBackward;
			// A letter seed counts from 'A' and a digit seed counts from '0'. For example 'C'
			// gives a key of 2 and a digit step of 2 % 9 = 2.
			if (Character.isLetter(rv[0])) {
				key_forward = (char) ((rv[0] - 65) % 26);
				differenceForward = (rv[0] - 65) % 9;
			} else {
				key_forward = (char) ((rv[0] - 48) % 26);
				differenceForward = (rv[0] - 48) % 9;
			}
			if (Character.isLetter(rv[1])) {
				key_backward = (char) ((rv[1] - 65) % 26);
				differenceBackward = (rv[1] - 65) % 9;
			} else {
				key_backward = (char) ((rv[1] - 48) % 26);
				differenceBackward = (rv[1] - 48) % 9;
			}
			for (long i = 0; i < (size - 2); i++) {
				if (ch[(int) i] >= 48 && ch[(int) i] <= 57) {
					ch[(int) i] -= 48;
					int temp;
					// Example with a forward step of 2 and a backward step of 3: '5' at an odd
					// position becomes '7', and '1' at an even position gives -2, which wraps to
					// '8'.
					if ((i % 2) != 0)
						temp = (int) (ch[(int) i] + differenceForward);
					else
						temp = (int) (ch[(int) i] - differenceBackward);
					if (temp > 9)
						temp -= 10;
					else if (temp < 0)
						temp += 10;
					ch[(int) i] = (char) (temp + 48);
				} else if (Character.isLetter(ch[(int) i])) {
					ch[(int) i] -= 65;
					int temp;
					if ((i % 2) != 0)
						temp = (int) (ch[(int) i] + key_forward);
					else
						temp = (int) (ch[(int) i] - key_backward);
					if (temp > 25)
						temp -= 26;
					else if (temp < 0)
						temp += 26;
					ch[(int) i] = (char) (temp + 65);
				} else {
					ch = "UNKNOWN".toCharArray();
					return ch;
				}
			}
			// Drops the two seed characters, so the result has size − 2 characters. The
			// 18-character minimum in the caller guarantees there are at least two to drop.
			ch = String.valueOf(ch).substring(0, (int) (size - 2))
					.toCharArray();
		}
		return ch;

	}

	char[] RevStr(char[] seq) {
		char[] rv;
		Log.v("password", "" + seq);
		rv = new char[((seq.length))];
		// here it calculates the length of the string and reverses it
		int i, j;

		j = 0;
		for (i = (((seq.length)) - 1); i >= 0; i--) {
			rv[j++] = seq[i];
		}
		// Keeps the reversed copy on the instance as a side effect of every call.
		revPassword = rv;
		return rv;
	}

	/**
	 * Sums the character codes and then reduces the total to one digit, the digital root. For
	 * example a total of 1234 becomes 10, then 1.
	 */
	long GetSum(char[] seq) {
		char[] seq1 = seq;
		long rv;

		long sum = 0;
		long qlen = seq1.length;

		for (long i = 0; i < qlen; i++) {
			sum = sum + seq1[(int) i];
		}
		// Reduce to a single digit by repeatedly summing the digits
		while (sum != (sum % 10)) {
			long tsum = sum;
			rv = 0;
			while (tsum != 0) {
				long r = tsum % 10;
				rv = rv + r;

				tsum = tsum / 10;

			}
			sum = rv;
		}
		rv = sum;
		return rv;
	}

	/**
	 * Reads FLAG_FROM_OTP from the last decode, so DecOTP must have run first. Indexes 0 to 6
	 * require the converted array to have at least seven entries.
	 */
	public void callToFeaturesFromOtp() {
		int[] myCommand;

		myCommand = CommonUtilities.convertToBinary((int) FLAG_FROM_OTP);
		// No action is bound to the individual flag bits yet
		if (myCommand[0] == 1) {
		}
		if (myCommand[1] == 1) {
		}
		if (myCommand[2] == 1) {
		}
		if (myCommand[3] == 1) {
		}
		if (myCommand[4] == 1) {
		}
		if (myCommand[5] == 1) {
		}
		if (myCommand[6] == 1) {
		}
	}
}
