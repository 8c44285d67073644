/*
 * Stand-in for com.mivelor.sdk.CturlfException of the Mivelor URL-category SDK (no served package):
 * thrown by Cturlfsdk.init when the SDK cannot start.
 */
package com.mivelor.sdk;

public class CturlfException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CturlfException(String message)
	{
		super(message);
	}

	public CturlfException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
