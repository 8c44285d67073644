/*
 * Holds the fields of a decoded license key. In the receiver it is what EnDecode.getResult
 * returns, and only the license type is read from it. It keeps the given char arrays themselves,
 * so a caller that changes an array afterwards changes the held value.
 */
package com.syviNia.license;

/**
 * This class has setter, getter functions of KeyData
 *
 */
public class KeyData {

	private char[] productCode;
	private char[] expDate;
	private int licenseSize;
	private int productId;
	private char[] resellerId;
	private char[] version;
	private int typeOfLic;
	private int noOfMonth;

	public KeyData() {
	}

	/**
	 * The argument order differs from the field order: version comes third, and productId comes
	 * before licenseSize. Check positions when calling.
	 */
	public KeyData(char[] productCode, char[] expDate, char[] version,
			int productId, int licenseSize, char[] resellerID, int typeOfLic,
			int noOfMonth) {
		this.productCode = productCode;
		this.expDate = expDate;
		this.licenseSize = licenseSize;
		this.productId = productId;
		this.resellerId = resellerID;
		this.version = version;
		this.typeOfLic = typeOfLic;
		this.noOfMonth = noOfMonth;
	}

	public char[] getExpDate() {
		return expDate;
	}

	public void setExpDate(char[] expDate) {
		this.expDate = expDate;
	}

	public int getLicenseSize() {
		return licenseSize;
	}

	public void setLicenseSize(int licenseSize) {
		this.licenseSize = licenseSize;
	}

	public int getNoOfMonth() {
		return noOfMonth;
	}

	public void setNoOfMonth(int noOfMonth) {
		this.noOfMonth = noOfMonth;
	}

	public char[] getProductCode() {
		return productCode;
	}

	public void setProductCode(char[] productCode) {
		this.productCode = productCode;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public char[] getResellerId() {
		return resellerId;
	}

	public void setResellerId(char[] resellerId) {
		this.resellerId = resellerId;
	}

	/**
	 * The receiver treats 1 and 2 as the two known license kinds and ignores keys of any other
	 * type.
	 */
	public int getTypeOfLic() {
		return typeOfLic;
	}

	public void setTypeOfLic(int typeOfLic) {
		this.typeOfLic = typeOfLic;
	}

	public char[] getVersion() {
		return version;
	}

	public void setVersion(char[] version) {
		this.version = version;
	}

}
