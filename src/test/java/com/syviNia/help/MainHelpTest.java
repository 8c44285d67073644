package com.syviNia.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.syviNia.adp.work.R;
import com.syviNia.license.License;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help screen shows the page its caller names. */
@RunWith(RobolectricTestRunner.class)
public class MainHelpTest {

	@Test
	public void theAgreementButtonShowsTheAgreementText() {
		Activity license = Robolectric.buildActivity(License.class).setup().get();
		license.findViewById(R.id.btnOpenAgreement).performClick();
		Intent help = shadowOf(license).getNextStartedActivity();

		Activity page = Robolectric.buildActivity(MainHelp.class, help).setup().get();
		String shown = shadowOf((WebView) page.findViewById(R.id.helpWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("END-USER LICENCE AGREEMENT"));
	}

	@Test
	public void anAssetAddressIsLoadedAsItIsAndNoPageClosesTheScreen() throws Exception {
		String url = "file:///android_asset/help/block_app_website_login_help.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainHelp.class).putExtra("raw_id", url);
		Activity page = Robolectric.buildActivity(MainHelp.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.helpWebView)).getLastLoadedUrl());
		page.getAssets().open("help/block_app_website_login_help.html").close();

		Activity none = Robolectric.buildActivity(MainHelp.class).setup().get();
		assertTrue(none.isFinishing());
	}
}
