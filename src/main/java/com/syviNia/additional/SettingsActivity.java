/*
 * Shows a read-only summary of security settings stored in shared preferences. Each stored flag
 * becomes either the plain enabled label or a red disabled label, and two '{'-separated SSID
 * strings are split into list views. Most flags come from the default preferences, while the USB
 * flag comes from a separate "BLOCK_USB_MODE" file.
 */
package com.syviNia.additional;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syviNia.adp.work.R;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitysetting);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Mode 0 is private access; USB state is kept in its own preference file rather than the
		// default one.
		SharedPreferences blockUsbPref = getSharedPreferences("BLOCK_USB_MODE", 0);
		
		boolean is_sim_watch = pref.getBoolean("SIM_WATCH",false);
		boolean is_usb = blockUsbPref.getBoolean("SET_USB", false);
		boolean is_camera = pref.getBoolean("SET_CAMERA",false);
		// Defaults to true, so with nothing stored Bluetooth shows as disabled.
		boolean is_bluetooth = pref.getBoolean("is_bluetooth_restricted",true);
		boolean is_wifi_blocked = pref.getBoolean("is_wifi_restricted",false);
		boolean is_wifi_restricted = pref.getBoolean("is_wifi_restriction_ssid",false);
		boolean is_lock_on_wifi = pref.getBoolean("SET_LOCK_ON_WIFI",false);
		boolean is_sound_on_wifi = pref.getBoolean("SET_ALARM_ON_WIFI",false);
		

		String Wifi_Restricted_ssid_list = pref.getString("wifi_restriction_ssid","");
		String LnS_list	= pref.getString("wifi_lock_scream_ssid","");
		
		
		TextView simwatchStatus = (TextView)findViewById(R.id.simwatchStatus);
		TextView camerahStatus = (TextView)findViewById(R.id.camerahStatus);
		TextView usbStatus = (TextView)findViewById(R.id.usbStatus);
		TextView bluetoothStatus = (TextView)findViewById(R.id.bluetoothStatus);
		TextView wifiblockingStatus = (TextView)findViewById(R.id.wifiblockingStatus);
		TextView wifiRestrictionStatus = (TextView)findViewById(R.id.wifiRestrictionStatus);
		TextView LnS_Status = (TextView)findViewById(R.id.LnS_Status);
	
		ListView wifirestrictionList = (ListView)findViewById(R.id.wifiNamelist);
		ListView LnSName_list = (ListView)findViewById(R.id.LnS_list);
		
		String enabled = getString(R.string.enabled);
		String disabled = getString(R.string.disabled);
		
		
		// Enabled shows the plain string; disabled is wrapped in a red font tag through
		// Html.fromHtml.
		if(is_sim_watch){
			simwatchStatus.setText(enabled);
		}
		else{
			simwatchStatus.setText(Html.fromHtml("<font color=\"#FF3333\">" + getString(R.string.disabled)+"</font>"));
		}
		
		if(is_camera){
			camerahStatus.setText(enabled);
		}
		else{
			camerahStatus.setText(disabled);
			camerahStatus.setText(Html.fromHtml("<font color=\"#FF3333\">" + getString(R.string.disabled)+"</font>"));
		}
	
		// Bluetooth and WiFi blocking read inverted: a stored true means the feature is
		// restricted, so it shows as disabled.
		if(is_bluetooth){
			bluetoothStatus.setText(Html.fromHtml("<font color=\"#FF3333\">" + getString(R.string.disabled)+"</font>"));
		}
		else{
			bluetoothStatus.setText(enabled);
		}
		
		if(is_usb){
			usbStatus.setText(enabled);
		}
		else{
			usbStatus.setText(Html.fromHtml("<font color=\"#FF3333\">" + getString(R.string.disabled)+"</font>"));
		}
		
		if(is_wifi_blocked){
			wifiblockingStatus.setText(Html.fromHtml("<font color=\"#FF3333\">" + getString(R.string.disabled)+"</font>"));
		}
		else{
			wifiblockingStatus.setText(enabled);
		}
		
		if(is_wifi_restricted){
			wifiRestrictionStatus.setText(enabled);
		}
		else{
			wifiRestrictionStatus.setText(Html.fromHtml("<font color=\"#FF3333\">" + getString(R.string.disabled)+"</font>"));
		}
		
		// The four lock and sound combinations cover every case: both gives "both", only one gives
		// its own label, and neither gives the red disabled label.
		if(is_lock_on_wifi && is_sound_on_wifi){
			LnS_Status.setText(R.string.both);
		}
		else if(!is_lock_on_wifi && is_sound_on_wifi){
			LnS_Status.setText(R.string.sound);
		}
		else if(is_lock_on_wifi && !is_sound_on_wifi){
			LnS_Status.setText(R.string.lock);
		}
		else if(!is_lock_on_wifi && !is_sound_on_wifi){
			LnS_Status.setText(Html.fromHtml("<font color=\"#FF3333\">" + getString(R.string.disabled)+"</font>"));
		}
		
		
		// SSIDs are separated by '{', so "Home{Office" lists two rows; an empty string leaves the
		// list without an adapter.
		if(!Wifi_Restricted_ssid_list.isEmpty()){
			String[] ss= new String[Wifi_Restricted_ssid_list.split("\\{").length];
			
			String[] SSID = Wifi_Restricted_ssid_list.split("\\{");
			
			MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(this, SSID);
			wifirestrictionList.setAdapter(adapter);
			
		}
		if(!LnS_list.isEmpty()){
			
			String[] ss= new String[LnS_list.split("\\{").length];
			
			String[] LnS_SSID = LnS_list.split("\\{");
			
			MySimpleArrayAdapter adapter1 = new MySimpleArrayAdapter(this, LnS_SSID);
			LnSName_list.setAdapter(adapter1);
		}
		
		
	}
	
	/**
	 * Adapter that shows one SSID string per row in the wifilistitem layout.
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		  private final String[] values;

		  public MySimpleArrayAdapter(Context context, String[] values) {
		    super(context, R.layout.wifilistitem, values);
		    this.context = context;
		    this.values = values;
		  }

		  /**
		   * Inflates a new row on each call without reusing convertView, and sets its text to the
		   * string at position.
		   */
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View rowView = inflater.inflate(R.layout.wifilistitem, parent, false);
		    TextView textView = (TextView) rowView.findViewById(R.id.wifilisttext);
		    textView.setText(values[position]);

		    return rowView;
		  }
	}


}
