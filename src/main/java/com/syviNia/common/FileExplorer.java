/*
 * Lets the user browse folders starting from a path passed in the launching intent, and hands a
 * chosen path to the subclass through functionClick. onCreate reads the path and an icon resource
 * from the extras. getFolderList then either lists a directory through setView and the row
 * adapter, or sends a non-directory straight to functionClick. Tapping a row re-enters
 * getFolderList for that entry, and the title button and each row's right button pass their path
 * on. The back button climbs one level until it reaches the starting path, where it finishes the
 * activity.
 */
package com.syviNia.common;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviNia.adp.work.R;

import java.io.File;

public abstract class FileExplorer extends ListActivity {
	/**
	 * Icon resource from the IMAGE extra, used as the background of the title button and of each
	 * row's right button.
	 */
	int drawableResource;
	private TextView tvTitle;
	private ImageButton ivTitleRight, ibBack;

	public static final String IMAGE = "image";
	public static final String PATH = "path";

	private String givenPath;

	/**
	 * Receives the absolute path the user picked, or the starting path itself when that path is
	 * not a directory.
	 */
	public abstract void functionClick(String path);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antivirus_folder_explorer_main);
		Bundle bundle = getIntent().getExtras();
		givenPath = bundle.getString(PATH);
		drawableResource = bundle.getInt(IMAGE);

		tvTitle = (TextView) findViewById(R.id.txtFolderFileName_main_path);
		ivTitleRight = (ImageButton) findViewById(R.id.imgBtnRightADD);
		ivTitleRight.setBackgroundResource(drawableResource);

		ibBack = (ImageButton) findViewById(R.id.imgBackExplorer);

		getFolderList(givenPath);

		TextView tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		getListView().setEmptyView(tvEmpty);

	}

	private void getFolderList(String path) {
		File f = new File(path);
		if (f.isDirectory()) {
			File[] listOfFile = f.listFiles();
			// listFiles returns null when the directory cannot be read; an empty array makes the
			// list show the empty view instead.
			if (listOfFile == null) {
				listOfFile = new File[0];
			}
			setView(listOfFile, f);
		} else {
			functionClick(path);
		}
	}

	/**
	 * 
	 * @param listOfFile
	 * @param path
	 *            Path of the parent (current) folder
	 */
	private void setView(File[] listOfFile, final File path) {

		tvTitle.setText(path.getAbsolutePath());

		// Both listeners are replaced on each navigation, so they act on the folder currently
		// shown.
		ivTitleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				functionClick(path.getAbsolutePath());
			}
		});

		ibBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the starting folder, compared ignoring case, back closes the activity;
				// elsewhere it lists the parent. Example: starting at /sdcard and now in
				// /sdcard/Music, back lists /sdcard.
				if (path.getAbsolutePath().equalsIgnoreCase(givenPath)) {
					finish();
				} else {
					getFolderList(path.getParent());
				}

			}
		});

		MyCustomAdapter myCustomAdapter = new MyCustomAdapter(this,
				R.layout.antivirus_folder_explorer_row, listOfFile);
		setListAdapter(myCustomAdapter);

	}

	private class MyCustomAdapter extends ArrayAdapter<File> {
		private LayoutInflater inflator;

		public MyCustomAdapter(Context context, int ResourceId,
				File[] listOfFile) {
			super(context, ResourceId, listOfFile);
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final File file = this.getItem(position);

			// Rows are recycled, so every field and listener below is set again, because an old
			// view still carries the previous file's state.
			if (convertView == null) {
				convertView = inflator.inflate(
						R.layout.antivirus_folder_explorer_row, null);
			}

			ImageView imLeft = (ImageView) convertView
					.findViewById(R.id.imgLeftListExplorer);
			ImageButton imgRight = (ImageButton) convertView
					.findViewById(R.id.imgBtnRightListExplorer);
			TextView title = (TextView) convertView
					.findViewById(R.id.txtFolderFileNameExplorer);

			title.setText(file.getName());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A folder replaces the list, while a plain file goes on to functionClick.
					getFolderList(file.getAbsolutePath());

				}
			});

			if (file.isDirectory()) {
				imLeft.setImageResource(R.drawable.folder);
			} else {
				imLeft.setImageResource(R.drawable.file);
			}

			imgRight.setBackgroundResource(drawableResource);

			imgRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					functionClick(file.getAbsolutePath());

				}

			});

			return convertView;
		}
	}

}
