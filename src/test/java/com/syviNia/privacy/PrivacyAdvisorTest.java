package com.syviNia.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * F6 privacy advisor: permission groups -> the apps holding one -> the app's permissions by group and uninstall.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAdvisorTest {

	private static final String LOCATION = "android.permission-group.LOCATION";
	private static final String MAPS = "com.example.maps";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PermissionGroupInfo group = new PermissionGroupInfo();
		group.name = LOCATION;
		group.packageName = "android";
		group.nonLocalizedLabel = "Your location";
		group.nonLocalizedDescription = "Access to where the device is";
		shadowOf(app.getPackageManager()).addPermissionGroupInfo(group);
		PermissionInfo fine = new PermissionInfo();
		fine.name = "android.permission.ACCESS_FINE_LOCATION";
		fine.packageName = "android";
		fine.group = LOCATION;
		fine.nonLocalizedLabel = "precise location";
		shadowOf(app.getPackageManager()).addPermissionInfo(fine);

		PackageInfo maps = new PackageInfo();
		maps.packageName = MAPS;
		maps.versionName = "2.1";
		maps.requestedPermissions = new String[] { fine.name };
		maps.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = MAPS;
		maps.applicationInfo.nonLocalizedLabel = "Maps";
		shadowOf(app.getPackageManager()).installPackage(maps);
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		shadowOf(app.getPackageManager()).installPackage(notes);
	}

	private static View click(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void aGroupListsTheAppsHoldingItAndAnAppShowsItsPermissionsAndCanBeUninstalled() {
		Activity categories = Robolectric.buildActivity(CategoryWisePrivacyActivity.class).setup().get();
		assertEquals(app.getString(R.string.privacy_advisor), text(categories, R.id.category_name));
		ListView groups = ((CategoryWisePrivacyActivity) categories).getListView();
		int position = -1;
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			if ("Your location".equals(text(groups.getAdapter().getView(i, null, groups), R.id.app_name))) {
				position = i;
			}
		}
		click(groups, position);
		Intent single = shadowOf(categories).getNextStartedActivity();
		assertEquals(LOCATION, single.getStringExtra("permissionGroup"));

		SingleListItem apps = Robolectric.buildActivity(SingleListItem.class, single).setup().get();
		assertEquals("Your location", text(apps, R.id.category_name));
		assertEquals("Access to where the device is", text(apps, R.id.category_description));
		ListView appList = apps.getListView();
		// the apps holding the permission: Maps and this app (its manifest asks for the location), not Notes
		java.util.List<String> names = new java.util.ArrayList<String>();
		int maps = -1;
		for (int i = 0; i < appList.getAdapter().getCount(); i++) {
			names.add(((ApplicationInfo) appList.getAdapter().getItem(i)).packageName);
			if (MAPS.equals(names.get(i))) {
				maps = i;
			}
		}
		java.util.Collections.sort(names);
		assertEquals(java.util.Arrays.asList(MAPS, app.getPackageName()), names);
		assertEquals("Maps", text(click(appList, maps), R.id.app_name));
		Intent details = shadowOf(apps).getNextStartedActivity();

		app_permissions permissions = Robolectric.buildActivity(app_permissions.class, details).setup().get();
		assertEquals("Maps", text(permissions, R.id.app_name));
		assertEquals(app.getString(R.string.version) + " : 2.1", text(permissions, R.id.tvVersion));
		ExpandableListAdapter byGroup = permissions.getExpandableListView().getExpandableListAdapter();
		assertEquals(1, byGroup.getGroupCount());
		assertEquals("Your location", text(byGroup.getGroupView(0, true, null, null), R.id.app_name));
		assertEquals("precise location", text(byGroup.getChildView(0, 0, true, null, null), R.id.app_name));

		permissions.findViewById(R.id.btnUninstall).performClick();
		Intent uninstall = shadowOf(permissions).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + MAPS, uninstall.getDataString());
	}

	@Test
	public void withoutAGroupOrAnAppTheScreensClose() {
		assertTrue(Robolectric.buildActivity(SingleListItem.class, new Intent()).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(app_permissions.class, new Intent()).setup().get().isFinishing());
		ApplicationInfo gone = new ApplicationInfo();
		gone.packageName = "com.example.gone";
		assertTrue(Robolectric.buildActivity(app_permissions.class, new Intent().putExtra("applicationInfo", gone))
				.setup().get().isFinishing());
	}
}
