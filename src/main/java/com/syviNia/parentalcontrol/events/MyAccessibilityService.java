package com.syviNia.parentalcontrol.events;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.syviNia.common.WriteLogToFile;
import com.syviNia.parentalcontrol.utils.BrowserPersonality;

/**
 * Reads the address bar of the supported browsers (R.xml.service_configuration) and sends each new
 * address as a broadcast ACTION_URL_CHANGED (extras EXTRA_URL, EXTRA_BROWSER) to this app, where
 * the web filter (UrlScanModel) checks it. An address bar being edited is not read.
 */
public class MyAccessibilityService extends AccessibilityService {

	public static final String ACTION_URL_CHANGED = "com.syviNia.parentalcontrol.URL_CHANGED";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_BROWSER = "browser";

	private BrowserPersonality browserPersonality;
	private String lastUrl = "";

	@Override
	public void onCreate() {
		super.onCreate();
		browserPersonality = new BrowserPersonality(this);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getPackageName() == null) {
			return;
		}
		String browser = event.getPackageName().toString();
		String urlBarId = browserPersonality.getUrlBarId(browser);
		if (urlBarId == null) {
			return;
		}
		AccessibilityNodeInfo root = getRootInActiveWindow();
		if (root == null) {
			return;
		}
		String url = findUrl(root, urlBarId);
		if (url == null || url.length() == 0 || url.equals(lastUrl)) {
			return;
		}
		lastUrl = url;
		Intent intent = new Intent(ACTION_URL_CHANGED);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_BROWSER, browser);
		sendBroadcast(intent);
	}

	/**
	 * Text of the first address bar (view id urlBarId) under node that is not being edited, null if none.
	 */
	private static String findUrl(AccessibilityNodeInfo node, String urlBarId) {
		if (node == null) {
			return null;
		}
		if (urlBarId.equals(node.getViewIdResourceName()) && node.getText() != null && !node.isFocused()) {
			return node.getText().toString().trim();
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			String url = findUrl(node.getChild(i), urlBarId);
			if (url != null) {
				return url;
			}
		}
		return null;
	}

	@Override
	public void onInterrupt() {
		WriteLogToFile.write_general_log("MyAccessibilityService - interrupt", this);
	}
}
