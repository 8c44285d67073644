package com.syviNia.additional;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.CustomizableClass;
import com.syviNia.license.EnDecode;
import com.syviNia.license.EscanEncoder;
import com.syviNia.license.KeyData;

import java.util.Calendar;

/**
 * About popup. It reuses the common popup frame, fills its middle area, and shows install and
 * expiry dates read from default shared preferences.
 */
public class About extends Activity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.comon_pupup);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		// Full width and content height, so the popup's size follows the inflated about layout.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// Inflate the new layout in the 'common_popup_layout'
		LinearLayout llCenter = (LinearLayout) findViewById(R.id.middelCommonLayout);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached into llCenter here. The findViewById calls below depend on this,
		// because the about text views only exist after it.
		inflator.inflate(R.layout.about_pop_up, llCenter);

		Button btnCancle = (Button) findViewById(R.id.btnCancelCommon);
		btnCancle.setVisibility(View.GONE);
		TextView tv_about = (TextView) findViewById(R.id.tv_about_developers);
		tv_about.setText(getString(R.string.developed_by_microworld) + "\n" + getString(R.string.http_www_escanav_com) + "\n"
				+ getString(R.string.sales_escanav_com));
		TextView tv_help = (TextView) findViewById(R.id.tv_about_help);
		tv_help.setText(getString(R.string.for_mail_support) + " " + getString(R.string.gsupport_escanav_com) + "\n"
				+ getString(R.string.for_online_knowledge) + "\n" + getString(R.string.http_www_escanav_com_wiki) + "\n"
				+ getString(R.string.forums) + " : " + "\n" + getString(R.string.http_forums_escanav_com));
		
		// This overrides the texts set just above, so it must stay after them.
		if (CustomizableClass.PRODUCT == CustomizableClass.Products.ANTIVIRUSPRO) {
			tv_about.setText(getString(R.string.developed_by_microworld) + "\n" + "http://www.reseller.example/" + "\n" + "info@reseller.example");
			tv_help.setText(getString(R.string.for_mail_support) + " " + "support@reseller.example" + "\n" + getString(R.string.for_online_knowledge) + "\n" + "http://www.vendor.example/wiki" + "\n");
		}
		
		TextView tv_warning = (TextView) findViewById(R.id.tv_about_warning);
		tv_warning.setText(getString(R.string.warning) + " : " + getString(R.string.this_program_is_protected_by_copyright) + "\n"
				+ getString(R.string.copyright_microworld_tech));
		TextView tv_version = (TextView) findViewById(R.id.tv_about_version);
		tv_version.setText(getString(R.string.version) + " : " + getString(R.string.version_number));
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Each of these preferences must hold an encoded millisecond timestamp. After decoding and
		// trimming, Long.valueOf throws NumberFormatException on anything else.
		String strExpiryDate = pref.getString("csfs", null);
		strExpiryDate = EscanEncoder.androidDecode(strExpiryDate).trim();
		long expTime = Long.valueOf(strExpiryDate);

		Calendar expCalender = Calendar.getInstance();
		expCalender.setTimeInMillis(expTime);

		// installation date
		String strInitTime = pref.getString("itfs", null);
		strInitTime = EscanEncoder.androidDecode(strInitTime).trim();
		long initTime = Long.valueOf(strInitTime);

		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(initTime);
		int month = calender.get(Calendar.MONTH);
		int date = calender.get(Calendar.DATE);
		int year = calender.get(Calendar.YEAR);

		calender.setTimeInMillis(expTime);
		month = calender.get(Calendar.MONTH);
		date = calender.get(Calendar.DATE);
		year = calender.get(Calendar.YEAR);

		TextView tvLicense = (TextView) findViewById(R.id.tv_about_License);

		String licKey = pref.getString("ktlk", null);
		EnDecode objDecode = new EnDecode();
		// Only a result of 0 is treated as a decoded key; only then is the month count read.
		int result = objDecode.tDecode(licKey.trim().toCharArray());
		if (result == 0) {
			KeyData data = objDecode.getResult();
			int noOfMonth = data.getNoOfMonth();

			// A 60-month license shows "Unlimited" in place of the expiry date.
			if (noOfMonth == 60) {
				// VNM shows the install date as numeric dd/MM/yyyy. The expiry date keeps the long
				// month format for every product.
				if (CustomizableClass.PRODUCT == CustomizableClass.Products.VNM) {
					tvLicense.setText(getString(R.string.install_date_) + " " + DateFormat.format("dd/MM/yyyy", initTime) + "\n"
							+ getString(R.string.expiry_date) + " " + "Unlimited");
				} else {
					tvLicense.setText(getString(R.string.install_date_) + " " + DateFormat.format("dd, MMMM yyyy", initTime) + "\n"
							+ getString(R.string.expiry_date) + " " + "Unlimited");
				}
			} else {
				if (CustomizableClass.PRODUCT == CustomizableClass.Products.VNM) {
					tvLicense.setText(getString(R.string.install_date_) + " " + DateFormat.format("dd/MM/yyyy", initTime) + "\n"
							+ getString(R.string.expiry_date) + " " + DateFormat.format("dd, MMMM yyyy", expTime));
				} else {
					tvLicense.setText(getString(R.string.install_date_) + " " + DateFormat.format("dd, MMMM yyyy", initTime) + "\n"
							+ getString(R.string.expiry_date) + " " + DateFormat.format("dd, MMMM yyyy", expTime));
				}
			}

		} else {
			// When the key does not decode, both dates are still shown, formatted the same way as
			// an ordinary license.
			if (CustomizableClass.PRODUCT == CustomizableClass.Products.VNM) {
				tvLicense.setText(getString(R.string.install_date_) + " " + DateFormat.format("dd/MM/yyyy", initTime) + "\n"
						+ getString(R.string.expiry_date) + " " + DateFormat.format("dd, MMMM yyyy", expTime));
			} else {
				tvLicense.setText(getString(R.string.install_date_) + " " + DateFormat.format("dd, MMMM yyyy", initTime) + "\n"
						+ getString(R.string.expiry_date) + " " + DateFormat.format("dd, MMMM yyyy", expTime));
			}
		}
		// With cancel and close hidden, OK is the only button and just closes the activity.
		Button btnOk = (Button) findViewById(R.id.btnOkCommon);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnClose = (Button) findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);
		ImageView imgTitle = (ImageView) findViewById(R.id.titleImageView);
		imgTitle.setImageResource(R.drawable.escan_logo_shadow);
		TextView tv_title = (TextView) findViewById(R.id.commonTitleId);
		tv_title.setText(R.string.about_us);
	}
}
