package com.syviNia.license;

/**
 * Carries the negative error code of a failed registration or server call. The code is what the
 * callers pass on, for example as the "what" of a handler message.
 */
public class EscanException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	/** Constructor
	 * @param errorCode error code
	 */
	public EscanException(int errorCode) {
		super("Error code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
