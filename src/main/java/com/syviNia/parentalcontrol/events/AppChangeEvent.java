package com.syviNia.parentalcontrol.events;

/**
 * Posted on the EventBus by ParentalService each time it sees an app in the foreground.
 */
public class AppChangeEvent {

	private final String packageName;

	public AppChangeEvent(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
