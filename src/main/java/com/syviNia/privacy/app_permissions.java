/*
 * Shows one installed app's name, version and icon and the permissions it requests, grouped by
 * permission group in an expandable list, and lets the user start uninstalling it. onCreate takes
 * the ApplicationInfo from the "applicationInfo" extra, loads its PackageInfo with requested
 * permissions, and fills the header; it closes the activity if the extra or the package is
 * missing. onResume resolves each requested permission, groups them into the parallel lists
 * llParent and llChild, and hands both to CustomExpandableListAdapter. The fields pm and pi set in
 * onCreate are read by onResume, onUninstallClick, onActivityResult and the adapter.
 */
package com.syviNia.privacy;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

import java.util.ArrayList;
import java.util.List;

public class app_permissions extends ExpandableListActivity {

	private ApplicationInfo appInfo;
	private PackageManager pm;
	private PackageInfo pi;
	private static final int RC_UNINSTALL = 1001;
	
	/**
	 * Returns true only if some installed app's packageName equals packageName exactly, found by a
	 * linear scan; every call also writes a general log entry through WriteLogToFile.
	 */
	public static boolean isApp(Context context, String packageName) 
	{
		WriteLogToFile.write_general_log("App-perm Uninstall", context);
		PackageManager pkgmanager = context.getPackageManager();
		List<ApplicationInfo> appCollection = pkgmanager.getInstalledApplications(PackageManager.GET_ACTIVITIES);

		boolean flag = false;
		for (ApplicationInfo app : appCollection) {
			
			if (app.packageName.equals(packageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Returns the first index in llParent whose group name equals info's, or -1, which onResume
	 * reads as a group not yet seen.
	 */
	private int checkInList(ArrayList<PermissionGroupInfo> llParent,
			PermissionGroupInfo info) {
		int index = -1;

		for (int x = 0; x < llParent.size(); x++) {
			if (llParent.get(x).name.equals(info.name)) {
				index = x;
				break;
			}
		}

		return index;

	}

	/**
	 * Multiplies a dp value by the screen density to get pixels, rounding by adding 0.5 before
	 * truncating; at density 3.0, 35 gives 105.5 and so 105.
	 */
	public int GetDipsFromPixel(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Whether the app was removed is decided by rescanning the installed apps, not by resultCode;
	 * if it is gone, this screen has nothing left to show.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//if the app is no longer installed then stop this activity
		if (requestCode == RC_UNINSTALL) {
			if (!isApp(this, pi.packageName)) {
				//the usr has uninstalled
				finish();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_layout);

		Intent intent = getIntent();

		if (intent == null) {
			finish();
		} else {
			if (!intent.hasExtra("applicationInfo")) {
				finish();
			} else {
				appInfo = (ApplicationInfo) intent.getParcelableExtra("applicationInfo");

				if (appInfo == null) {
					finish();
				} else {

					pm = getPackageManager();
					pi = null;

					// GET_PERMISSIONS makes pi.requestedPermissions available to onResume; pi
					// stays null if the package is no longer installed, and the check below closes
					// the activity.
					try {
						pi = pm.getPackageInfo(appInfo.packageName,
								PackageManager.GET_PERMISSIONS);

					} catch (PackageManager.NameNotFoundException e) {

						e.printStackTrace();

					}

					if (pi == null) {
						finish();

					} else {

						TextView app_name = (TextView) findViewById(R.id.app_name);
						app_name.setText(appInfo.loadLabel(pm));

						TextView app_version = (TextView) findViewById(R.id.tvVersion);
						app_version.setText(getResources().getString(R.string.version) + " : " + pi.versionName);

						
						ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
						appIcon.setImageDrawable(appInfo.loadIcon(pm));

					}

				}

			}

		}

	}

	/**
	 * ACTION_DELETE with a "package:" URI opens the system's uninstall prompt; its return arrives
	 * in onActivityResult under RC_UNINSTALL.
	 */
	public void onUninstallClick(View v) {
		//this will ask the user if he is sure to uninstall.
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + pi.packageName));
		startActivityForResult(intent, RC_UNINSTALL);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate may have finished early without package info
		if (pi == null) {
			return;
		}
		// requestedPermissions is null when the app requests none, and then no adapter is set.
		String[] requested_permission = pi.requestedPermissions;
		ArrayList<PermissionInfo> permissions = new ArrayList<PermissionInfo>();
		if (requested_permission != null) {
			for (String string : requested_permission) {
				try {
					// A permission the device does not define throws NameNotFoundException and is
					// dropped, so it is not listed.
					permissions.add(pm.getPermissionInfo(string, 0));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			// llParent and llChild are parallel: llChild.get(i) holds the permissions of group
			// llParent.get(i), and the adapter's positions index both lists this way.
			ArrayList<PermissionGroupInfo> llParent = new ArrayList<PermissionGroupInfo>();

			ArrayList<ArrayList<PermissionInfo>> llChild = new ArrayList<ArrayList<PermissionInfo>>();

			if (permissions != null) {
				for (PermissionInfo permissionInfo : permissions) {

					String group = permissionInfo.group;

					PermissionGroupInfo pgInfo;
					try {
						// A permission whose group cannot be resolved is skipped, so it appears
						// under no group.
						pgInfo = pm.getPermissionGroupInfo(group, 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						continue;
					}

					// For permissions A, B and C with groups G1, G2 and G1, the lists end as
					// llParent [G1, G2] and llChild [[A, C], [B]]; groups keep the order in which
					// they are first seen.
					int res = checkInList(llParent, pgInfo);
					if (res == -1) {

						llParent.add(pgInfo);
						ArrayList<PermissionInfo> x = new ArrayList<PermissionInfo>();
						x.add(permissionInfo);
						llChild.add(x);

					}

					else {
						llChild.get(res).add(permissionInfo);

					}

				}

				CustomExpandableListAdapter adap = new CustomExpandableListAdapter(
						llParent, llChild);
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int width = displayMetrics.widthPixels;
				int height = displayMetrics.heightPixels;
				getExpandableListView().setSmoothScrollbarEnabled(true);
				// The expand indicator sits in a band from 35dp to 25dp left of the right edge; at
				// a width of 1080 pixels and density 3.0 that is pixels 975 to 1005.
				getExpandableListView().setIndicatorBounds(
						width - GetDipsFromPixel(35), width
								- GetDipsFromPixel(25));

				getExpandableListView().setAdapter(adap);

			}

		}

	}

	/**
	 * Serves the parallel group and permission lists to the expandable list, using positions as
	 * ids and the activity's pm to load labels.
	 */
	public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflator;
		private ArrayList<PermissionGroupInfo> llParent;
		private ArrayList<ArrayList<PermissionInfo>> llChild;

		public CustomExpandableListAdapter(
				ArrayList<PermissionGroupInfo> llParent,
				ArrayList<ArrayList<PermissionInfo>> llChild) {
			this.llChild = llChild;
			this.llParent = llParent;
			inflator = (LayoutInflater) getSystemService(app_permissions.this.LAYOUT_INFLATER_SERVICE);

		}

		
		public Object getChild(int groupPosition, int childPosition) {
			return llChild.get(groupPosition).get(childPosition);

		}

		
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;

		}

		
		public int getChildrenCount(int groupPosition) {
			return llChild.get(groupPosition).size();

		}

		
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Groups and children both use row_layout and fill only app_name, with the item's
			// label.
			if (convertView == null) {

				convertView = inflator.inflate(R.layout.row_layout, null);

			}

			TextView text = (TextView) convertView
					.findViewById(R.id.app_name);

			text.setText(llChild.get(groupPosition).get(childPosition).loadLabel(pm));

			return convertView;

		}

		
		public Object getGroup(int groupPosition) {
			return llParent.get(groupPosition);

		}

		
		public int getGroupCount() {
			return llParent.size();

		}

		
		public long getGroupId(int groupPosition) {
			return groupPosition;

		}

		
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.row_layout, null);

			}

			TextView text = (TextView) convertView
					.findViewById(R.id.app_name);

			text.setText(llParent.get(groupPosition).loadLabel(pm));

			return convertView;

		}

		
		/**
		 * Ids are positions, which stay valid because these lists are not changed once the adapter
		 * is built; onResume makes a new adapter each time.
		 */
		public boolean hasStableIds() {
			return true;

		}

		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;

		}

	}
}
