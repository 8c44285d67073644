/*
 * A checklist of installed applications. Each checkbox mirrors a boolean stored under the app's
 * package name in the APPLICATION_PREFERENCE file. onCreate removes the home-screen launchers,
 * this app, and user-installed packages that provide widgets from the list, and it writes true for
 * system apps that have no stored entry yet. Tapping a row flips its stored value and sets
 * "is_setting_change" in the default preferences. The "select" menu item checks every row when any
 * row is unchecked, and otherwise unchecks them all.
 */
package com.syviNia.parental;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.help.MainHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class is use for adding application in allow list
 * 
 */
public class ApplicationList extends ListActivity
{
	/**
	 * Name of the preference file whose keys are package names and whose values are the checkbox
	 * states.
	 */
	public static final String		APPLICATION_PREFERENCE	= "applicationPreference";
	private PackageManager			pm;
	private SharedPreferences		pref;
	private SharedPreferences.Editor	prefEditor;
	/**
	 * The adapter's backing list. Click positions index straight into it, so all filtering happens
	 * before the adapter is built.
	 */
	List<ApplicationInfo>			installedApplications;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		WriteLogToFile.write_general_log("ApplicationList- create", this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_list_layout);
		TextView tvPageHead = (TextView) findViewById(R.id.tvPickerHead);
		tvPageHead.setText(R.string.application_list);
		pm = getPackageManager();
		TextView tvHead = (TextView) findViewById(R.id.tvHead);
		tvHead.setText(getString(R.string.you_can_select_apps_to_which));
		TextView tvSubhead = (TextView) findViewById(R.id.tvSubHead);
		tvSubhead.setText(R.string.allow_only_following_apps);
		LinearLayout llIdentificationButton = (LinearLayout) findViewById(R.id.llIdentificationButton);
		llIdentificationButton.setVisibility(View.VISIBLE);

		pref = getSharedPreferences(APPLICATION_PREFERENCE, 0);
		prefEditor = pref.edit();
		installedApplications = getPackageManager().getInstalledApplications(0);

		
		// for removing launcher applications (apps handling the HOME intent)
		PackageManager pm = getPackageManager();
		// Finds the activities that handle MAIN with CATEGORY_HOME, which are the launcher apps.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> riList = pm.queryIntentActivities(intent, 0);
		if(riList!=null)
		{
			for (ResolveInfo resolveInfo : riList)
			{
				String LauncherPackageName = resolveInfo.activityInfo.packageName;
				// Removes only the first entry whose package name matches each launcher,
				// case-insensitively.
				for (int i = 0; installedApplications.size() > i; i++)
				{
					if (installedApplications.get(i).packageName.equalsIgnoreCase(LauncherPackageName))
					{
						// remove the first entry matching the launcher package name
						installedApplications.remove(i);
						break;
					}
				}
			}
		}
		
		
		// adding system applications not yet in the preference to allow list, also removing self package
		String selfPackageName = getPackageName();
		// The index advances by hand because remove shifts later entries down. Example: [systemA
		// (no entry), self, userB]. systemA is written true and i becomes 1; self is removed and i
		// stays 1; userB is kept and i becomes 2.
		for (int i = 0; installedApplications.size() > i;)
		{
			ApplicationInfo ai = installedApplications.get(i);
			// Writes only when no entry exists, so a system app the user unchecked earlier stays
			// false.
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM && !pref.contains(ai.packageName))
			{
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(ai.packageName, true);
				editor.commit();
				i++;
			}
			else if (ai.packageName.equalsIgnoreCase(selfPackageName))
			{
				installedApplications.remove(i);
			}
			else
				i++;
		}
		
		
		// for removing user applications which provide widgets from installedApplications
		List<AppWidgetProviderInfo> infoList;
		infoList = AppWidgetManager.getInstance(this).getInstalledProviders();
		
		// get all application installed in the device
		List<PackageInfo> PackList = getPackageManager().getInstalledPackages(0);
		// creating list of packeget name which are downloaded by user (not system apps)
		ArrayList<String> downloadedPackages = new ArrayList<String>();
		// Collects the packages without FLAG_SYSTEM, so widget providers among system apps are
		// kept in the list.
		for (int j = 0; j < PackList.size(); j++)
		{
			PackageInfo PackInfo = PackList.get(j);
			boolean isSystem = (PackInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (isSystem != true)
			{
				downloadedPackages.add(PackInfo.applicationInfo.packageName);
			}
		}

		ArrayList<String> widgetPackageToRemove = new ArrayList<String>();
		// A downloaded package is marked once, on the first provider whose component belongs to
		// it.
		for (int i = 0; i < downloadedPackages.size(); i++)
		{
			String name = downloadedPackages.get(i);
			for (AppWidgetProviderInfo info : infoList)
			{
				// A package counts as a widget provider when the provider's ComponentName
				// belongs to that package.
				if (name.equals(info.provider.getPackageName()))
				{
					widgetPackageToRemove.add(name);
					break;
				}
			}
		}
		
		// After a removal, j-- keeps the index on the entry that shifted into slot j.
		for (int j = 0; j < installedApplications.size(); j++)
		{
			ApplicationInfo app = installedApplications.get(j);
			for (int k = 0; k < widgetPackageToRemove.size(); k++)
			{
				if (app.packageName.equalsIgnoreCase(widgetPackageToRemove.get(k)))
				{
					installedApplications.remove(j);
					// stay on the same index so the next entry is not skipped
					j--;
					break;
				}
			}

		}
				
		// Each row's content comes from CustomAdapter.getView, which inflates multi_choice_row
		// itself.
		CustomAdapter adap = new CustomAdapter(this, R.layout.multi_choice_row, R.id.textView1, installedApplications);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(adap);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The new value is the inverse of the checkbox as currently shown. The list's own
				// choice state is not consulted.
				CheckBox cbRow = (CheckBox) view.findViewById(R.id.cbRow);
				boolean isChecked = cbRow.isChecked();

				prefEditor.putBoolean(installedApplications.get(position).packageName, !isChecked);
				prefEditor.commit();
				// These locals shadow the fields. They write the change flag to the default
				// preferences, not to APPLICATION_PREFERENCE.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ApplicationList.this);
				SharedPreferences.Editor prefEditor = pref.edit();
				prefEditor.putBoolean("is_setting_change", true);
				prefEditor.commit();
				cbRow.setChecked(!isChecked);

			}
		});

	}

	private class CustomAdapter extends ArrayAdapter<ApplicationInfo>
	{

		public CustomAdapter(Context context, int resource, int textViewResourceId, List<ApplicationInfo> objects)
		{
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused; only a missing row is inflated, with no parent.
			if (convertView == null)
			{

				LayoutInflater vi;
				vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.multi_choice_row, null);

			}

			ImageView ivRow = (ImageView) convertView.findViewById(R.id.imgRow);
			TextView tvRow = (TextView) convertView.findViewById(R.id.tvRow);
			CheckBox cbRow = (CheckBox) convertView.findViewById(R.id.cbRow);
			ivRow.setVisibility(View.VISIBLE);
			cbRow.setVisibility(View.VISIBLE);

			ApplicationInfo application = getItem(position);
			cbRow.setEnabled(true);
			tvRow.setEnabled(true);
			ivRow.setImageDrawable(application.loadIcon(pm));
			tvRow.setText(application.loadLabel(pm));
			// Packages without a stored entry show unchecked.
			cbRow.setChecked(pref.getBoolean(application.packageName, false));

			return convertView;
		}

	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		WriteLogToFile.write_general_log("ApplicationList- option create", this);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_parantel_application, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		WriteLogToFile.write_general_log("ApplicationList- option item", this);
		switch (item.getItemId())
		{
			case R.id.icontext:
				Intent appListIntent = new Intent(this, MainHelp.class);
				// MainHelp receives the raw help resource id through the "raw_id" extra.
				appListIntent.putExtra("raw_id", R.raw.blocked_apps_help);
				startActivity(appListIntent);
				break;
			case R.id.select:
				// Example: with three apps where one is false, isAnyFalse is true and all three
				// are set true; when all are true, all are set false. An empty list writes
				// nothing.
				boolean isAnyFalse = false;
				for (ApplicationInfo application : installedApplications)
				{
					if (!pref.getBoolean(application.packageName, false))
					{
						isAnyFalse = true;
						break;
					}
				}
				for (ApplicationInfo application : installedApplications)
				{
					prefEditor.putBoolean(application.packageName, isAnyFalse);
				}
				// One commit covers the whole batch, and the adapter refresh then redraws every
				// row from the preferences.
				prefEditor.commit();
				((CustomAdapter) getListAdapter()).notifyDataSetChanged();

				break;

		}
		return true;
	}
}
