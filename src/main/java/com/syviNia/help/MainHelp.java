package com.syviNia.help;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a help page. The "raw_id" extra is either the id of an HTML file in res/raw or, from
 * EnterAntiLost1, a String URL such as "file:///android_asset/help/x.html".
 */
public class MainHelp extends Activity {

	private static final String RAW_ID = "raw_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WriteLogToFile.write_general_log("MainHelp - create", this);
		setContentView(R.layout.main_help_layout);

		WebView helpView = (WebView) findViewById(R.id.helpWebView);
		Bundle extras = getIntent().getExtras();
		if (extras == null || !extras.containsKey(RAW_ID)) {
			finish();
			return;
		}

		Object rawId = extras.get(RAW_ID);
		if (rawId instanceof String) {
			helpView.loadUrl((String) rawId);
		} else {
			try {
				String html = readRaw(extras.getInt(RAW_ID));
				// The asset folder as base lets a page refer to images under assets/.
				helpView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			} catch (Resources.NotFoundException e) {
				WriteLogToFile.write_general_log("MainHelp - no help page " + rawId, this);
				finish();
			} catch (IOException e) {
				WriteLogToFile.write_general_log("MainHelp - " + e.getMessage(), this);
				finish();
			}
		}
	}

	private String readRaw(int id) throws IOException {
		InputStream in = getResources().openRawResource(id);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
