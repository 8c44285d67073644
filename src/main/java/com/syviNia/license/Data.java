package com.syviNia.license;

/**
 * Device and licence details sent for registration and licence checks. RegistrationJava.encodeAll
 * joins the public fields with '{'.
 */
public class Data {

	public String name;
	public String country;
	public String email;
	public String imei;
	public String macId;
	public String productId;
	public String modelName;
	public String tempLicKey;
	public String operatorCountry;
	public String androidVersion;
	public String eScanVersion;
	public String typeOfLic;
	public String totalEvaluationPeriod;
	public String elapsedTime;
	public String recoveryPassword;
	public String currentDate;
	public String productFor;
	public String shortCode;

	public Data() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMacId(String macId) {
		this.macId = macId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setTempLicKey(String tempLicKey) {
		this.tempLicKey = tempLicKey;
	}

	public void setOperatorCountry(String operatorCountry) {
		this.operatorCountry = operatorCountry;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public void seteScanVersion(String eScanVersion) {
		this.eScanVersion = eScanVersion;
	}

	public void setTypeOfLic(String typeOfLic) {
		this.typeOfLic = typeOfLic;
	}

	public void setTotalEvaluationPeriod(String totalEvaluationPeriod) {
		this.totalEvaluationPeriod = totalEvaluationPeriod;
	}

	public void setRecoveryPassword(String recoveryPassword) {
		this.recoveryPassword = recoveryPassword;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public void setProductFor(String productFor) {
		this.productFor = productFor;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}
}
