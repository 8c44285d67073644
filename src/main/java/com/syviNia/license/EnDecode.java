/*
 * Turns license data into a key of hyphen-separated letter groups and reads such a key back.
 * encode fills the 30 slots of encoded_keys by position: random keys, date, license type, an
 * eight-letter packed field, version, product digit and reseller digits. alignKeys then joins
 * those slots into groups of four, kept in buffer. tDecode runs the reverse: deAlignKeys keeps
 * only characters 'A'..'_' in decode_keys, then each decode step reads fixed slots into
 * resultData. Steps share key1, key2 and key3 through fields, so later steps depend on earlier
 * ones having set them.
 */
package com.syviNia.license;

public class EnDecode {

	private char buffer[];
	private int tLic;
	private char key1;
	private char key2;
	private char key3;
	private char key_type;
	private char key_type_t;
	private char key_type_p;
	private KeyData resultData;

	/**
	 * Both arrays start filled with NUL, which lenghtOfString trims, so unfilled trailing slots do
	 * not count. Slot layout: 0-1 key1/key2, 2-9 date, 10 type, 11 name length, 12-19 packed name,
	 * 20 key3, 21-23 version, 24 product id, 25-29 reseller id.
	 */
	private char[] decode_keys = new char[50];
	private char[] encoded_keys = new char[50];

	/**
	 * Joins encoded_keys in groups of four with '-' between groups and none at the end. A full
	 * 30-character key gives seven groups of four and one of two, 37 characters in all, the
	 * minimum deAlignKeys accepts.
	 */
	private char[] alignKeys() {
		int count = lenghtOfString(encoded_keys);
		int counter = 0;
		int index = 0;
		char[] temp = new char[5];
		char[] temp_buffer = new char[50];
		while (counter < count) {
			while (index < 4 && counter < count) {
				temp[index] = encoded_keys[counter];
				index++;
				counter++;
			}
			index = 0;
			temp_buffer = (String.valueOf(temp_buffer).trim())
					.concat((String.valueOf(temp).trim())).toCharArray();
			// A fresh array clears the group, so a short last group does not carry characters over
			// from the group before it.
			temp = new char[temp.length];
			if (counter < count) {
				temp_buffer = (String.valueOf(temp_buffer).trim()).concat("-")
						.toCharArray();
			}
		}
		return temp_buffer;
	}

	/**
	 * Returns true when the major digit is below '2'. With major '2' it is true when the minor
	 * character is below '0', or is '0' with a letter up to 'H', and false otherwise. Major '2',
	 * minor '0' with a letter after 'A' also sets tLic to 1, which makes encode use the type-1
	 * key. For example "2.0C" gives true with tLic 1, and "2.1A" gives false.
	 */
	private boolean compatible(char[] version) {
		boolean z = false;
		if (version[0] <= '2') {
			if (!(version[0] != '2')) {
				if (!(version[2] < '0')) {
					if (version[2] != '0') {
						return z;
					} else if ((Character.toUpperCase(version[3])) > 'H') {
						tLic = 1;
					} else if ((Character.toUpperCase(version[3])) > 'A') {
						tLic = 1;
					}
				}

				if (!(version[2] > '0')) {
					if (!(version[2] == '0'
							&& (Character.toUpperCase(version[3])) > 'H')) {
						return true;
					}

				}
				return z;
			}
			return true;
		}
		return z;
	}

	/**
	 * Returns -1 when fewer than 37 characters are given or when the kept letters do not trim to
	 * exactly 30. decode_keys is filled either way.
	 */
	public int deAlignKeys(char keys[]) {
		int count = lenghtOfString(keys);
		int result = 0;
		if (count < 37) {
			result = -1;
		}
		int index = 0;
		for (int counter = 0; counter < count; counter++) {
			if (keys[counter] > '@' && keys[counter] < '`') {
				decode_keys[index] = keys[counter];
				index++;
			}
		}
		if (lenghtOfString(decode_keys) != 30) {
			result = -1;
		}
		return result;
	}

	/**
	 * Reads key1 and key2 from slots 0-1, which later steps also use, then undoes encodeDate on
	 * slots 2-9. With key1 'C', 'I' gives 73 - 18 - 67 + 65 = '5'. A non-digit result gives -1,
	 * but the date is still stored.
	 */
	private int decodedate() {
		int result = 0;
		char[] tempDate = new char[8];
		int count = 8;
		int counter = 0;
		key1 = decode_keys[0];
		key2 = decode_keys[1];
		while (counter < count) {
			tempDate[counter] = decode_keys[counter + 2];
			counter++;
		}
		counter = 0;
		count = lenghtOfString(tempDate);
		while (counter < count) {
			char temp = tempDate[counter];
			tempDate[counter] = (char) (temp - 18 - key1 + 65);
			if (tempDate[counter] < '0' || tempDate[counter] > '9') {
				result = -1;
			}
			counter++;
			tempDate[counter] = (char) (tempDate[counter] - 18 - key2 + 65);
			if (tempDate[counter] < '0' || tempDate[counter] > '9') {
				result = -1;
			}
			counter++;
		}
		resultData.setExpDate(tempDate);
		return result;
	}

	private int decodeDomain() {
		char[] LicSz = new char[5];
		char[] Mon = new char[3];
		char[] DName = new char[11];
		int counter;
		int domainLen;
		try {
			// Slot 11 holds the name length plus 64, and subtracting 16 yields its digit: 'H' (72)
			// becomes '8', which parses to 8.
			domainLen = Integer
					.parseInt(String.valueOf((char) (decode_keys[11] - 16)));
		} catch (Exception e) {
			return -1;
		}
		int result = 0;
		counter = 0;
		int value;
		while (counter < domainLen) {
			value = decode_keys[counter + 12];
			// Undoes the rotation in encodeDomain, wrapping by 26 when the result falls below 'A'.
			// With key1 'C', 'C' gives 64, which wraps to 'Z'. Even positions use key1 and odd
			// positions key2.
			if ((value - key1 + 64) < 65) {
				DName[counter] = (char) (value - key1 + 64 + 26);
				if (!(DName[counter] >= 'A' && DName[counter] <= 'Z')) {
					result = -1;
					break;
				}
			} else {
				DName[counter] = (char) (value - key1 + 64);
				if (!(DName[counter] >= 'A' && DName[counter] <= 'Z')) {
					result = -1;
					break;
				}
			}
			counter++;
			value = decode_keys[counter + 12];
			if ((value - key2 + 64) < 65) {
				DName[counter] = (char) (value - key2 + 64 + 26);
				if (!(DName[counter] >= 'A' && DName[counter] <= 'Z')) {
					result = -1;
					break;
				}
			} else {
				DName[counter] = (char) (value - key2 + 64);
				if (!(DName[counter] >= 'A' && DName[counter] <= 'Z')) {
					result = -1;
					break;
				}
			}
			counter++;
		}
		if (result == -1) {
			return result;
		}
		if (String.valueOf(DName).trim().equalsIgnoreCase("MICROWOR")) {
			resultData.setLicenseSize(1);
			resultData.setNoOfMonth(1);
			resultData.setProductCode(("5CI".substring(1)).toCharArray());
			resultData.setProductId(5);
			resultData.setTypeOfLic(2);
		} else {
			// The eight letters are two product-code letters, four base-25 letters of license size
			// and two base-25 letters of month count. A length other than 8 fails even after the
			// fields are set.
			if (domainLen >= 2) {
				char[] productCode = new char[]{DName[0], DName[1]};
				resultData.setProductCode(productCode);
			}
			if (domainLen >= 6) {
				// LicSz has a fifth slot left NUL, so firstDecode, which skips the last character,
				// still reads all four letters. Mon works the same way with two.
				LicSz[0] = DName[2];
				LicSz[1] = DName[3];
				LicSz[2] = DName[4];
				LicSz[3] = DName[5];
				resultData.setLicenseSize(firstDecode(String.valueOf(LicSz)));
			}
			if (domainLen >= 8) {
				Mon[0] = DName[6];
				Mon[1] = DName[7];
				resultData.setNoOfMonth(firstDecode(String.valueOf(Mon)));
				// Two base-25 letters can reach 624, so this limits months to 1..60.
				if (resultData.getNoOfMonth() < 1
						|| resultData.getNoOfMonth() > 60) {
					result = -1;
				}
			}
			if (domainLen != 8) {
				result = -1;
			}
		}
		return result;
	}

	public int decodeLicenseSize() {
		int result = 0;
		int licenseSize = -1;
		if (key3 == 'A' || key3 == 'B') {
			licenseSize = 6;
		}
		if (key3 == 'C' || key3 == 'D') {
			licenseSize = 12;
		}
		if (key3 == 'E' || key3 == 'F') {
			licenseSize = 25;
		}
		if (key3 == 'G' || key3 == 'H') {
			licenseSize = 50;
		}
		if (key3 == 'I' || key3 == 'J') {
			licenseSize = 100;
		}
		if (key3 == 'K' || key3 == 'L') {
			licenseSize = 250;
		}
		if (key3 == 'M' || key3 == 'N') {
			licenseSize = 500;
		}
		if (key3 == 'O' || key3 == 'P') {
			licenseSize = 1000;
		}
		if (key3 == 'Q' || key3 == 'R') {
			licenseSize = 0;
		}
		if (key3 == 'S' || key3 == 'T') {
			licenseSize = 1;
		}
		if (licenseSize == -1) {
			result = -1;
		}
		resultData.setLicenseSize(licenseSize);
		return result;
	}

	public int decodeProductId() {
		int result = 0;
		int productId;
		char temp = decode_keys[24];
		temp = (char) (temp - 18 - key2 + 65);
		if (temp < '0' || temp > '9') {
			result = -1;
		}
		productId = Integer.parseInt(String.valueOf(temp));
		resultData.setProductId(productId);
		return result;
	}

	/**
	 * Keys run key3, key2, key1, key2, key3, matching encodeResellerID. key3 comes from
	 * decodeversion, so that step must run first.
	 */
	private int decodeResellerID() {
		char temp = decode_keys[25];
		int result = 0;
		char[] resellerID = new char[5];
		resellerID[0] = (char) (temp - 18 - key3 + 65);
		if (resellerID[0] < '0' || resellerID[0] > '9') {
			result = -1;
		}
		resellerID[1] = (char) (decode_keys[26] - 18 - key2 + 65);
		if (resellerID[1] < '0' || resellerID[1] > '9') {
			result = -1;
		}
		resellerID[2] = (char) (decode_keys[27] - 18 - key1 + 65);
		if (resellerID[2] < '0' || resellerID[2] > '9') {
			result = -1;
		}
		resellerID[3] = (char) (decode_keys[28] - 18 - key2 + 65);
		if (resellerID[3] < '0' || resellerID[3] > '9') {
			result = -1;
		}
		resellerID[4] = (char) (decode_keys[29] - 18 - key3 + 65);
		if (resellerID[4] < '0' || resellerID[4] > '9') {
			result = -1;
		}
		resultData.setResellerId(resellerID);
		return result;
	}

	private int decodeTypeOfLicense() {
		int result = 0;
		char nchar = decode_keys[10];
		// encode draws the type-1 key from 'A'..'O' and the type-2 key from 'R'..'Z', which fall
		// inside these two ranges. A type still 0 counts as failure.
		if (nchar > '@' && nchar <= 'P') {
			resultData.setTypeOfLic(1);
		} else if (nchar >= 'Q' && nchar < '[') {
			resultData.setTypeOfLic(2);
		}
		if (resultData.getTypeOfLic() == 0) {
			result = -1;
		}
		return result;
	}

	public int decodeversion() {
		char[] temp_version = new char[5];
		int result = 0;
		// key3 must be read before the letter at slot 23 is decoded. The version is rebuilt as
		// digit, '.', digit, letter.
		key3 = decode_keys[20];
		char[] temp_buffer = new char[50];
		int count = 3;
		int counter = 0;
		while (counter < count) {
			temp_version[counter] = decode_keys[counter + 21];
			counter++;
		}
		char temp = Character.toUpperCase(temp_version[0]);
		temp_buffer[0] = (char) (temp - 18 - key2 + 65);
		if (temp_buffer[0] < '0' || temp_buffer[0] > '9') {
			result = -1;
		}
		temp_buffer[1] = '.';
		temp_buffer[2] = (char) (Character.toUpperCase(temp_version[1]) - 18
				- key1 + 65);
		if (temp_buffer[2] < '0' || temp_buffer[2] > '9') {
			result = -1;
		}
		temp = Character.toUpperCase(temp_version[2]);
		// Tries the wrapped form first. With key3 'A' and 'D' (68): 68 - 65 + 90 = 93 is not below
		// 90, so 68 - 65 + 64 = 'C' is used.
		if (temp - key3 + 64 + 26 < 90) {
			temp_buffer[3] = (char) (temp - key3 + 64 + 26);
			if (!(temp_buffer[3] >= 'A' && temp_buffer[3] <= 'Z')) {
				result = -1;
			}
		} else {
			temp_buffer[3] = (char) (temp - key3 + 64);
			if (!(temp_buffer[3] >= 'A' && temp_buffer[3] <= 'Z')) {
				result = -1;
			}
		}
		resultData.setVersion(temp_buffer);
		return result;
	}

	/**
	 * Returns 0 on success, 2 for a date not 8 long, and 3 for a version not 4 long. It returns 4,
	 * 5 or 6 for a product id outside 1..9, a non-positive size, or a reseller id not 5 long.
	 * Checks 4-6 and slots 20-29 apply only when compatible is false.
	 */
	public int encode(KeyData data) {
		int i = 2;
		if (lenghtOfString(data.getExpDate()) == 8) {
			if (lenghtOfString(data.getVersion()) != 4) {
				i = 3;
			} else {
				// tLic is reset because compatible only ever sets it to 1. The keys must be drawn
				// before any slot is encoded, since every encoder adds them.
				tLic = 0;
				generateRandomKeys();
				encodeDate(data.getExpDate());
				if (!compatible(data.getVersion())) {
					if (data.getProductId() > 9 || data.getProductId() <= 0) {
						return 4;
					}
					if (data.getLicenseSize() <= 0) {
						return 5;
					}
					if (lenghtOfString(data.getResellerId()) != 5) {
						return 6;
					}
					encodeVersion(data.getVersion());
					encodeProductID(data.getProductId());
					encodeResellerID(data.getResellerId());
				}
				// key_type must be chosen before encodeDomain writes it to slot 10. If the type is
				// neither 1 nor 2 and tLic is 0, the previous call's key_type stays.
				if (data.getTypeOfLic() == 1 || tLic == 1) {
					key_type = key_type_t;
				} else if (data.getTypeOfLic() == 2) {
					key_type = key_type_p;
				}
				encodeDomain(data.getNoOfMonth(), data.getProductCode(),
						data.getLicenseSize());
				// Must run last, after every encoder has written its slots.
				buffer = alignKeys();
				i = 0;
			}
		}
		return i;
	}

	/**
	 * Even positions add key1 and odd positions add key2: digit + 18 + key - 65, so with key1 'C',
	 * '5' becomes 'I'. Digits always land in 'B'..'Y', which deAlignKeys keeps.
	 */
	public char[] encodeDate(char[] cur_date) {
		int count = lenghtOfString(cur_date);
		int counter = 0;
		while (counter < count - 1) {
			int temp = cur_date[counter];
			if ((temp > 46) && (temp < 58)) {
				encoded_keys[counter + 2] = (char) (cur_date[counter] + 18
						+ key1 - 65);
			}
			counter++;
			temp = cur_date[counter];
			if ((temp > 46) && (temp < 58)) {
				encoded_keys[counter + 2] = (char) (cur_date[counter] + 18
						+ key2 - 65);
			}
			counter++;
		}
		return cur_date;
	}

	/**
	 * Builds eight letters from the product code, four base-25 size letters and the first two
	 * month letters, keeping only A-Z. Product "AB", size 100 and 12 months give "AB" + "AEAA" +
	 * "MA".
	 */
	public void encodeDomain(int noOfMon, char[] productCode, int licSize) {
		char[] d_name = new char[11];
		char[] enc_d_name = new char[11];
		char[] domainName = new char[9];
		int counter;
		int domain_len;
		String lSize = firstEncode(String.valueOf(licSize));
		String months = firstEncode(String.valueOf(noOfMon));
		String dMain = (String.valueOf(productCode)) + lSize
				+ months.substring(0, 2);
		StrCopy(domainName, dMain.toCharArray());
		int count = lenghtOfString(domainName);
		counter = 0;
		int position = 0;
		d_name = new char[d_name.length];
		if (count > 0) {
				while (counter < count) {
					domainName[counter] = Character
							.toUpperCase(domainName[counter]);
					int temp = domainName[counter];
					if (temp > 64 && temp < 91) {
						d_name[position] = domainName[counter];
						position++;
					}
					counter++;
				}
			
		} else {
				// An empty name falls back to MICROWOR, which decodeDomain recognises and handles
				// with fixed values.
				position = 8;
				d_name = StrCopy(d_name, "MICROWOR".toCharArray());
		}
		encoded_keys[10] = key_type;
		if (position > 9) {
			enc_d_name = StrLCopy(enc_d_name, d_name, 8);
			domain_len = (char) (lenghtOfString(enc_d_name) + 64);
			encoded_keys[11] = (char) domain_len;
		} else {
			enc_d_name = StrLCopy(enc_d_name, d_name, position);
			domain_len = (char) (lenghtOfString(enc_d_name) + 64);
			encoded_keys[11] = (char) domain_len;
		}
		counter = lenghtOfString(enc_d_name);
		// Short names are padded with random letters 'A'..'X'. Slot 11 keeps the real length, so
		// decoding reads only the real letters.
		while (counter < 8) {
			enc_d_name[counter] = (char) ((int) (Math.random() * 24.0) + 65);
			counter++;
		}
		counter = 0;
		// With key1 'C', 'Z' gives 67 + 26 = 93, which is past 'Z' and wraps to 67 'C'.
		while (counter < lenghtOfString(enc_d_name) - 1) {
			int temp = enc_d_name[counter];
			if ((key1 + temp - 64) > 90) {
				encoded_keys[counter + 12] = (char) (key1 + temp - 64 - 26);
			} else {
				encoded_keys[counter + 12] = (char) (key1 + temp - 64);
			}
			counter++;
			temp = enc_d_name[counter];
			if ((key2 + temp - 64) > 90) {
				encoded_keys[counter + 12] = (char) (key2 + temp - 64 - 26);
			} else {
				encoded_keys[counter + 12] = (char) (key2 + temp - 64);
			}
			counter++;
		}
	}

	private int encodeProductID(int productId) {
		int temp = productId + 48;
		if ((temp > 47) && (temp < 58)) {
			encoded_keys[24] = (char) (temp + 18 + key2 - 65);
		}
		return productId;
	}

	/**
	 * Draws a number below 99999 and right-pads it with zeros to five digits, so 42 becomes
	 * "42000". Those digits are copied into the passed array, and they are what slots 25-29
	 * encode.
	 */
	private char[] encodeResellerID(char[] resellerID) {
		String temp1 = String.valueOf((int) (99999.0 * Math.random()));
		int strLen = temp1.length();
		if (strLen < 5) {
			for (int i = strLen + 1; i <= 5; i++) {
				temp1 = temp1 + "0";
			}
		}
		char[] cs = StrCopy(resellerID, temp1.toCharArray());
		char[] tempID = new char[5];
		tempID = StrLCopy(tempID, cs, 5);
		char temp = tempID[0];
		if ((temp > '/') && (temp < ':')) {
			encoded_keys[25] = (char) (temp + 18 + key3 - 65);
		}
		temp = tempID[1];
		if ((temp > '/') && (temp < ':')) {
			encoded_keys[26] = (char) (temp + 18 + key2 - 65);
		}
		temp = tempID[2];
		if ((temp > '/') && (temp < ':')) {
			encoded_keys[27] = (char) (temp + 18 + key1 - 65);
		}
		temp = tempID[3];
		if ((temp > '/') && (temp < ':')) {
			encoded_keys[28] = (char) (temp + 18 + key2 - 65);
		}
		temp = tempID[4];
		if ((temp > '/') && (temp < ':')) {
			encoded_keys[29] = (char) (temp + 18 + key3 - 65);
		}
		return cs;
	}

	/**
	 * Slot 20 holds key3 itself for decodeversion to read. Index 1 is skipped because decoding
	 * rebuilds it as '.'. With key3 'A', the letter 'C' becomes 'D'.
	 */
	public void encodeVersion(char[] version) {
		encoded_keys[20] = (char) key3;
		char temp = Character.toUpperCase(version[0]);
		if ((temp > '/') && (temp < ':')) {
			encoded_keys[21] = (char) (temp + 18 + key2 - 65);
		}
		temp = Character.toUpperCase(version[2]);
		if ((temp > '/') && (temp < ':')) {
			encoded_keys[22] = (char) (temp + 18 + key1 - 65);
		}
		temp = Character.toUpperCase(version[3]);
		if ((temp > '@') && (temp < '[')) {
			if ((key3 + temp - 64) > 90) {
				encoded_keys[23] = (char) (key3 + temp - 64 - 26);
			} else {
				encoded_keys[23] = (char) (key3 + temp - 64);
			}
		}
	}

	/**
	 * Reads letters as little-endian base-25 digits but skips the last character: "AEAA" gives 0 +
	 * 4*25 + 0 = 100.
	 */
	private int firstDecode(String decodeStr) {
		int newStr = 0;
		for (int i = 0; i < (decodeStr.length()) - 1; i++) {
			char nChar = decodeStr.charAt(i);
			int aa = nChar - 65;
			aa = (int) (aa * Math.pow(25.0, i));
			newStr += aa;
		}
		int result = newStr;
		return result;
	}

	/**
	 * 100 becomes "AE", padded to "AEAA", and zero gives "AAAA". Values must stay below 390625
	 * (25^4) to fit four letters.
	 */
	private String firstEncode(String encodeStr) {
		char[] intList = new char[4];
		int count = 0;
		int remain;
		int encoInt = Integer.parseInt(encodeStr);
		while (encoInt > 0) {
			remain = encoInt % 25;
			encoInt /= 25;
			intList[count] = (char) (remain + 65);
			count++;
		}
		if (count < 4) {
			while (count != 4) {
				intList[count] = 'A';
				count++;
			}
		}
		String result = "";
		count = 0;
		while (count < intList.length) {
			result += intList[count];
			count++;
		}
		return result;
	}

	/**
	 * key1 is 'A'..'G', key2 is 'I'..'O', key3 is 'A' or 'B', the type-1 key is 'A'..'O' and the
	 * type-2 key is 'R'..'Z'.
	 */
	public void generateRandomKeys() {
		key1 = (char) ((int) (Math.random() * 7.0) + 65);
		key2 = (char) ((int) (Math.random() * 7.0) + 73);
		key3 = (char) ((int) (Math.random() * 2.0) + 65);
		key_type_t = (char) ((int) (Math.random() * 15.0) + 65);
		key_type_p = (char) ((int) (Math.random() * 9.0) + 82);
		encoded_keys[0] = key1;
		encoded_keys[1] = key2;
	}

	public char[] getBuffer() {
		return buffer;
	}

	public KeyData getResult() {
		return resultData;
	}

	public void setResult(KeyData result) {
		resultData = result;
	}

	/**
	 * trim drops leading and trailing characters up to space, including NUL fill, so a fresh array
	 * has length 0.
	 */
	private int lenghtOfString(char[] inputArray) {
		return String.valueOf(inputArray).trim().length();
	}

	/**
	 * Copies the trimmed length of Source, clipped to Destination; the remaining slots keep their
	 * old content.
	 */
	private char[] StrCopy(char[] Destination, char[] Source) {
		int counter = String.valueOf(Source).trim().length();
		if (Destination.length < counter) {
			counter = Destination.length;
		}
		for (int i = 0; i < counter; i++) {
			Destination[i] = Source[i];
		}
		return Destination;
	}

	private char[] StrLCopy(char[] Destination, char[] Source, int Length) {
		int counter = Length;
		if (Destination.length < counter) {
			counter = Destination.length;
		}
		for (int i = 0; i < counter; i++) {
			Destination[i] = Source[i];
		}
		return Destination;
	}

	/**
	 * Returns 1-7 for the first failing step and 0 when all pass. The order matters: decodedate
	 * sets key1 and key2, and decodeversion sets key3.
	 */
	public int tDecode(char[] keys) {
		int result = 0;
		resultData = new KeyData();
		if (deAlignKeys(keys) == -1) {
			result = 1;
		} else if (decodedate() == -1) {
			result = 2;
		} else if (decodeTypeOfLicense() == -1) {
			result = 3;
		} else if (decodeversion() == -1) {
			result = 4;
		} else if (decodeProductId() == -1) {
			result = 5;
		} else if (decodeResellerID() == -1) {
			result = 6;
		} else if (decodeDomain() == -1) {
			result = 7;
		}
		return result;
	}
}
