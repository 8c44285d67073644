/*
 * Shows each list entry as a row built from a downloaded APK file, using its label, version, icon
 * and size in kilobytes. getView takes the "title" value of each map as the file name under the
 * download folder, and reads the archive through PackageManager. A title ending in "/sameVersion"
 * has that suffix removed and gives a greyed row with every view disabled. When the archive cannot
 * be parsed, the row shows only the raw file name.
 */
package com.syviNia.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.commonGlobalVariables;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so every adapter instance shares it, and each constructor call overwrites it.
	 */
	private static LayoutInflater inflater=null;

	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data=d;
		try {
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the map, so callers read row data from their own list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Boolean ischeck = false;
		View vi=convertView;
		try {
			HashMap<String, String> song = new HashMap<String, String>();
			song = data.get(position);
			String apkName=song.get("title");
			// The suffix flags an entry whose row is greyed out; it is cut at the last '/' so the
			// remaining name points at the file.
			if (apkName.contains("/sameVersion")) {
				apkName = apkName.substring(0, apkName.lastIndexOf('/'));
				ischeck = true;
			}
			// The layout is chosen only when a new view is inflated, so a recycled convertView
			// keeps the layout it was first built with, hidden or normal.
			if(convertView==null){
				if (ischeck) {
					vi = inflater.inflate(R.layout.contentlistitem_hide, null);
				} else {
					vi = inflater.inflate(R.layout.contentlistitem, null);
				}
			}
			TextView title = (TextView)vi.findViewById(R.id.fileNamelibrary); // title
			TextView date = (TextView)vi.findViewById(R.id.fileDateLibrary); // version
			TextView fileSize = (TextView)vi.findViewById(R.id.fileSizeLibrary); // size
			ImageView thumb_imageFile = (ImageView)vi.findViewById(R.id.fileImageLibrary); // thumb image
			TextView filestauslibrary = (TextView)vi.findViewById(R.id.filestauslibrary); // status

			String APKFilePath = commonGlobalVariables.getDirectoryPath(activity)+ "/eScan/eScan Download/"+apkName;
			PackageManager pm = activity.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(APKFilePath, 0);
			if (pi == null) {
				title.setText(apkName);
				date.setText("");
				fileSize.setText("");
				filestauslibrary.setText("");
				thumb_imageFile.setImageDrawable(null);
				return vi;
			}
			// Both paths are set to the archive so that loadLabel and loadIcon can read resources
			// from the uninstalled APK file.
			pi.applicationInfo.sourceDir= APKFilePath;
			pi.applicationInfo.publicSourceDir = APKFilePath;
			String applicationName = (String) pi.applicationInfo.loadLabel(pm).toString();
			String applicaionVersion = pi.versionName;
			File file = new File(commonGlobalVariables.getDirectoryPath(activity)+"/eScan/eScan Download/"+apkName);
			title.setText(applicationName);
			fileSize.setText(sizeOfApk(file));
			filestauslibrary.setText("Install");
			if(ischeck)
			{
				filestauslibrary.setEnabled(false);
				title.setEnabled(false);
				date.setEnabled(false);
				fileSize.setEnabled(false);
				thumb_imageFile.setEnabled(false);
				filestauslibrary.setFocusable(false);
				date.setText(Html.fromHtml("<font color=\"#736F6E\">"+ activity.getString(R.string.version_)+ "</font>"+ applicaionVersion));
			}
			else
			{
				filestauslibrary.setEnabled(true);
				title.setEnabled(true);
				date.setEnabled(true);
				fileSize.setEnabled(true);
				thumb_imageFile.setEnabled(true);
				date.setText(Html.fromHtml("<font color=\"#00FF00\">"+ activity.getString(R.string.version_)+ "</font>"+ applicaionVersion));
			}
			Drawable icon = pi.applicationInfo.loadIcon(pm);
			thumb_imageFile.setImageDrawable(icon);
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

	/**
	 * Integer division truncates: 1500 bytes gives "1Kb" and anything under 1024 bytes gives
	 * "0Kb".
	 */
	public String sizeOfApk(File file) {
		long fileSize = (long) (file.length() / 1024);
		return (String.valueOf(fileSize) + "Kb").toString();
	}
}
