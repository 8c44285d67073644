/*
 * Shows a list of app entries, one row per map, each read from the map's "title" value: a
 * pipe-separated record that may end in the suffix "/alreadyDownloaded". getView strips that
 * suffix, picks one of two row layouts and splits the record into fields. Field 0 fills the name,
 * 3 the version, 4 the size and 7 an image path, whose file name is loaded from the local app
 * store folder. Each inflated row is tagged with the flag it was built for, so a recycled row is
 * reused only for an entry with the same flag.
 */
package com.syviNia.appstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.commonGlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;

public class AppListAdapter extends BaseAdapter 
{	   
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;   
    /**
     * Static, so it is shared by every adapter instance and replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;  
    Context ctx;
    
      public AppListAdapter(Activity a, ArrayList<HashMap<String, String>> cd) 
      {
    	try 
        {
    	activity = a;
    	ctx = a;
        data= cd;        
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        
        } catch (Exception e) {
	        e.printStackTrace();

		}
    }

      public int getCount() 
      {
        return data.size();
      }

      public Object getItem(int position) 
      {
        // Returns the position itself, not the map stored at that position.
        return position;
      }

      public long getItemId(int position) 
      {
        return position;
      }

      @Override
	public View getView(int position, View convertView, ViewGroup parent) 
      {
    	View vi = convertView;
        try
        {
        	
        HashMap<String, String> song = new HashMap<String, String>();
        // The map created on the previous line is discarded and replaced by the list's own entry.
        song = data.get(position);         
        	String titlename = song.get("title");
        	boolean found = false;
        	// The check matches the marker anywhere, but the cut below drops only what follows the
        	// last '/', e.g. "Game|a|b|2.0|512|c|d|img/g.png/alreadyDownloaded" becomes
        	// "Game|a|b|2.0|512|c|d|img/g.png".
        	if (titlename.contains("/alreadyDownloaded"))
        	{
		       int index = titlename.lastIndexOf('/');
		       titlename = titlename.substring(0, index);
		       found = true;
        	}
        	
	        // Setting all values in listview	        
            if(convertView == null || !Boolean.valueOf(found).equals(convertView.getTag()))
            {
            	// Reached when there is no view to recycle or its Boolean tag was set for the
            	// other layout, so a greyed row is never reused for a normal entry or the reverse.
            	if (found)
            	 vi = inflater.inflate(R.layout.contentlistitem_hide, null);
            	else
                vi = inflater.inflate(R.layout.contentlistitem, null);
                vi.setTag(Boolean.valueOf(found));
            }
            
	        TextView fileName = (TextView)vi.findViewById(R.id.fileNamelibrary); 
	        TextView fileDate = (TextView)vi.findViewById(R.id.fileDateLibrary); 
	        TextView fileSize =(TextView)vi.findViewById(R.id.fileSizeLibrary); 
	        ImageView fileImage = (ImageView)vi.findViewById(R.id.fileImageLibrary); 
	        TextView filestaus =(TextView)vi.findViewById(R.id.filestauslibrary);
	        
	        // The pipe is escaped because split takes a regular expression; the record needs at
	        // least eight fields, since index 7 is read below.
	        String[] splitdata = titlename.split("\\|");
	        
	        String tempString = splitdata[0];        
	        fileName.setText(tempString);         

	        String tempString1 = splitdata[5];
		        
		    String tempString2 = splitdata[4];
	        fileSize.setText(tempString2+activity.getString(R.string.kb));
	        filestaus.setText(R.string.download_install);
		        
	        String Version=activity.getString(R.string.version_);
			// Both branches set the enabled state and the version colour explicitly, so nothing is
			// left over from a row's earlier use.
			if(found)
			{
			 filestaus.setEnabled(false);
			 fileName.setEnabled(false);
			 fileDate.setEnabled(false);
			 fileSize.setEnabled(false);
			 fileImage.setEnabled(false);
			 filestaus.setFocusable(false);	
			 filestaus.setClickable(false);
	        
			 fileDate.setText(Html.fromHtml("<font color=\"#736F6E\">"+Version+
	        		                        "</font>"+splitdata[3]));
			 
			}
			else	 
			{
				filestaus.setEnabled(true);
				filestaus.setTextAppearance(activity, R.style.TextView);
				fileName.setEnabled(true);
				fileDate.setEnabled(true);
				fileSize.setEnabled(true);
				fileSize.setTextColor(Color.GREEN);
				fileImage.setEnabled(true);
				vi.setEnabled(true);
				
				fileDate.setText(Html.fromHtml("<font color=\"#00FF00\">"+Version+
				                               "</font>"+splitdata[3]));
				
			}
	        
	        // image file name is the last path segment of the image entry
	        String tempString7 = splitdata[7];
	        // lastIndexOf returns -1 when there is no '/', so adding 1 keeps the whole string,
	        // e.g. "icons/app.png" gives "app.png" and "app.png" stays "app.png".
	        String imagename = tempString7.substring(tempString7.lastIndexOf('/')+1, tempString7.length());  	        	        	        
	        String filePath = commonGlobalVariables.getDirectoryPath(ctx) + "/eScan/eScan AppStore/"+imagename;     
	        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
	        // which leaves the image view empty.
	        Bitmap bMap = BitmapFactory.decodeFile(filePath);
	        fileImage.setImageBitmap(bMap);   
        }
        catch (Exception e) {
	        e.printStackTrace();

		}
         return vi;
      }
  }
