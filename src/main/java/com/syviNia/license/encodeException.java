/*
 * Checked exception carrying an integer error code, returned by getCode. The class defines -1 and
 * -2 as codes.
 */
package com.syviNia.license;

public class encodeException extends Exception{
	
	public static int ERROR_NON_NUMERIC=-1;
	public static int ERROR_NON_ALPHABETIC=-2;
	private  int errorCode;
	
	

	/** Constructor 
	 * @param errorCode error code
	 */
	public encodeException(int errorCode) 
	{
		this.errorCode = errorCode;
	}

	public int getCode() 
	{
		return errorCode;
	}


}
