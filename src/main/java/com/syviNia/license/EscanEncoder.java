/*
 * Converts text into a form prefixed with two random key letters and back. androidEncode picks
 * key1 in 'A'..'G' and key2 in 'I'..'O', writes them first, and shifts each upper-cased character
 * by one of them; androidDecode reads the two keys back and reverses the shift. Null or blank
 * input becomes "UNKNOWN".
 */
package com.syviNia.license;

public class EscanEncoder {

	public EscanEncoder() {

	}

	/**
	 * @param strToDecode
	 *            - encrypted string
	 * @return original string
	 * @Description decodes encrypted string received in parameter
	 */
	public static String androidDecode(String strToDecode) {
		char key1, key2;
		char chrToDecode;

		int temp;

		String decodedStr = "";

		if (strToDecode == null || strToDecode.trim().length() == 0) {
			strToDecode = "UNKNOWN";
		} else if (strToDecode.length() >= 1) {
			strToDecode = strToDecode.trim().toUpperCase();
			key1 = strToDecode.charAt(0);
			key2 = strToDecode.charAt(1);

			if ((key1 >= 'A' || key1 <= 'H') && (key2 >= 'I' || key2 <= 'Q')) {
				// Starts at 2 so parity matches encoding: text index 0 sits at position 2, so both
				// sides use key2 for it.
				for (int counter = 2; counter < strToDecode.length(); counter++) {
					chrToDecode = strToDecode.charAt(counter);

					if (chrToDecode == '{') {
						decodedStr += "{";
						continue;
					}

					if (chrToDecode == '|') {
						temp = 32; // assigning Space(' ') character to temp
					} else if (chrToDecode >= 32 && chrToDecode <= 96) {
						// Adds 64 back when the result falls below 33: '.' (46) with key2 'O'
						// gives 31, then 95 '_'.
						temp = chrToDecode
								- (counter % 2 == 0 ? key2 : key1) + 64;

						if (temp < 33) {
							temp += 64;
						}
					} else {
						temp = 126;
					}

					decodedStr += (char) temp;
				}

				strToDecode = decodedStr;
			}
		}

		return strToDecode;
	}

	/**
	 * @param strToEncode
	 *            - string to be encrypted
	 * @return encrypted string
	 * @Description encodes the string received in parameter
	 */
	public static String androidEncode(String strToEncode) {

		char key1 = (char) ((int) (Math.random() * 7.0) + 65);
		char key2 = (char) ((int) (Math.random() * 7.0) + 73);
		char chrToEncode;
		int temp;
		String encodedStr = String.valueOf(key1) + String.valueOf(key2);

		if (strToEncode == null || strToEncode.trim().length() == 0) {
			strToEncode = "UNKNOWN";
		}

		strToEncode = strToEncode.trim().toUpperCase();

		if ((key1 >= 'A' || key1 <= 'H') && (key2 >= 'I' || key2 <= 'Q')) {

			int counter = 0;
			while (counter < strToEncode.length()) {
				chrToEncode = strToEncode.charAt(counter);

				if (chrToEncode == '{') {
					encodedStr += "{";
					counter++;
					continue;
				}
				// Characters 32..96 are shifted; '{' passes through unchanged, and anything else
				// becomes '~', which decoding leaves as '~'.
				if (chrToEncode >= 32 && chrToEncode <= 96) {
					if (chrToEncode == 32) {
						temp = '|'; // assigning '|' character to space
					} else {
						// Even positions add key2 and odd positions add key1, minus 64, wrapping
						// by 64 above 96. 'A' with key2 'K' gives 76 'L', and '_' with 'O' wraps
						// to '.'.
						temp = chrToEncode + (counter % 2 == 0 ? key2 : key1)
								- 64;

						if (temp > 96) {
							temp -= 64;
						}
					}
				} else {
					temp = 126;
				}
				encodedStr += (char) temp;
				counter++;
			}

			strToEncode = encodedStr;
		}

		return strToEncode;
	}
}
