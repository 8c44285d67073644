/*
 * Activity that finishes itself in onCreate and does nothing else.
 */
package com.syviNia.common;

import android.app.Activity;
import android.os.Bundle;

public class RestartActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
