/*
 * Lists a directory's contents and lets the user move through them, either to pick a file to scan
 * or, when launched with the "wipe_data_call" extra, in a data-wipe mode. getDir reads a directory
 * into two parallel lists, display names (folders get a trailing "/") and full paths, and records
 * the parent directory in myGenerated. fun then turns those lists into RowData and installs
 * CustomAdapter. Row taps and backClick repeat the getDir-then-fun pair. In normal mode a tapped
 * file starts ScanService, and isEnabled blocks further taps until the list is rebuilt or the
 * activity resumes. The static wipeDataCall flag is shared by every instance; it is set from the
 * intent and cleared in onDestroy.
 */
package com.syviNia.antivirus;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Antivirus_Folder_Explorer extends ListActivity {

	RowData rd;
	static final String TAG = "Antivirus_Folder_Explorer";
	/**
	 * Parent of the shown directory, computed by getDir; backClick navigates to it or closes when
	 * there is none.
	 */
	private String myGenerated;
	/**
	 * Last directory passed to getDir, handed back on configuration change so the same folder
	 * reopens.
	 */
	private String managePrevious;
	/**
	 * Static, so it is shared across instances; the row adapter and scan_button_click branch on
	 * it.
	 */
	public static boolean wipeDataCall = false;

	/**
	 * fun passes imgid[1] into each RowData, whose constructor does not store it; row icons come
	 * from getView instead.
	 */
	private Integer[] imgid = {

	R.drawable.folder,
			R.drawable.back_space, R.drawable.folder, R.drawable.folder

	};

	/**
	 * Tap guard for normal mode: cleared on the first tap and re-armed by fun and onResume.
	 */
	private boolean isEnabled = true;
	private List<String> item = null;
	private List<String> path = null;
	TextView path_main;

	private LayoutInflater mInflater;

	private Vector<RowData> data;
	Dialog customDialog;
	Context thisContext;

	public void addButtonClick(View view) {
		String folderPath = (String) ((TextView) findViewById(R.id.txtFolderFileName_main_path))
				.getText();
		// Splits the shown path at its last '/': for "/mnt/sdcard/Music", folderName is "Music"
		// and containersPath is "/mnt/sdcard".
		int lastFound = folderPath.lastIndexOf("/");

		String folderName = folderPath.substring(lastFound + 1);

		String containersPath = folderPath.substring(0, lastFound);
		Database db = new Database(this);
		db.open();
		if (!db.IsFolderPresentInFolderTable(folderName)) {
		}
		db.close();
		finish();
	}

	public void backClick(View v) {
		WriteLogToFile.write_general_log(
				"Folder Explorer - Back Clicked", thisContext);
		Bundle b = getIntent().getExtras();
		if (b.containsKey("wipe_data_call")) {
			wipeDataCall = true;
		}
		
		// At "/mnt/sdcard" the parent is "/mnt", and at "/system" it is "", so both close the
		// explorer instead of going up a level.
		if (myGenerated.equals("/mnt") || myGenerated.equals("")){
			finish();
		}else{
			getDir(myGenerated);
			fun();
		}

		
	}

	/**
	 * Rebuilds the rows from item and path, paired by index; getDir fills both from one sorted
	 * file list. isEnabled is re-armed so the new list accepts a tap.
	 */
	public void fun() {
		// Stored in a field because getView inflates rows with it.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new Vector<RowData>();
		for (int i = 0; i < item.size(); i++) {
			try {
				rd = new RowData(i, item.get(i), path.get(i), imgid[1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			data.add(rd);
		}
		CustomAdapter adapter = new CustomAdapter(Antivirus_Folder_Explorer.this,
				R.layout.antivirus_folder_explorer_row, R.id.txtFolderFileName, data);
		isEnabled = true;
		setListAdapter(adapter);

	}
	
	/**
	 * This is class to show flow of UI and also add your data from an array in this
	 * class.
	 */
	private class CustomAdapter extends ArrayAdapter<RowData> {

		public CustomAdapter(Context context, int resource,
				int textViewResourceId, List<RowData> objects) {
			super(context, resource, textViewResourceId, objects);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RowData rowData = getItem(position);
			// Inflates only when no recycled view is offered; the holder is kept in the view's tag
			// so recycled rows reuse their cached child views.
			if (null == convertView) {
				convertView = mInflater.inflate(
						R.layout.antivirus_folder_explorer_row, null);
				final ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			TextView title = holder.gettitle();
			title.setText(rowData.mTitle);

			ImageButton imgRight = holder.getImageButton();
			String temp = new String();
			temp = rowData.mTitle;
			boolean abc;
			if (wipeDataCall) {
				
				// A trailing '/' marks a folder, because getDir appends it to directory names; the
				// icon is chosen from the title alone, without touching the file system.
				if (temp.charAt(temp.length() - 1) == '/') {
					abc = true;
				} else {
					abc = false;
				}
				if (!abc) {
					imgRight.setBackgroundResource(R.drawable.add_plus);
					holder.getImage().setImageResource(R.drawable.file); // for
					// files
				} else {
					imgRight.setBackgroundResource(R.drawable.add_plus);
					holder.getImage().setImageResource(R.drawable.folder);// for
																			// folder
				}
			} else {
				
				if (temp.charAt(temp.length() - 1) == '/') {
					abc = true;
				} else {
					abc = false;
				}
				if (!abc) {
					holder.getImage().setImageResource(R.drawable.file); // for
																			// files
				} else {
					holder.getImage().setImageResource(R.drawable.folder);// for
																			// folder
				}
			}
			LinearLayout l = holder.getClickableLayout();
			l.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wipe mode: folders open in place, while tapping a file closes the explorer
					// after the database lookup.
					if (wipeDataCall) {
						File sel = new File(rowData.mDetail);
						if (sel.isDirectory()) {
							// When the folder is unreadable, getDir is skipped and fun rebuilds
							// the current lists, which also re-arms isEnabled.
							if (sel.canRead())
								getDir(rowData.mDetail);
							fun();
						} else {

							String filename = (String) ((TextView) v
									.findViewById(R.id.txtFolderFileNameExplorer)).getText();
							String containersPath = (String) ((TextView) findViewById(R.id.txtFolderFileName_main_path))
									.getText();
							Database db = new Database(Antivirus_Folder_Explorer.this);
							db.open();
							if (db.IsFolderPresentInFolderTable(filename)) {
								finish();
							} else {
								finish();
							}
							db.close();
						}
					} else {
						// Cleared before any work, so a second quick tap is ignored until fun
						// rebuilds the list or the activity resumes.
						if (isEnabled) {
							isEnabled = false;
							File sel = new File(rowData.mDetail);
							if (sel.isDirectory()) {
								if (sel.canRead())
									getDir(rowData.mDetail);
								fun();
							} else {

								String filename = (String) ((TextView) v
										.findViewById(R.id.txtFolderFileNameExplorer)).getText();
								// Joins the shown directory and the row title, e.g. "/mnt/sdcard"
								// and "a.apk" give "/mnt/sdcard/a.apk"; file titles carry no
								// trailing '/'.
								String filepath = ((TextView) findViewById(R.id.txtFolderFileName_main_path))
										.getText()
										+ "/" + filename;
								// Start scanning service for selected file.
								Intent selected_file_scan = new Intent(thisContext,
										ScanService.class);
								Bundle b = new Bundle();
								// The service reads scan_type 3, the scanPath and command 0 from
								// these extras; scan_button_click sends the same set.
								b.putInt("scan_type", 3);
								b.putString("scanPath", filepath);
								b.putInt("command", 0);
								selected_file_scan.putExtras(b);
								startService(selected_file_scan);
							}
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * This is class for row list holder
		 */
		private class ViewHolder {
			private ImageView imageLeft = null;
			private LinearLayout l = null;
			private TextView title = null;
			private ImageButton imgRight = null;
			private View mRow;

			public ViewHolder(View row) {
				mRow = row;
			}

			/**
			 * @return clickable layout of the row
			 */
			public LinearLayout getClickableLayout() {

				if (l == null) {
					l = (LinearLayout) mRow.findViewById(R.id.itemclickExplorer);
				}
				return l;

			}

			/**
			 * @return list image view
			 */
			public ImageView getImage() {
				if (imageLeft == null) {
					imageLeft = (ImageView) mRow
							.findViewById(R.id.imgLeftListExplorer);
				}
				return imageLeft;
			}

			/**
			 * @return right image button of list
			 */
			public ImageButton getImageButton() {

				if (imgRight == null) {
					imgRight = (ImageButton) mRow
							.findViewById(R.id.imgBtnRightListExplorer);
				}
				return imgRight;
			}

			/**
			 * @return list title
			 */
			public TextView gettitle() {
				if (title == null) {
					title = (TextView) mRow
							.findViewById(R.id.txtFolderFileNameExplorer);
				}
				return title;
			}

		}

	}

	/**
	 * This is class to initialise the objects of list
	 */
	private class RowData {
		protected int mId;
		protected String mTitle;
		/**
		 * Full file path from getDir's path list; mTitle is the display name, with a trailing '/'
		 * for folders.
		 */
		protected String mDetail;

		/**
		 * @param id
		 *            : number of row in the list
		 * @param title
		 * @param detail
		 */
		RowData(int id, String title, String detail, int myImage) {
			mId = id;
			mTitle = title;
			mDetail = detail;
		}

		@Override
		public String toString() {
			return mId + " " + mTitle + " " + mDetail;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.ListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antivirus_folder_explorer_main);
		// Returns what onRetainNonConfigurationInstance gave, the last shown directory, so normal
		// mode reopens it after rotation instead of its starting folder.
		final Object data = getLastNonConfigurationInstance();
		
		thisContext = this;
		path_main = (TextView) findViewById(R.id.txtFolderFileName_main_path);
		final Bundle b = getIntent().getExtras();

		// 1 opens the system root and 2 opens external storage; any other value sets no adapter.
		int type = b.getInt("Folder State");
		
		final ImageButton addNewFile = (ImageButton) findViewById(R.id.imgBtnRightListDataWipe);
		final ImageButton imgRight = (ImageButton) findViewById(R.id.imgBtnRightADD);

		String path;
		// Wipe mode ignores both the retained directory and the type, and always starts at
		// external storage; if that is not mounted, it shows a toast and closes.
		if (b.containsKey("wipe_data_call")) {
			imgRight.setVisibility(View.VISIBLE);
			wipeDataCall = true;
			Boolean isSDPresent = android.os.Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);
			if (isSDPresent) {
				// sd Card is available
				path = android.os.Environment.getExternalStorageDirectory()
						.getPath();
				getDir(path);
				fun();
			} else {
				Toast.makeText(Antivirus_Folder_Explorer.this,
						getString(R.string.no_sd_card), Toast.LENGTH_LONG).show();
				Antivirus_Folder_Explorer.this.finish();

			}

		} else {
			
			imgRight.setVisibility(View.GONE);
			if (data != null) {
				path = String.valueOf(data);
				getDir(path);
				fun();
			} else {
				if (type == 1) {// for system root directory
					path = android.os.Environment.getRootDirectory().getPath();
					getDir(path);
					fun();
				}
				if (type == 2) { // For external Memory

					/** SD card availability check starts from here **/

					Boolean isSDPresent = android.os.Environment
							.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED);
					if (isSDPresent) {
						// sd Card is available
						path = android.os.Environment
								.getExternalStorageDirectory().getPath();
						getDir(path);
						fun();
					} else {
						Toast.makeText(Antivirus_Folder_Explorer.this,
								getString(R.string.no_sd_card),
								Toast.LENGTH_LONG).show();
						Antivirus_Folder_Explorer.this.finish();

					}
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Clears the shared flag so a later launch without the extra does not open in wipe mode.
		wipeDataCall = false;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms taps blocked by a scan tap; wipeDataCall is restored from the intent because
		// another instance's onDestroy may have cleared the static flag.
		isEnabled = true;
		Bundle b = getIntent().getExtras();
		if (b.containsKey("wipe_data_call")) {
			wipeDataCall = true;

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {

		return (managePrevious);

	}

	/**
	 * @param dirPath
	 * @description : function to get the directory
	 */
	private void getDir(String dirPath) {
		WriteLogToFile.write_general_log(
				"Folder Explorer - Get dir", thisContext);
		path_main.setText(dirPath);
		int parseZero = 0;

		// Saved for onRetainNonConfigurationInstance before the path is parsed.
		managePrevious = dirPath;
		managePrevious.trim();
		myGenerated = "";
		// Finds the last '/', and the characters before it form the parent: "/mnt/sdcard" gives
		// index 4 and "/mnt", while "/system" gives index 0 and "".
		for (int i = managePrevious.length() - 1; i >= 0; i--) {
			if (managePrevious.charAt(i) == '/') {
				parseZero = i;
				break;
			}
		}
		for (int i = 0; i < parseZero; i++) {
			myGenerated += managePrevious.charAt(i);
		}

		item = new ArrayList<String>();
		path = new ArrayList<String>();

		File f = new File(dirPath);
		File[] files = f.listFiles();
		// listFiles returns null for an unreadable path or a non-directory, so such paths show an
		// empty list.
		if (files == null)
			files = new File[0];
		// File sorts by its path name, and both lists are filled from this one sorted array, so
		// item and path stay paired by index.
		java.util.Arrays.sort(files);

		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			path.add(file.getPath());

			if (file.isDirectory())
				item.add(file.getName() + "/");
			else
				item.add(file.getName());
		}


	}

	/**
	 * @param v
	 * @description : To scan the selected file
	 */
	public void scan_button_click(final View v) {
		WriteLogToFile.write_general_log(
				"Folder Explorer - Scan Clicked", thisContext);
		
		String filename;
		String filepath;
		if (wipeDataCall) {
			// The scan button sits inside the row layout, so its parent holds the title view with
			// the file name.
			LinearLayout rowLayout = (LinearLayout) v.getParent();
			filename = (String) ((TextView) rowLayout
					.findViewById(R.id.txtFolderFileNameExplorer)).getText();
			String containersPath = (String) ((TextView) findViewById(R.id.txtFolderFileName_main_path))
					.getText();
			Database db  = new Database(this);
			db.open();
			if (!db.IsFolderPresentInFolderTable(filename)) {
			}
			db.close();
			finish();
		} else {
			// Uses the same guard and the same scan extras as a file tap in the row listener.
			if (isEnabled) {
				isEnabled = false;
				LinearLayout rowLayout = (LinearLayout) v.getParent();
				filename = (String) ((TextView) rowLayout
						.findViewById(R.id.txtFolderFileNameExplorer)).getText();
				filepath = ((TextView) findViewById(R.id.txtFolderFileName_main_path))
						.getText()
						+ "/" + filename;

				// Start scanning service for selected file.
				Intent selected_file_scan = new Intent(thisContext,
						ScanService.class);
				Bundle b = new Bundle();
				b.putInt("scan_type", 3);
				b.putString("scanPath", filepath);
				b.putInt("command", 0);
				selected_file_scan.putExtras(b);
				startService(selected_file_scan);
			}
		}
	}
}
