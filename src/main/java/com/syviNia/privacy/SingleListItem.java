/*
 * Shows the installed apps that hold at least one permission from the permission group named in
 * the launching intent, under a header with that group's name, description and icon. onResume
 * reads the "permissionGroup", "CategoryName" and "CategoryDescription" extras and picks an icon
 * by matching the group name. It then asks PackageManager for the group's permissions and keeps
 * each installed app that is granted any of them. That list feeds CustomAdapter, and tapping a row
 * opens app_permissions with the app's ApplicationInfo. The list is rebuilt on every resume, so
 * the shown apps follow any change made while this screen was hidden.
 */
package com.syviNia.privacy;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;

import java.util.ArrayList;
import java.util.List;

public class SingleListItem extends ListActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_list);
		// lv is final so the anonymous listener below can read the tapped item from it.
		final ListView lv = getListView();

		// This listener sends only the row text, under "application_name"; once onResume has built
		// the list it sets its own listener, which replaces this one.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView,
					int myItemInt, long mylng) {
				String selectedFromList = (lv.getItemAtPosition(myItemInt).toString());
				Log.v("App Selected", selectedFromList);
				Intent newIntent = new Intent(SingleListItem.this,
						app_permissions.class);
				newIntent.putExtra("application_name", selectedFromList);
				startActivity(newIntent);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The screen depends wholly on the launch extras: with no intent or no "permissionGroup"
		// extra there is nothing to show, so the activity closes.
		Intent intent = getIntent();

		if (intent == null) {
			finish();
		} else {
			if (!intent.hasExtra("permissionGroup")) {
				finish();
			} else {
				String pgi = intent.getStringExtra("permissionGroup");

				String cat_name = intent.getStringExtra("CategoryName");
				String cat_desc = intent.getStringExtra("CategoryDescription");

				
				TextView cat = (TextView) findViewById(R.id.category_name);
				cat.setVisibility(View.VISIBLE);
				cat.setText(cat_name);

				
				cat = (TextView) findViewById(R.id.category_description);
				cat.setVisibility(View.VISIBLE);
				cat.setText(cat_desc);

				ImageView icon = (ImageView) findViewById(R.id.category_icon);
				icon.setVisibility(View.VISIBLE);

				// Group names are compared without regard to case against the platform's
				// permission-group names; any other group, such as one an app defines itself, gets
				// default_icon.
				if (pgi.equalsIgnoreCase("android.permission-group.DEVELOPMENT_TOOLS"))
					icon.setImageResource(R.drawable.development_tools);
				else if (pgi.equalsIgnoreCase("android.permission-group.PERSONAL_INFO"))
					icon.setImageResource(R.drawable.read_identity);
				else if (pgi.equalsIgnoreCase("android.permission-group.COST_MONEY"))
					icon.setImageResource(R.drawable.service_money);
				else if (pgi.equalsIgnoreCase("android.permission-group.LOCATION"))
					icon.setImageResource(R.drawable.track_location);
				else if (pgi.equalsIgnoreCase("android.permission-group.MESSAGES"))
					icon.setImageResource(R.drawable.access_message);
				else if (pgi.equalsIgnoreCase("android.permission-group.NETWORK"))
					icon.setImageResource(R.drawable.network_communication);
				else if (pgi.equalsIgnoreCase("android.permission-group.ACCOUNTS"))
					icon.setImageResource(R.drawable.access_account);
				else if (pgi.equalsIgnoreCase("android.permission-group.STORAGE"))
					icon.setImageResource(R.drawable.storage);
				else if (pgi.equalsIgnoreCase("android.permission-group.PHONE_CALLS"))
					icon.setImageResource(R.drawable.phone_calls);
				else if (pgi.equalsIgnoreCase("android.permission-group.HARDWARE_CONTROLS"))
					icon.setImageResource(R.drawable.hardware_tools);
				else if (pgi.equalsIgnoreCase("android.permission-group.SYSTEM_TOOLS"))
					icon.setImageResource(R.drawable.system_tools);
				else
					icon.setImageResource(R.drawable.default_icon);

				PackageManager pm = getPackageManager();

				List<PermissionInfo> queryPermissionsByGroup;
				// If the group is unknown, the method returns with the header already filled in
				// but no adapter set, so the activity stays open with an empty list.
				try {
					queryPermissionsByGroup = pm
							.queryPermissionsByGroup(pgi, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					return;
				}

				// if not found, exit!
				if (queryPermissionsByGroup == null) {
					finish();
				}

				else {

					List<ApplicationInfo> installedApplications = pm
							.getInstalledApplications(0);

					final List<ApplicationInfo> currentGroupApplication = new ArrayList<ApplicationInfo>();

					// For each app the group's permissions are checked in order, and the inner
					// loop stops at the first granted one, so an app is added at most once however
					// many of them it holds. Each resume makes up to apps times permissions
					// checkPermission calls on the main thread.
					for (ApplicationInfo applicationInfo : installedApplications) {
						for (PermissionInfo permissionInfo : queryPermissionsByGroup) {
							int checkPermission = pm.checkPermission(
									permissionInfo.name,
									applicationInfo.packageName);

							if (checkPermission == PackageManager.PERMISSION_GRANTED) {
								// here the app has that permission
								currentGroupApplication.add(applicationInfo);
								break;

							}

						}

					}
					CustomAdapter adap = new CustomAdapter(this, R.layout.row_layout, R.id.app_name, currentGroupApplication);
					setListAdapter(adap);
					// currentGroupApplication is the list the adapter shows, so arg2, the tapped
					// position, indexes the matching ApplicationInfo; it goes out as a Parcelable
					// under "applicationInfo", the key app_permissions reads.
					getListView().setOnItemClickListener(
							new AdapterView.OnItemClickListener() {

								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {

									Intent newIntent = new Intent(
											SingleListItem.this,
											app_permissions.class);
									newIntent.putExtra("applicationInfo",
											currentGroupApplication.get(arg2));
									startActivity(newIntent);

								}
							});
				}

			}
		}
	}

	/**
	 * Shows each ApplicationInfo as a row with its label and icon and hides the description view;
	 * it uses the outer activity's PackageManager.
	 */
	public class CustomAdapter extends ArrayAdapter<ApplicationInfo> {

		private List<ApplicationInfo> list;
		LayoutInflater inflator;
		private PackageManager pm;

		public CustomAdapter(Context context, int resource,
				int textViewResourceId, List<ApplicationInfo> objects) {
			super(context, resource, textViewResourceId, objects);
			// getView reads rows by position from this same reference.
			list = objects;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pm = getPackageManager();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as it is; all three of its views are reset below, so
			// nothing from the app it showed before carries over.
			if (convertView == null) {
				convertView = inflator.inflate(R.layout.row_layout, null);

			}
			TextView appName = (TextView) convertView
					.findViewById(R.id.app_name);
			TextView desp = (TextView) convertView
					.findViewById(R.id.app_name_Description);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			// Label and icon are loaded from PackageManager on every bind and not cached.
			appName.setText(list.get(position).loadLabel(pm));
			desp.setVisibility(View.GONE);
			icon.setImageDrawable(list.get(position).loadIcon(pm));
			return convertView;

		}

	}
}
