/*
 * Exports every contact on the device into one vCard file and reports progress to a Handler. The
 * constructor resolves the output path and queries all contacts; run() opens the file, sends a
 * "start" message, then for each cursor row calls get(), which appends that contact's vCard to the
 * shared output stream, and sends a count message. The "status" key of each bundle tells the
 * receiver which case it is: noContacts, noSDCard, start, notEnoughMemory or over. doStop() asks
 * the user to confirm and sets the static stop flag that the loop checks between contacts, and
 * changehandler() lets a new Handler take over mid-export.
 */
package com.syviNia.backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressThread extends Thread{

/**
 * Static, so one flag is shared by every instance; run() resets it to false at its start and the
 * loop reads it before each contact.
 */
public static boolean stop=false;
public int totalCount=0;
/**
 * 1-based index of the contact being written; the count message after the first contact carries 1.
 */
int contactCounter;
Cursor contactCursor=null;
public static String storage_path;
FileOutputStream mFileOutputStream;
Handler mHandler;
String vfile;
String data = new String();
Context context;


public ProgressThread(Handler h,Context tempContext,String file){
mHandler=h;
context = tempContext;
vfile=file;
// Static as well, so a later instance's constructor replaces the path that get() reports for an
// earlier one.
storage_path=commonGlobalVariables.getDirectoryPath(context)+File.separator+file;
contactCursor=context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

}

    /**
     * Swaps in the new receiver and resends a "start" bundle with the total and the current
     * counter, so that receiver can show progress where the export stands rather than from zero.
     */
    synchronized public void changehandler(Handler handler){  
    	WriteLogToFile.write_general_log("ProgressThread - changehandler", context);  	 	
    	mHandler=handler;
		Message handlerChangemsg=Message.obtain();
		Bundle handlerChangebundle=new Bundle();	
		totalCount = contactCursor.getCount();
		handlerChangebundle.putString("status","start");
		handlerChangebundle.putInt("totalCount", contactCursor.getCount());	 
		handlerChangebundle.putString("message",String.format(context.getString(R.string.exporting_contacts_to)+" \"",vfile));
		handlerChangebundle.putInt("count", contactCounter);
	    handlerChangemsg.setData(handlerChangebundle);
		mHandler.sendMessage(handlerChangemsg);
    }  

synchronized public  void doStop(){

	   AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    

	    builder.setCancelable(false);
	    
		
	    builder.setTitle(R.string.backup_cancel);

		builder.setMessage(R.string.are_you_sure_you_want_to_stop_);

	    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	        // The run() loop only sees this after the contact in progress is written, and it still
	        // sends "over" afterwards.
	        stop=true;
	    	  dialog.dismiss();
              Intent intent=new Intent(context,CanclePopup.class);
              context.startActivity(intent);
	        }
	    });

	    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	        stop=false;
	        dialog.dismiss();
	      }
	    });
	    
	     builder.show();

  }

	/**
	 * Reads the lookup key of the cursor's current row and opens the provider's vCard stream for
	 * that one contact. It appends that vCard to the file run() opened, so the output holds the
	 * vCards back to back in cursor order. It throws when that file could not be opened.
	 */
	public void get(Cursor cursor) throws IOException {
		WriteLogToFile.write_general_log("ProgressThread - get", context);	
		if (mFileOutputStream == null) {
			// run() could not open the output file; reported like a failed write
			throw new IOException("cannot open " + storage_path);
		}
		String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
		
		AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");

		try {
			FileDescriptor fdd= fd.getFileDescriptor();
			InputStream in=new FileInputStream(fdd);
				 
			// A generated vCard's length is often unknown (-1), so the stream is read to its end
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				mFileOutputStream.write(buf, 0, n);
			}
			fd.close();
			mFileOutputStream.flush();

			System.gc();
				
		} catch (IOException e) {
			e.printStackTrace();
			// run() reports it as notEnoughMemory and stops the export
			throw e;
			}
			
	}

	public void run() {  

		stop=false;

		
		if (contactCursor.getCount() > 0) {
			new File(storage_path);
		
				try {
					
					
					// Passing false truncates the file, so each export replaces an earlier file of
					// that name. If opening fails the stream stays null and the first get()
					// throws.
					mFileOutputStream = new FileOutputStream(storage_path, false);
					
				} catch (Exception e) {
					e.printStackTrace();
					
					Log.v("error",e.getMessage());
					e.getMessage();

				}
		}

			
		contactCursor.moveToFirst();

		contactCounter = 1;
		totalCount = contactCursor.getCount();
		// An empty contact list ends with noContacts, and neither "start" nor "over" is sent.
		if(totalCount == 0){
			Message startMsg=Message.obtain();
			Bundle startBundle=new Bundle();
			startBundle.putString("status", "noContacts");
			startMsg.setData(startBundle);
			mHandler.sendMessage(startMsg);
		}else if(context.getExternalFilesDir(null) == null){
			Message MsgNoSdCard=Message.obtain();
			Bundle BundleNoSdCard=new Bundle();		
			BundleNoSdCard.putString("status","noSDCard");
			MsgNoSdCard.setData(BundleNoSdCard);
			mHandler.sendMessage(MsgNoSdCard);
		}
		else{
		Message startMsg=Message.obtain();
		Bundle startBundle=new Bundle();
		startBundle.putString("status", "start");
		startBundle.putInt("totalCount", contactCursor.getCount());	 
		startBundle.putString("message",String.format(context.getString(R.string.exporting_contacts_to)+" \"",vfile));
		startBundle.putInt("count", contactCounter);
		startMsg.setData(startBundle);
		mHandler.sendMessage(startMsg);

		// Example: three contacts send count messages 1, 2 and 3, then "over"; a stop confirmed
		// during the second contact sends 1, 2 and then "over".
		while (!contactCursor.isAfterLast()&&!stop) {
			try {
				get(contactCursor);
			}
			catch (IOException e1) {
				Message msgNotEnoughMemory=Message.obtain();
	            Bundle bundleNotEnoughMemory=new Bundle();	            
	            bundleNotEnoughMemory.putString("status","notEnoughMemory");
	            msgNotEnoughMemory.setData(bundleNotEnoughMemory);
	            mHandler.sendMessage(msgNotEnoughMemory);
				// Returns without sending "over", so notEnoughMemory is the last message of a
				// failed export.
				return;
			}
			
			
			
			// Advances before reporting, so isAfterLast() turns true after the last row and ends
			// the loop.
			contactCursor.moveToNext();
			Bundle countContactBundle = new Bundle();
			countContactBundle.putInt("count", contactCounter);
			Message countContactMsg = Message.obtain();
             countContactMsg.setData(countContactBundle);
			 mHandler.sendMessage(countContactMsg);
			 contactCounter++;
			 }
		
           Message threadOverMsg=Message.obtain();
           Bundle threadOverBundle=new Bundle();
           
           threadOverBundle.putString("status","over");
           threadOverMsg.setData(threadOverBundle);
           mHandler.sendMessage(threadOverMsg);
		
		}
			
		}
    
}
