package com.syviNia.contentLibrary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviNia.adp.work.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the content library: name, date, size and status ("Open" or "Download") of each file.
 * The hidden libfileIdlibrary view holds the size in bytes, which the click handler of
 * ContentLibraryMain compares with the downloaded file.
 */
public class LibraryAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public LibraryAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.contentlistitem1, null);
		}
		HashMap<String, String> file = data.get(position);
		String title = file.get(ContentLibraryMain.KEY_TITLE);
		String size = file.get(ContentLibraryMain.KEY_SIZE);

		TextView tvName = (TextView) vi.findViewById(R.id.libfileNamelibrary);
		TextView tvDate = (TextView) vi.findViewById(R.id.libfileDateLibrary);
		TextView tvSize = (TextView) vi.findViewById(R.id.libfileSizeLibrary);
		TextView tvId = (TextView) vi.findViewById(R.id.libfileIdlibrary);
		TextView tvStatus = (TextView) vi.findViewById(R.id.libfilestauslibrary);
		ImageView ivType = (ImageView) vi.findViewById(R.id.libfileImageLibrary);

		tvName.setText(title);
		tvDate.setText(file.get(ContentLibraryMain.KEY_DATE));
		tvSize.setText(sizeText(size));
		tvId.setText(size);
		tvStatus.setText(file.get(ContentLibraryMain.KEY_STATUS));
		ivType.setImageResource(typeIcon(title));
		return vi;
	}

	private String sizeText(String bytes) {
		try {
			return String.valueOf(Long.parseLong(bytes.trim()) / 1024) + "Kb";
		} catch (NumberFormatException e) {
			return bytes;
		}
	}

	private int typeIcon(String name) {
		String extension = "";
		int i = name.lastIndexOf('.');
		if (i > 0) {
			extension = name.substring(i + 1).toLowerCase();
		}
		if (extension.equals("pdf")) {
			return R.drawable.resource_ic_pdf;
		} else if (extension.equals("doc") || extension.equals("docx")) {
			return R.drawable.resource_ic_doc;
		} else if (extension.equals("ppt") || extension.equals("pptx")) {
			return R.drawable.resource_ic_ppt;
		} else if (extension.equals("xls") || extension.equals("xlsx")) {
			return R.drawable.resource_ic_xls;
		} else if (extension.equals("xml")) {
			return R.drawable.resource_ic_xml;
		} else if (extension.equals("txt")) {
			return R.drawable.resource_ic_txt;
		} else if (extension.equals("mp4") || extension.equals("3gp") || extension.equals("avi")
				|| extension.equals("mkv")) {
			return R.drawable.resource_ic_video;
		} else {
			return R.drawable.resource_ic_unknown;
		}
	}
}
