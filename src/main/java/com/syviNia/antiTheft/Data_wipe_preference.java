package com.syviNia.antiTheft;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.help.MainHelp;

/**
 * This class is the implementation of Data Wipe preference tab.
 * This class is used to set Data Wipe configuration
 */

public class Data_wipe_preference extends PreferenceActivity {

	public static final String KEY_ENABLE_DATA_WIPE = "antiTheft_data_wipe";
	public static final String KEY_PERSONAL_DATA = "antiTheft_personal_data";

	private static final int DIALOG_NO_DATA_TO_WIPE = 0;
	
	private CheckBoxPreference enableDataWipe;
	private Preference folders;
	private Preference personalData;
	
	/**
	 * Method called when back button pressed from device.
	 */
	@Override
	public void onBackPressed() {
		
		final SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
		Database db=new Database(Data_wipe_preference.this);
		db.open();
		Cursor cur=db.getFolderTableCursor();
		
		int count=cur.getCount();
		
		cur.close();
		db.close();
		
		if (pref.getBoolean(KEY_ENABLE_DATA_WIPE, false)) {
			if (!pref.getBoolean(KEY_PERSONAL_DATA, false)) {
				if(count==0){
					showDialog(DIALOG_NO_DATA_TO_WIPE);
				}else{
					finish();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
		
	}
	
	/**
	 * Called when the activity is first created. To display the screen on which list of folders which user want to delete displayed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.anti_theft_wipe_data_preference);

		// get all the preference from anti_theft_wipe_data_preference.xml file
		folders = (Preference) findPreference("inner_pref");
		enableDataWipe = (CheckBoxPreference) findPreference(KEY_ENABLE_DATA_WIPE);
		personalData=(Preference) findPreference(KEY_PERSONAL_DATA);
		/*The folders button is clicked the activity to select individual folders is opened*/
		folders.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(Data_wipe_preference.this,
								WipeFolders.class);
						startActivity(intent);
						return false;
					}
				});
		/*The enabledatawipe checkbox state is checked*/
		enableDataWipe.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					public boolean onPreferenceChange(Preference preference,Object newValue) {

						if (Boolean.parseBoolean((newValue.toString()))) {
							/*If enabledatawipe checkbox is checked then listview of individual folders becomes enabled*/
							personalData.setEnabled(true);
							folders.setEnabled(true);
						} else {
							/*If enabledatawipe checkbox is unchecked then listview of individual folders becomes disabled*/
							personalData.setEnabled(false);
							folders.setEnabled(false);
						}
						return true;
					}
				});

}

	/**
	 * To display the dialog box which informing the user that there is no any information is selected for deletion.
	 */
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		/*Displaying the dialog which says the no any information is selected for deletion*/
		case DIALOG_NO_DATA_TO_WIPE:
			builder.setTitle(R.string.no_information_has_been_selected_for_deletion);
			builder.setMessage(R.string.to_enable_data_wipe_select_information_to_be_deleted);
			builder.setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dismissDialog(DIALOG_NO_DATA_TO_WIPE);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					enableDataWipe.setChecked(false);
					Data_wipe_preference.this.finish();
				}
			});
			dialog = builder.create();
			break;
		default:
			break;
		}
		
		return dialog;
	}
	
	/**
	 * To create the menu on click of menu button from device when this activity is displayed
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_help, menu);
		return true;
	}
	
	/**
	 * To perform the functionality of menu item on click of it
	 */
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean isFuncCompleted = false;
		switch (item.getItemId())
		{
			/*Help menu is clicked activity to open help html file is called*/
		    case R.id.icontext:
		    	Intent i = new Intent(this,MainHelp.class);
	        	i.putExtra("raw_id",R.raw.data_wipe_help );
	        	startActivity(i);
		    	isFuncCompleted = true;		    	
		        break;
		    default:
		    	isFuncCompleted = super.onOptionsItemSelected(item);
		    	break;
		}
        
        return isFuncCompleted;
	}
	
	/**
	 * This method is used to refresh preference screen on resume of activity.
	 */
	
	@Override
	protected void onResume() {
		super.onResume();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		personalData=(Preference) findPreference(KEY_PERSONAL_DATA);
		if(preferences.getBoolean(KEY_ENABLE_DATA_WIPE, false)){
			/*If enabledatawipe checkbox is checked then listview of individual folders becomes enabled*/
			personalData.setEnabled(true);
			folders.setEnabled(true);
		}else{
			/*If enabledatawipe checkbox is unchecked then listview of individual folders becomes disabled*/
			personalData.setEnabled(false);
			folders.setEnabled(false);
		}
	}
	
}
