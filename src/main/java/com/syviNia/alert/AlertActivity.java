package com.syviNia.alert;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.syviNia.common.CustomizableClass;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.help.MainHelp;

import java.util.List;

/**
 * Compliance details: lists the installed apps that the policy restricts. Tapping one asks to
 * uninstall it.
 */
public class AlertActivity extends ListActivity {

	private List<PackageInfo> restrictedApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WriteLogToFile.write_general_log("AlertActivity - create", this);
		setContentView(R.layout.alert_list_layout);
	}

	/**
	 * Rebuilt on every return, so an app uninstalled meanwhile drops out of the list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		restrictedApps = AlertGetList.reSetList(this);

		TextView tvHead = (TextView) findViewById(R.id.tvHead);
		if (restrictedApps.isEmpty()) {
			tvHead.setText(R.string.device_is_healthy);
		} else {
			tvHead.setText(getString(R.string.uninstall_following_apps));
		}
		setListAdapter(new RestrictedAppAdapter(this, restrictedApps));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final PackageInfo pi = restrictedApps.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm_uninstall);
		builder.setMessage(pi.applicationInfo.loadLabel(getPackageManager()));
		builder.setPositiveButton(R.string.uninstall, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				WriteLogToFile.write_general_log("AlertActivity - uninstall " + pi.packageName, AlertActivity.this);
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pi.packageName));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_alert, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.icontext:
			Intent helpIntent = new Intent(this, MainHelp.class);
			if (CustomizableClass.PRODUCT == CustomizableClass.Products.END_POINT_SECURITY) {
				helpIntent.putExtra("raw_id", R.raw.help_main_end);
			} else {
				helpIntent.putExtra("raw_id", R.raw.help_main);
			}
			startActivity(helpIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class RestrictedAppAdapter extends ArrayAdapter<PackageInfo> {

		private LayoutInflater inflater;
		private PackageManager pm;

		RestrictedAppAdapter(Context context, List<PackageInfo> objects) {
			super(context, R.layout.row_layout, R.id.app_name, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pm = context.getPackageManager();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_layout, null);
			}
			PackageInfo pi = getItem(position);
			TextView appName = (TextView) convertView.findViewById(R.id.app_name);
			TextView description = (TextView) convertView.findViewById(R.id.app_name_Description);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			appName.setText(pi.applicationInfo.loadLabel(pm));
			description.setVisibility(View.VISIBLE);
			description.setText(pi.packageName);
			icon.setImageDrawable(pi.applicationInfo.loadIcon(pm));
			return convertView;
		}
	}
}
