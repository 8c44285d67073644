/*
 * Sends one HTTP request to a server and returns the body text after decoding. communicate builds
 * either a GET with the parameters added as a query string or a POST with them as a form body. It
 * runs the request on a new client with fixed timeouts, joins the response lines, logs the raw
 * text through the stored Context, and URL-decodes the result. Every failure leaves as an
 * EscanException whose code gives the kind of failure, and the client's connections are shut down
 * on every path.
 */
package com.syviNia.license;

import android.content.Context;

import com.syviNia.common.WriteLogToFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * This class has communication related functions to contact Escan server like make connection, send request and receive response
 * @exception EscanException
 */

public class EscanServerCommunication {
	/**
	 * Request-type selectors for communicate; any other value makes it throw code -12.
	 */
	public static int GET = 1;
	public static int POST = 2;
	
	public static int ERROR = 1;
	public static int SUCCESSFULL = 2;
	
	/**
	 * Used only to write log entries.
	 */
	Context tempContext;
	public EscanServerCommunication(Context mContext){
		tempContext = mContext;
	}
	
	/**
	 * Returns the trimmed, URL-decoded body. Error codes are -12 for an unknown reqType, -2 for an
	 * unsupported encoding, -3 for an HTTP protocol error and -4 for other I/O errors. Anything
	 * else gives -5, including a null param list.
	 */
	public String communicate(String URL, List<NameValuePair> param, int reqType) throws EscanException{
	    DefaultHttpClient httpClient=null;
	    try {                           
	                             
	        HttpContext localContext = new BasicHttpContext();
	        final HttpParams httpParams = new BasicHttpParams();
	        // The call waits 10 s to connect and allows 15 s of silence while reading; running out
	        // of either gives an IOException, which ends the call with -4.
	        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
	        HttpConnectionParams.setSoTimeout(httpParams, 15000);
	        httpClient=new DefaultHttpClient(httpParams);
	                
		        HttpUriRequest httpRequest = null;
		        if(reqType == GET)
		        {	
		            String urlParameters = "";
		                    
		            for(NameValuePair nameValuePair : param){
		                        
		            	// Pairs are joined with "&", so a=1 and b="x y" give a=1&b=x+y. With an
		            	// empty list the URL ends in a bare "?".
		            	if(urlParameters.length() > 0) urlParameters += "&";
		            	urlParameters += nameValuePair.getName() + "=" + URLEncoder.encode(nameValuePair.getValue());
		            }	                         
		                    
		            httpRequest = new HttpGet(URL + "?" + urlParameters);                            
		        }
		        else if(reqType == POST)
		        {
		            httpRequest = new HttpPost(URL);
		                    
		            String urlParameters = "";
		                    
		            for(NameValuePair nameValuePair : param){
		                        
		                urlParameters += nameValuePair.getName() + "=" + URLEncoder.encode(nameValuePair.getValue());
		            }
		                    
		            ((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(param));
		                            
		        }
		        else
		        {	
		            throw new EscanException(-12);
		        }
		
		        
		        HttpResponse response = httpClient.execute(httpRequest,localContext);                            
		        HttpEntity entity = response.getEntity();            

		        
		        InputStream io = entity.getContent();
		        BufferedReader br=new BufferedReader(new InputStreamReader(io));
		        StringBuilder sb=new StringBuilder();
		        String uk;             
		        // readLine drops line breaks, so a body of two lines "a" and "b" becomes "ab".
		        while((uk=br.readLine())!=null){              
		            sb=sb.append(uk);                     
		        }
		        
		        br.close();
		        WriteLogToFile.write_general_log("Escan Server comm - Response - "+sb.toString(),tempContext);
		        // Decoding turns "+" into a space and each %XX into its character.
		        String rk=URLDecoder.decode(sb.toString().trim());    
					       
		                    
		        return rk.trim();
	    }
	    catch (EscanException e){
	        throw e;
	    }
	    catch (UnsupportedEncodingException e){
	        throw new EscanException(-2);
	    }
	    catch (ClientProtocolException e){
	        throw new EscanException(-3);
	    }
	    catch (IOException e){
	        throw new EscanException(-4);
	    	}
	    catch(Exception e){
	    	WriteLogToFile.write_general_log("Escan Server comm - EXCEPTION - "+e.getMessage()+e.toString(),tempContext);
	        throw new EscanException(-5);
	   }
	    finally {
	    	// Runs on success and on failure; httpClient is null only if setting up the params
	    	// failed first.
	    	if(httpClient != null) httpClient.getConnectionManager().shutdown();
	    }
    }
}
