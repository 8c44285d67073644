/*
 * Provides the settings screen for scheduled scans, scheduled updates, real-time scanning, a Wi-Fi
 * check option and the scan file type, and turns the stored choices into repeating alarms.
 * onCreate loads the preference layout, fills each summary from stored values through onMyCreate,
 * then registers listeners. Each listener first writes the new value to the default
 * SharedPreferences. It then refreshes summaries and enabled states, re-arms the matching alarm
 * through myClick or clickUpdate, and sets the is_setting_change flag. Time preferences open a
 * TimePickerDialog through showDialog, and its callback stores the hour and minute as ints and
 * reschedules.
 */
package com.syviNia.antivirus;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.TimePicker;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.common.commonGlobalVariables;
import com.syviNia.communication.Events;
import com.syviNia.help.MainHelp;

import java.util.Calendar;
import java.util.Date;

public class Scan_Schedule_Pref_Activity extends PreferenceActivity {

	/**
	 * Default SharedPreferences used by every listener and helper. It is assigned in onCreate
	 * before onMyCreate reads it, and myClick and clickUpdate reassign it from the context they
	 * are given.
	 */
	private SharedPreferences preferences;
	static final String TAG = "Scan_Schedule_Pref_Activity";
	/**
	 * Set to this activity in onCreate and passed by the listeners to myClick, clickUpdate and the
	 * time picker.
	 */
	Context thisContext;

	// Schedule
	public static final String KEY_SCAN_MODE = "scan_mode";

	/**
	 * KEY_SCAN_TIME holds the scan hour and KEY_SCAN_MINUTES the minute, both as ints written by
	 * the time picker callback; KEY_SCAN_MODE and KEY_SCAN_DAY hold numeric strings.
	 */
	public static final String KEY_SCAN_MINUTES = "scan_minutes";

	public static final String KEY_SCAN_TIME = "scan_time";
	public static final String KEY_STARTUP_SCAN = "startup_scan";
	public static final String KEY_REAL_TIME_SCAN = "real_time_scan";
	/**
	 * Bundle keys that carry the two-digit scan hour and minute strings from the click listener to
	 * onCreateDialog.
	 */
	public static final String SCHEDULE_SCAN_MINUTE = "minute";

	public static final String SCHEDULE_SCAN_HOUR = "hour";

	public static final String KEY_SCAN_DAY = "scan_day";

	public static final String CHECK_WIFI = "check_wifi";

	public static final String KEY_SCAN_FILE_TYPE = "scan_file_type";

	public static final String KEY_SCAN_FILE_MAIN_SCREEN = "scan_file_main_screen";

	public static final String KEY_UPDATE_MODE = "update_mode";

	public static final String KEY_UPDATE_MINUTES = "update_minutes";

	/**
	 * Update hour as an int, paired with KEY_UPDATE_MINUTES in the same way the scan keys pair up.
	 */
	public static final String KEY_UPDATE_TIME = "update_time";

	public static final String KEY_UPDATE_DATE = "update_date";

	public static final String KEY_UPDATE_DAY = "update_day";

	public static final String SCHEDULE_UPDATE_MINUTE = "update_minute";
	public static final String SCHEDULE_UPDATE_HOUR = "update_hour";

	/**
	 * Mode values as the mode lists store them, shared by scan and update modes. The enable checks
	 * compare them as strings, while myClick, clickUpdate and getLongTime parse them to ints.
	 */
	static final int SCHEDULE_SCAN_WEEKLY = 1;
	static final int SCHEDULE_SCAN_DAILY = 2;
	static final int SCHEDULE_SCAN_DISABLE = 3;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int TIME_PICKER_DIALOG = 4;
 
	private static final int TIME_PICKER_DIALOG_UPDATE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The layout must be loaded before any findPreference call. preferences must be set before
		// onMyCreate, which reads the stored times from it.
		addPreferencesFromResource(R.xml.scan_schedule_preference);
		thisContext = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(thisContext);
		onMyCreate();
		WriteLogToFile.write_general_log("Schedule layout create", this);
 
		// Update onClick processing
		Preference updateTimePref = (Preference) findPreference(KEY_UPDATE_TIME); 
		updateTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Reads the stored update hour and minute and pads each to two digits, so 7
				// becomes "07". onCreateDialog parses them back as the picker's starting time.
				int timerHour = preferences.getInt(KEY_UPDATE_TIME, 0);
				int timerSeconds = preferences.getInt(KEY_UPDATE_MINUTES, 0);

				String hour;
				String s;
 
				if (timerHour > 9)
					hour = String.valueOf(timerHour);
				else
					hour = "0" + String.valueOf(timerHour);
 
				if (timerSeconds > 9)
					s = String.valueOf(timerSeconds);
				else
					s = "0" + String.valueOf(timerSeconds);

				Bundle bundle = new Bundle();
				bundle.putString(SCHEDULE_UPDATE_HOUR, hour);
				bundle.putString(SCHEDULE_UPDATE_MINUTE, s);
				// Show the dialog
				showDialog(TIME_PICKER_DIALOG_UPDATE, bundle);
				return true;
			}
		});

		// SCAN time
		Preference myPrefscanTime = (Preference) findPreference(KEY_SCAN_TIME);
		myPrefscanTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// Same padding as the update click; the values go under the scan dialog's bundle
				// keys.
				int timerHour = preferences.getInt(KEY_SCAN_TIME, 0);
				int timerSeconds = preferences.getInt(KEY_SCAN_MINUTES, 0);

				String hour;
				String s;
				// Append 0 to hour and minutes if less than 10
				if (timerHour > 9)
					hour = String.valueOf(timerHour);
				else
					hour = "0" + String.valueOf(timerHour);

				if (timerSeconds > 9)
					s = String.valueOf(timerSeconds);
				else
					s = "0" + String.valueOf(timerSeconds);

				Bundle bundle = new Bundle();
				bundle.putString(SCHEDULE_SCAN_HOUR, hour);
				bundle.putString(SCHEDULE_SCAN_MINUTE, s);
				// Show the dialog
				showDialog(TIME_PICKER_DIALOG, bundle);
				return true;
			}
		});

		// Update onclick
		final ListPreference pref_ScheduleUpdateList = (ListPreference) findPreference(KEY_UPDATE_MODE); 
		pref_ScheduleUpdateList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() { 
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value is committed before the summary and alarm code run, because the
				// ListPreference stores newValue only after this listener returns true.
				// checkEnableDisableUpdate and clickUpdate read the mode from SharedPreferences.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(KEY_UPDATE_MODE, String.valueOf(newValue));
				editor.commit();

				String[] myStr = getResources().getStringArray(R.array.prefSchedule_Scan_List);
				// List values are 1-based, so value "2" selects label index 1; the update mode
				// reuses the scan mode's label array.
				pref_ScheduleUpdateList.setSummary(myStr[Integer.parseInt(String.valueOf(newValue)) - 1]);

				checkEnableDisableUpdate();
				clickUpdate(thisContext);// Reschedule the update alarm
				// Flag that settings have changed
				SharedPreferences.Editor edit = preferences.edit();
				// Every listener sets this flag after a change it accepts.
				edit.putBoolean("is_setting_change", true);
				edit.commit();
				return true;
			}
		});

		// Scan onChange
		final ListPreference my_prefSchedule_Scan_List = (ListPreference) findPreference(KEY_SCAN_MODE);
		my_prefSchedule_Scan_List.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = preferences.edit();
				// Committed first so checkEnableDisable and myClick see the new mode rather than
				// the old one.
				editor.putString(KEY_SCAN_MODE, String.valueOf(newValue));
				editor.commit();

				String[] myStr = getResources().getStringArray(R.array.prefSchedule_Scan_List);
				my_prefSchedule_Scan_List.setSummary(myStr[Integer.parseInt(String.valueOf(newValue)) - 1]);

				// Day and time preferences are enabled or disabled first, then the scan alarm is
				// cancelled and re-armed for the new mode.
				checkEnableDisable();
				myClick(thisContext);// Reschedule the scan alarm
				// Flag that settings have changed
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("is_setting_change", true);
				edit.commit();

				return true;
			}
		});

		final ListPreference pref_ScheduleUpdateStartDay = (ListPreference) findPreference(KEY_UPDATE_DAY);
		pref_ScheduleUpdateStartDay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(KEY_UPDATE_DAY, String.valueOf(newValue));
				editor.commit();

				// The update day uses the same 1-based day labels as the scan day.
				String[] myStr = getResources().getStringArray(R.array.prefScan_Day);
				pref_ScheduleUpdateStartDay.setSummary(myStr[Integer.parseInt(String
						.valueOf(newValue)) - 1]);
				checkEnableDisableUpdate();
				clickUpdate(thisContext);  
				// Flag that settings have changed
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("is_setting_change", true);
				edit.commit();

				return true;
			}
		});

		// Scan onChange
		final ListPreference my_prefScan_Day = (ListPreference) findPreference(KEY_SCAN_DAY);
		my_prefScan_Day.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				SharedPreferences.Editor editor = preferences.edit();
				// Committed before myClick so the alarm uses the new day. No enable check runs
				// here because the day does not change which preferences apply.
				editor.putString(KEY_SCAN_DAY, String.valueOf(newValue));
				editor.commit();
				String[] myStr = getResources().getStringArray(R.array.prefScan_Day);
				my_prefScan_Day.setSummary(myStr[Integer.parseInt(String.valueOf(newValue)) - 1]);

				myClick(thisContext);
				// Flag that settings have changed
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("is_setting_change", true);
				edit.commit();

				return true;
			}
		});

		final ListPreference prefScanArea_typeOf_files = (ListPreference)
		findPreference(KEY_SCAN_FILE_TYPE);
 
		prefScanArea_typeOf_files
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The chosen file type is saved under both keys, so the nested screen and
						// its list share one value and one summary.
						PreferenceScreen prefScanArea = (PreferenceScreen) findPreference(KEY_SCAN_FILE_MAIN_SCREEN);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(KEY_SCAN_FILE_TYPE,String.valueOf(newValue));
						editor.putString(KEY_SCAN_FILE_MAIN_SCREEN, String.valueOf(newValue));
						editor.commit();

						String[] myStr = getResources().getStringArray(
								R.array.list_typeof_files);
						String[] valueStr = getResources().getStringArray(
								R.array.list_typeof_files_values);
						// Find the label matching the selected value
						String typeFile = "";
						// valueStr and myStr are parallel arrays: the label at the index whose
						// value equals newValue becomes the summary. With no match the summary
						// stays empty.
						int i = 0;
						for (String str : valueStr) {
							if (str.equals(newValue))
								typeFile = myStr[i];
							i++;
						}
						prefScanArea_typeOf_files.setSummary(typeFile);
						// The nested screen's own summary is set, then the parent screen's root
						// adapter is notified so its row redraws with the new label.
						prefScanArea.setSummary(typeFile);
						// Refresh the parent screen so the new summary shows
						PreferenceScreen scanScreen = (PreferenceScreen) findPreference("scan_screen");
						((BaseAdapter) scanScreen.getRootAdapter())
								.notifyDataSetChanged();

						// Flag that settings have changed
						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean("is_setting_change", true);
						edit.commit();

						return true;
					}
				});

		CheckBoxPreference real_time_pref = (CheckBoxPreference) findPreference(KEY_REAL_TIME_SCAN);
		real_time_pref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean value = (Boolean) newValue;
						// Writes through the preference's own editor. The monitor event is sent
						// before the commit, and notifyFirst runs only after it.
						SharedPreferences.Editor editor = preference.getEditor();

						editor.putBoolean(KEY_REAL_TIME_SCAN, value);

						Events obj = new Events(Scan_Schedule_Pref_Activity.this);
						// Picks the Events call that matches the new checkbox state.
						if (value == true)
							obj.eventAvMonitorEnabled();
						else
							obj.eventAvMonitorDisabled();
						editor.commit();
						commonGlobalVariables.notifyFirst(Scan_Schedule_Pref_Activity.this);	
						// Flag that settings have changed
						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean("is_setting_change", true);
						edit.commit();

						return true;

					}
				});
				final CheckBoxPreference check_wifi = (CheckBoxPreference) findPreference(CHECK_WIFI);
		check_wifi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean value = (Boolean) newValue;
				// Only the value is stored; no alarm is re-armed for this option.
				SharedPreferences.Editor editor = preference.getEditor();

				editor.putBoolean(CHECK_WIFI, value);
				editor.commit();

				// Flag that settings have changed
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("is_setting_change", true);
				edit.commit();
				
				
				return true;

			}
		});

 
	}

	// set The HOUR and MINUTE for Scheduled in Activity
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		// Returns null for any id other than the two time picker ids.
		Dialog dialog = null;
		switch (id) {

		case TIME_PICKER_DIALOG:

			// Create the listener
			TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// The picker's hour (0–23) and minute are stored as ints, the summary is
					// rewritten in 12-hour form, and the scan alarm is re-armed from the new
					// values.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(KEY_SCAN_TIME, hourOfDay);
					editor.putInt(KEY_SCAN_MINUTES, minute);
					editor.commit();

					String mHour;
					String mMinute;
					if (hourOfDay > 9)
						mHour = String.valueOf(hourOfDay);
					else
						mHour = "0" + String.valueOf(hourOfDay);
					if (minute > 9)
						mMinute = String.valueOf(minute);
					else
						mMinute = "0" + String.valueOf(minute);
					Preference myPrefscanTime = (Preference) findPreference(KEY_SCAN_TIME);
					setTimeSummary(hourOfDay, minute, myPrefscanTime);

					// Reschedule the scan alarm
					myClick(thisContext);
					// Flag that settings have changed
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("is_setting_change", true);
					edit.commit();

				}
			};

			// The starting time comes from the padded strings in the bundle, so "07" parses to 7;
			// the final false asks for a 12-hour picker.
			dialog = new TimePickerDialog(thisContext, listener, Integer
					.parseInt(bundle.getString(SCHEDULE_SCAN_HOUR)),
					Integer.parseInt(bundle.getString(SCHEDULE_SCAN_MINUTE)),
					false);
			break;

		case TIME_PICKER_DIALOG_UPDATE:

			// Create the listener
			TimePickerDialog.OnTimeSetListener update_listener = new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					SharedPreferences.Editor editor = preferences.edit();
					// Same steps as the scan callback, but for the update keys, ending with
					// clickUpdate.
					editor.putInt(KEY_UPDATE_TIME, hourOfDay);
					editor.putInt(KEY_UPDATE_MINUTES, minute);
					editor.commit();

					String mHour;
					String mMinute;
					if (hourOfDay > 9)

						mHour = String.valueOf(hourOfDay);

					else
						mHour = "0" + String.valueOf(hourOfDay);

					if (minute > 9)

						mMinute = String.valueOf(minute);

					else
						mMinute = "0" + String.valueOf(minute);

					Preference myPrefscanTime = (Preference) findPreference(KEY_UPDATE_TIME);
					setTimeSummary(hourOfDay, minute, myPrefscanTime);

					// Reschedule the update alarm
					clickUpdate(thisContext);
					// Flag that settings have changed
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("is_setting_change", true);
					edit.commit();

				}
			};

			// Starts from the update hour and minute that the update click listener placed in the
			// bundle.
			dialog = new TimePickerDialog(thisContext, update_listener,
					Integer.parseInt(bundle.getString(SCHEDULE_UPDATE_HOUR)),
					Integer.parseInt(bundle.getString(SCHEDULE_UPDATE_MINUTE)),
					false);
			break;

		}

		return dialog;
	}

	/**
	 * Formats a 24-hour time as a 12-hour summary with am or pm, padding only the minute. Each
	 * hour falls into exactly one branch: 13 with minute 5 gives "1:05 pm", 0 gives "12:05 am", 12
	 * gives "12:05 pm", and 9 gives "9:05 am".
	 */
	public void setTimeSummary(int hour, int minute,

	Preference timePreference) {
		String mHour = null, mMinute = null;

		if (minute == 0)
			mMinute = "00";
		else if (minute >= 10)
			mMinute = String.valueOf(minute);
		else if (minute < 10)
			mMinute = "0" + String.valueOf(minute);
		
		// set summary in pm or am
		if (hour > 12) {
			mHour = String.valueOf(hour - 12);

			timePreference.setSummary(

			String.valueOf(mHour) + ":" + mMinute + " pm");

		}
		
		// set summary in 12 am
		if (hour == 0) {

			timePreference.setSummary("12:" + mMinute + " am");

		}

		//set summary in 12 pm
		if (hour == 12) {

			timePreference.setSummary("12:" + mMinute + " pm");

		}

		//set summary in am
		if (hour < 12 && hour != 0) {

			timePreference.setSummary(String.valueOf(hour) + ":" + mMinute

			+ " am");

		}

	}

	// set scan start time
	public void myClick(Context context) {
		// Reads the scan mode (default "1"), day, hour and minute, computes the first trigger
		// time, then cancels any pending scan alarm before setting a new one.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		WriteLogToFile.write_general_log("my click called", context);
		int type = Integer.parseInt(preferences.getString(KEY_SCAN_MODE, "1"));
		int day = Integer.parseInt(preferences.getString(KEY_SCAN_DAY, "0"));
		int hour = preferences.getInt(KEY_SCAN_TIME, 0);
		int min = preferences.getInt(KEY_SCAN_MINUTES, 0);

		long time = getLongTime(type, day, hour, min);

		Intent intent = new Intent(context, Schedule_Scan_BroadCast.class);
		intent.setAction("myAction");
		// Action "myAction" keeps this intent apart from the "update" intent of clickUpdate. With
		// the same request code and FLAG_UPDATE_CURRENT, the same PendingIntent comes back each
		// time, so cancel removes the earlier scan alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);

		// Only the weekly and daily modes re-arm. The disabled mode, or any other value, leaves
		// the alarm cancelled.
		switch (type) {
		case SCHEDULE_SCAN_WEEKLY:
			// Weekly repeats every seven days from the computed start, so a Monday 08:30 start
			// fires each following Monday at 08:30.
			am.setRepeating(AlarmManager.RTC_WAKEUP, time,
					AlarmManager.INTERVAL_DAY * 7, sender);
			break;

		case SCHEDULE_SCAN_DAILY:
			am.setRepeating(AlarmManager.RTC_WAKEUP, time,
					AlarmManager.INTERVAL_DAY, sender);
			break;

		}
	}
	
	//set update start time
	public void clickUpdate(Context context) {
		// Same steps as myClick for the update schedule, except that the day defaults to "1".
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		WriteLogToFile.write_general_log("Update click", context);

		int type = Integer.parseInt(preferences.getString(Scan_Schedule_Pref_Activity.KEY_UPDATE_MODE,"1"));
		int day = Integer.parseInt(preferences.getString(Scan_Schedule_Pref_Activity.KEY_UPDATE_DAY,"1"));
		int hour = preferences.getInt(Scan_Schedule_Pref_Activity.KEY_UPDATE_TIME, 0);
		int min = preferences.getInt(Scan_Schedule_Pref_Activity.KEY_UPDATE_MINUTES, 0);

		long time = getLongTime(type, day, hour, min);

		Intent intent = new Intent(context, Schedule_Scan_BroadCast.class);
		intent.setAction("update");
		// Action "update" gives this alarm its own PendingIntent, so rescheduling updates does not
		// cancel the scan alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		am.cancel(sender);

		switch (type) {

		case SCHEDULE_SCAN_WEEKLY:

			am.setRepeating(AlarmManager.RTC_WAKEUP, time,
					AlarmManager.INTERVAL_DAY * 7, sender);
 
			break;

		case SCHEDULE_SCAN_DAILY:
			am.setRepeating(AlarmManager.RTC_WAKEUP, time,
					AlarmManager.INTERVAL_DAY, sender);
			break;

		}
	}

	// compute the next trigger time, moving it forward if already past
	public long getLongTime(int type, int day, int hour, int min) {
		// Starts from the current moment, so any field not set below, such as the year or
		// milliseconds, keeps its current value.
		Calendar cal = Calendar.getInstance();
		long time = 0;

		if (type == SCHEDULE_SCAN_WEEKLY) {
			// day is used as a Calendar DAY_OF_WEEK value, which runs from SUNDAY = 1 to SATURDAY
			// = 7, within the current week.
			cal.set(Calendar.DAY_OF_WEEK, day);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);

			cal.set(Calendar.SECOND, 0);
			// If that moment in this week has already passed, the trigger moves one week ahead.
			if (cal.getTimeInMillis() < new Date().getTime())
				cal.add(Calendar.WEEK_OF_YEAR, 1);
			time = cal.getTimeInMillis();

		} else if (type == SCHEDULE_SCAN_DAILY) {

			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, min);

			cal.set(Calendar.SECOND, 0);
			// Trace: at 10:00 with hour 8 and min 30, today's 08:30 has passed, so one day is
			// added and the trigger is tomorrow at 08:30. With hour 11 it stays today at 11:00.
			if (cal.getTimeInMillis() < new Date().getTime())
				cal.add(Calendar.DAY_OF_WEEK, 1);
			time = cal.getTimeInMillis();

		}
		// Any other type, such as the disabled value 3, returns 0.
		return time;
	}
	
	// Enable Disable Preferences(Schedule Scan)
	public void checkEnableDisable() {

		WriteLogToFile.write_general_log("Schedule Scan ena/dis check", this);

		 
		final ListPreference my_prefScan_Day = (ListPreference) findPreference(KEY_SCAN_DAY);
		// Mode "3" disables both the time and the day. Any other value, including the "none"
		// default when no mode is stored, enables both.
		Preference my_prefScanTime = (Preference) findPreference(KEY_SCAN_TIME);

		// if Schedule scan is disabled we also disable Scan Day and Scan Time
		if (preferences.getString(KEY_SCAN_MODE, "none").equals(
				String.valueOf(SCHEDULE_SCAN_DISABLE))) {
			my_prefScanTime.setEnabled(false);
			my_prefScan_Day.setEnabled(false);
		} else {
			my_prefScanTime.setEnabled(true);
			my_prefScan_Day.setEnabled(true);
		}
		if (preferences.getString(KEY_SCAN_MODE, "none").equals(
				String.valueOf(SCHEDULE_SCAN_DAILY))) {

			// Daily mode needs no day, so the day list is turned off again after the branch above
			// enabled it.
			my_prefScan_Day.setEnabled(false);

		}

	}

	// Enable Disable Preferences(Schedule Update)
	public void checkEnableDisableUpdate() {

		WriteLogToFile.write_general_log("Schedule Update ena/dis check", this);

		ListPreference prefScheduleUpdateStartDay = (ListPreference) findPreference(KEY_UPDATE_DAY);
 
		Preference prefScheduleStartTime = (Preference) findPreference(KEY_UPDATE_TIME);
		// Mode "3" turns off the Wi-Fi option, the day and the time. Otherwise all three are
		// turned on before the daily check below.
		Preference prefScheduleCheckWI_FI = (Preference) findPreference(CHECK_WIFI);

		// if Schedule update is disabled we also disable Wi-Fi check, Update Day
		// and Update Time
		if (preferences.getString(KEY_UPDATE_MODE, "none").equals(String.valueOf(SCHEDULE_SCAN_DISABLE))) {
			prefScheduleCheckWI_FI.setEnabled(false);
			// disable date
			prefScheduleUpdateStartDay.setEnabled(false);
			prefScheduleStartTime.setEnabled(false);
		} else {

			prefScheduleCheckWI_FI.setEnabled(true);
			prefScheduleUpdateStartDay.setEnabled(true);
			prefScheduleStartTime.setEnabled(true);
		}

		// Daily update mode turns off only the day; the Wi-Fi option and the time stay on.
		if (preferences.getString(KEY_UPDATE_MODE, "none").equals(String.valueOf(SCHEDULE_SCAN_DAILY))) {
			prefScheduleUpdateStartDay.setEnabled(false);
			prefScheduleCheckWI_FI.setEnabled(true);
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_help, menu);
		return true;
	}

	/**
	 * Returns true for every item. Only the help item starts an activity, and it passes the help
	 * text's raw resource id.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.icontext:

			Intent helpIntent = new Intent(this, MainHelp.class);
			helpIntent.putExtra("raw_id", R.raw.antivirus_help);
			startActivity(helpIntent);

			break;
		}
		return true;
	}

	public void onMyCreate() {
		final ListPreference my_prefSchedule_Scan_List = (ListPreference) findPreference(KEY_SCAN_MODE);
		// getEntry gives the label for the currently stored value, so each list summary shows the
		// saved choice when the screen opens.
		String myStr = (String) my_prefSchedule_Scan_List.getEntry();
		my_prefSchedule_Scan_List.setSummary(myStr);

		final ListPreference prefSchedule_update_list = (ListPreference) findPreference(KEY_UPDATE_MODE);
		String updateStr = (String) prefSchedule_update_list.getEntry();
		prefSchedule_update_list.setSummary(updateStr);

		final ListPreference my_prefScan_Day = (ListPreference) findPreference(KEY_SCAN_DAY);
		String myDate = (String) my_prefScan_Day.getEntry();
		my_prefScan_Day.setSummary(myDate);

		final ListPreference pref_updateStartDay = (ListPreference) findPreference(KEY_UPDATE_DAY);
		String update_StartDate = (String) pref_updateStartDay.getEntry();
		pref_updateStartDay.setSummary(update_StartDate);

		// set time in activity
		int myHour = preferences.getInt(KEY_SCAN_TIME, 0);
		int myMinutes = preferences.getInt(KEY_SCAN_MINUTES, 0);
		String mHour;
		String mMinute;
		if (myHour > 9)

			mHour = String.valueOf(myHour);

		else
			mHour = "0" + String.valueOf(myHour);

		if (myMinutes > 9)

			mMinute = String.valueOf(myMinutes);

		else
			mMinute = "0" + String.valueOf(myMinutes);
		Preference myPrefscanTime = (Preference) findPreference(KEY_SCAN_TIME);

		// Fills both time summaries through setTimeSummary, so a stored 14 and 0 give "2:00 pm".
		setTimeSummary(myHour, myMinutes, myPrefscanTime); 

		Preference pref_updateTime = (Preference) findPreference(KEY_UPDATE_TIME);
		int updateHour = preferences.getInt(KEY_UPDATE_TIME, 0);
		int updateMinutes = preferences.getInt(KEY_UPDATE_MINUTES, 0);

		String updateMHour;
		String updateMMinute;

		if (updateHour > 9)
			updateMHour = String.valueOf(updateHour);

		else
			updateMHour = "0" + String.valueOf(updateHour);

		if (updateMinutes > 9)
			updateMMinute = String.valueOf(updateMinutes);

		else
			updateMMinute = "0" + String.valueOf(updateMinutes);
		setTimeSummary(updateHour, updateMinutes, pref_updateTime);
 
		ListPreference my_list_typeof_files = (ListPreference) findPreference(KEY_SCAN_FILE_TYPE);
		String myTypeOfFiles = (String) my_list_typeof_files.getEntry();
		my_list_typeof_files.setSummary(myTypeOfFiles);
		PreferenceScreen my_prefScanArea = (PreferenceScreen) findPreference(KEY_SCAN_FILE_MAIN_SCREEN);
		// The nested scan-area screen shows the same file type label as its list.
		my_prefScanArea.setSummary(myTypeOfFiles);
		// Enabled states are applied last, from the stored modes, to match what the mode listeners
		// do on change.
		checkEnableDisable();
		checkEnableDisableUpdate();
		
	} 
}
