package com.syviNia.privacy;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.help.MainHelp;

import java.util.List;

/**
 * Privacy advisor: lists the permission groups the platform defines. Tapping one opens
 * SingleListItem with the apps that hold a permission of that group.
 */
public class CategoryWisePrivacyActivity extends ListActivity {

	private List<PermissionGroupInfo> groups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WriteLogToFile.write_general_log("CategoryWisePrivacyActivity - create", this);
		setContentView(R.layout.privacy_list);

		TextView head = (TextView) findViewById(R.id.category_name);
		head.setVisibility(View.VISIBLE);
		head.setText(R.string.privacy_advisor);
		TextView headDescription = (TextView) findViewById(R.id.category_description);
		headDescription.setVisibility(View.VISIBLE);
		headDescription.setText(R.string.privacy_advisor_description);

		groups = getPackageManager().getAllPermissionGroups(0);
		setListAdapter(new CategoryAdapter(this, groups));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		PermissionGroupInfo group = groups.get(position);
		PackageManager pm = getPackageManager();
		Intent intent = new Intent(this, SingleListItem.class);
		intent.putExtra("permissionGroup", group.name);
		intent.putExtra("CategoryName", String.valueOf(group.loadLabel(pm)));
		intent.putExtra("CategoryDescription", description(group, pm));
		startActivity(intent);
	}

	private static String description(PermissionGroupInfo group, PackageManager pm) {
		CharSequence text = group.loadDescription(pm);
		return text == null ? "" : text.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.icontext:
			Intent helpIntent = new Intent(this, MainHelp.class);
			helpIntent.putExtra("raw_id", R.raw.privacy_advisor_help);
			startActivity(helpIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class CategoryAdapter extends ArrayAdapter<PermissionGroupInfo> {

		private LayoutInflater inflater;
		private PackageManager pm;

		CategoryAdapter(Context context, List<PermissionGroupInfo> objects) {
			super(context, R.layout.row_layout, R.id.app_name, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pm = context.getPackageManager();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_layout, null);
			}
			PermissionGroupInfo group = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.app_name);
			TextView desc = (TextView) convertView.findViewById(R.id.app_name_Description);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			name.setText(group.loadLabel(pm));
			desc.setVisibility(View.VISIBLE);
			desc.setText(description(group, pm));
			icon.setImageResource(groupIcon(group.name));
			return convertView;
		}
	}

	/**
	 * Same icons as the group header in SingleListItem.
	 */
	private static int groupIcon(String pgi) {
		if (pgi.equalsIgnoreCase("android.permission-group.DEVELOPMENT_TOOLS"))
			return R.drawable.development_tools;
		else if (pgi.equalsIgnoreCase("android.permission-group.PERSONAL_INFO"))
			return R.drawable.read_identity;
		else if (pgi.equalsIgnoreCase("android.permission-group.COST_MONEY"))
			return R.drawable.service_money;
		else if (pgi.equalsIgnoreCase("android.permission-group.LOCATION"))
			return R.drawable.track_location;
		else if (pgi.equalsIgnoreCase("android.permission-group.MESSAGES"))
			return R.drawable.access_message;
		else if (pgi.equalsIgnoreCase("android.permission-group.NETWORK"))
			return R.drawable.network_communication;
		else if (pgi.equalsIgnoreCase("android.permission-group.ACCOUNTS"))
			return R.drawable.access_account;
		else if (pgi.equalsIgnoreCase("android.permission-group.STORAGE"))
			return R.drawable.storage;
		else if (pgi.equalsIgnoreCase("android.permission-group.PHONE_CALLS"))
			return R.drawable.phone_calls;
		else if (pgi.equalsIgnoreCase("android.permission-group.HARDWARE_CONTROLS"))
			return R.drawable.hardware_tools;
		else if (pgi.equalsIgnoreCase("android.permission-group.SYSTEM_TOOLS"))
			return R.drawable.system_tools;
		else
			return R.drawable.default_icon;
	}
}
