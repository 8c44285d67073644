/*
 * Stand-in for com.mivelor.sdk.IPersistentAccess of the Mivelor URL-category SDK (no served package):
 * the storage the application hands to Cturlfsdk.init; the SDK keeps its data files there by name.
 */
package com.mivelor.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public interface IPersistentAccess
{
	boolean deleteData(String identName);

	Date lastModified(String identName);

	InputStream openInput(String identName) throws IOException;

	OutputStream openOutput(String identName) throws IOException;
}
