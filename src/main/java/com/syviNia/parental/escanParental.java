/*
 * Finds the category id for a URL's host. It looks in the local database cache first and, if the
 * host is not there, sends an encrypted query with the host and the device identifiers to a
 * server. The decrypted reply is parsed and the id is cached. The constructor opens the database,
 * and close must be called to release it.
 */
package com.syviNia.parental;

import android.content.Context;
import android.net.Uri;

import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.license.EscanException;
import com.syviNia.license.EscanServerCommunication;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class escanParental {
	
	private String ESCAN_PARENTAL_URL = "http://cloud.parental-filter.example/ecsn_domain/default.aspx";
	private Context context;
	private Database db;
	private EscanServerCommunication esv; 
	private String imei;
	private String macId;
	private EncodeDecodeTest encodeDecode;
			
	public escanParental(Context context,String imei,String macId ) {
		this.context=context;
		db= new Database(this.context);
		db.open();
		esv=new EscanServerCommunication(context);
		// A null or empty identifier is replaced with "UNKNOWN" before trimming. A value made only
		// of spaces is trimmed to an empty string instead.
		if (imei == null || imei.length() == 0) imei = "UNKNOWN";
		imei = imei.trim();
		this.imei=imei;
		if (macId == null || macId.length() == 0) macId = "UNKNOWN";
		macId= macId.trim();
		this.macId=macId;
		this.encodeDecode=new EncodeDecodeTest();
	}
	
	/**
	 * Returns -1 when the host is not cached and the server gives no usable answer. Only a parsed
	 * id is written to the cache, so a host that failed is queried again on the next call.
	 */
	public int classifyURL(String url) throws EscanException {

		Uri uri=Uri.parse(url);
		String host=uri.getHost();
		int categoryId=-1;
		  categoryId = db.getCategoryId(host);
		  if (categoryId == -1) {
			// not cached, query cloud
			String stringToCloud = "2|" + host + "|" + imei + "," + macId + "|5CI||";
			String res;
			// The request is encrypted with key 0L, and the same key decrypts the reply.
			stringToCloud = encodeDecode.EncryptString(stringToCloud, 0L);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("strd", stringToCloud));
			res = esv.communicate(ESCAN_PARENTAL_URL,
					params, EscanServerCommunication.GET);
			WriteLogToFile.write_general_log("Parental server response : " +res + " for query : strd=" + stringToCloud + "    URL = " + url,context);
			
			// A null reply from the server skips parsing, returns -1 and caches nothing.
			if (res != null) {
				res = encodeDecode.DecryptString(res, 0L);
				WriteLogToFile.write_general_log("Decrypted response : " +res + " for query : strd=" + stringToCloud + "    URL = " + url,context); 

				if (res == null) {
						WriteLogToFile.write_general_log("escanParental error : res is null",context);
					categoryId=-1;	
				}
				else if(!res.contains(","))
				{
					WriteLogToFile.write_general_log("escanParental error : res doesnot have comma",context);
					categoryId=-1;	
				} else {
					
					// the category code is the field between the first and second comma
					try {
						// Takes the text between the first and second comma. For "a,12,b" the
						// commas are at 1 and 4, giving "12" and so 12. For "a,7" there is no
						// second comma, so the text runs to the end and gives 7. A non-numeric
						// field such as "a,x,b" returns -1 with nothing cached.
						int firstCommaPosition = res.indexOf(',');
						int secondCommaPosition = res.indexOf(',', firstCommaPosition + 1);
						if (secondCommaPosition < 0) {
							secondCommaPosition = res.length();
						}
						WriteLogToFile.write_general_log("escanParental  : category code string : " + res.substring(firstCommaPosition + 1, secondCommaPosition),context);
						categoryId = Integer.parseInt(res.substring(firstCommaPosition + 1, secondCommaPosition));
					} catch (Exception e) {
						WriteLogToFile.write_general_log("escanParental error : exception in parse int " + e.getMessage(),context);
						return -1;
					}
					// store in db
					db.insertCacheEntry(host, categoryId);
				}
			 } 		  
		  }
		return categoryId;
	}
	
	/**
	 * Closes the database opened in the constructor. classifyURL cannot be used after this.
	 */
	public void close() {
		db.close();
	}
	
}
