/*
 * Shows the website categories stored in the local database as a checkbox list, where a row is
 * checked when its category_status is 1. The user can flip one category, flip all of them, restore
 * defaults, or fetch a fresh category list in the background. Every change is followed by a
 * requery of the one shared cursor, so the list redraws from the database. Row clicks and the
 * select menu item also set the is_setting_change preference. The static isClickable flag keeps a
 * second category update from starting until the update finishes, its error dialog is cancelled,
 * or the activity resumes.
 */
package com.syviNia.parental;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;
import com.syviNia.help.MainHelp;
import com.syviNia.login.InitializingThread;

public class WebsiteTypeList extends ListActivity 
{
	private Database db;
	private Cursor cur;
	/**
	 * Column positions are looked up once in onCreate. The view binder and the select-all loop
	 * compare against them to tell which column is being handled.
	 */
	private int categoryNameIndex;
	private int categoryStatusIndex;
	private int categoryIdIndex;
	private SharedPreferences pref;
	private static final String WEBSITE_PREFERENCE = "websitePrefrence";
	private SharedPreferences.Editor prefEditor;
	/**
	 * Static, so it is shared by every instance of this activity. It is false from the start of
	 * onUpdateCategoryClick until the update handler, the error dialog's cancel listener or
	 * onResume sets it back.
	 */
	public static boolean isClickable=true;
	/**
	 * Kept in a field so the progress dialog's cancel listener in handler can reach the task that
	 * is running.
	 */
	UpdateCategoryThread updateCategoryThread;
	
	private void setIsClickable(boolean state) {
		isClickable = state;
	}
	
	/**
	 * Maps a stored English category name to its localized string resource, ignoring case. For
	 * example, "sports" returns the R.string.sports text. Any name that matches none of the tests
	 * comes back unchanged, so "Unknown" returns "Unknown". Every test runs with no else, but the
	 * labels are all different, so at most one assignment happens. category must not be null,
	 * because equalsIgnoreCase is called on it.
	 */
	public static String setcategorylanguage(String category, Context context){
		String translate_category=category;
		if(category.equalsIgnoreCase("Uncategorized"))
			translate_category=context.getResources().getString(R.string.uncategorized);
		if(category.equalsIgnoreCase("Advertisements & Pop-Ups"))
			translate_category=context.getResources().getString(R.string.advertisements_pop_ups);
		if(category.equalsIgnoreCase("Alcohol & Tobacco"))
			translate_category=context.getResources().getString(R.string.alcohol_tobacco);
		if(category.equalsIgnoreCase("Anonymizers"))
			translate_category=context.getResources().getString(R.string.anonymizers);
		if(category.equalsIgnoreCase("Arts"))
			translate_category=context.getResources().getString(R.string.arts);
		if(category.equalsIgnoreCase("Business"))
			translate_category=context.getResources().getString(R.string.business);
		if(category.equalsIgnoreCase("Transportation"))
			translate_category=context.getResources().getString(R.string.transportation);
		if(category.equalsIgnoreCase("Chat"))
			translate_category=context.getResources().getString(R.string.chat);
		if(category.equalsIgnoreCase("Forums & Newsgroups"))
			translate_category=context.getResources().getString(R.string.forums_newsgroups);
		if(category.equalsIgnoreCase("Compromised"))
			translate_category=context.getResources().getString(R.string.compromised);
		if(category.equalsIgnoreCase("Computers & Technology"))
			translate_category=context.getResources().getString(R.string.computers_technology);
		if(category.equalsIgnoreCase("Criminal Activity"))
			translate_category=context.getResources().getString(R.string.criminal_activity);
		if(category.equalsIgnoreCase("Dating & Personals"))
			translate_category=context.getResources().getString(R.string.dating_personals);
		if(category.equalsIgnoreCase("Download Sites"))
			translate_category=context.getResources().getString(R.string.download_sites);
		if(category.equalsIgnoreCase("Education"))
			translate_category=context.getResources().getString(R.string.education);
		if(category.equalsIgnoreCase("Finance"))
			translate_category=context.getResources().getString(R.string.finance);
		if(category.equalsIgnoreCase("Entertainment"))
			translate_category=context.getResources().getString(R.string.entertainment);
		if(category.equalsIgnoreCase("Games"))
			translate_category=context.getResources().getString(R.string.games);
		if(category.equalsIgnoreCase("Gambling"))
			translate_category=context.getResources().getString(R.string.gambling);
		if(category.equalsIgnoreCase("Hate & Intolerance"))
			translate_category=context.getResources().getString(R.string.hate_intolerance);
		if(category.equalsIgnoreCase("Government"))
			translate_category=context.getResources().getString(R.string.government);
		if(category.equalsIgnoreCase("Illegal Drug"))
			translate_category=context.getResources().getString(R.string.illegal_drug);
		if(category.equalsIgnoreCase("Health & Medicine"))
			translate_category=context.getResources().getString(R.string.health_medicine);
		if(category.equalsIgnoreCase("Job Search"))
			translate_category=context.getResources().getString(R.string.job_search);
		if(category.equalsIgnoreCase("News"))
			translate_category=context.getResources().getString(R.string.news);
		if(category.equalsIgnoreCase("Streaming Media & Downloads"))
			translate_category=context.getResources().getString(R.string.streaming_media_downloads);
		if(category.equalsIgnoreCase("Nudity"))
			translate_category=context.getResources().getString(R.string.nudity);
		if(category.equalsIgnoreCase("Non-profits & NGOs"))
			translate_category=context.getResources().getString(R.string.non_profits_nGOs);
		if(category.equalsIgnoreCase("Phishing & Fraud"))
			translate_category=context.getResources().getString(R.string.phishing_fraud);
		if(category.equalsIgnoreCase("Personal Sites"))
			translate_category=context.getResources().getString(R.string.personal_sites);
		if(category.equalsIgnoreCase("Real Estate"))
			translate_category=context.getResources().getString(R.string.real_estate);
		if(category.equalsIgnoreCase("Religion"))
			translate_category=context.getResources().getString(R.string.religion);
		if(category.equalsIgnoreCase("Politics"))
			translate_category=context.getResources().getString(R.string.politics);
		if(category.equalsIgnoreCase("Pornography/Sexually Explicit"))
			translate_category=context.getResources().getString(R.string.pornography_sexually_explicit);
		if(category.equalsIgnoreCase("Shopping"))
			translate_category=context.getResources().getString(R.string.shopping);
		if(category.equalsIgnoreCase("Social Networking"))
			translate_category=context.getResources().getString(R.string.social_networking);
		if(category.equalsIgnoreCase("Restaurants & Dining"))
			translate_category=context.getResources().getString(R.string.restaurants_dining);
		if(category.equalsIgnoreCase("Search Engines & Portals"))
			translate_category=context.getResources().getString(R.string.search_Engines_portals);
		if(category.equalsIgnoreCase("Malware"))
			translate_category=context.getResources().getString(R.string.malware);
		if(category.equalsIgnoreCase("Spam Sites"))
			translate_category=context.getResources().getString(R.string.spam_sites);
		if(category.equalsIgnoreCase("Sports"))
			translate_category=context.getResources().getString(R.string.sports);
		if(category.equalsIgnoreCase("Violence"))
			translate_category=context.getResources().getString(R.string.violence);
		if(category.equalsIgnoreCase("Weapons"))
			translate_category=context.getResources().getString(R.string.weapons);
		if(category.equalsIgnoreCase("Translators"))
			translate_category=context.getResources().getString(R.string.translators);
		if(category.equalsIgnoreCase("Travel"))
			translate_category=context.getResources().getString(R.string.travel);
		if(category.equalsIgnoreCase("Leisure & Recreation"))
			translate_category=context.getResources().getString(R.string.leisure_recreation);
		if(category.equalsIgnoreCase("General"))
			translate_category=context.getResources().getString(R.string.general);
		if(category.equalsIgnoreCase("Web-based Email"))
			translate_category=context.getResources().getString(R.string.web_based_mail);
		if(category.equalsIgnoreCase("Fashion & Beauty"))
			translate_category=context.getResources().getString(R.string.fashion_beauty);
		if(category.equalsIgnoreCase("Cults"))
			translate_category=context.getResources().getString(R.string.cults);
		if(category.equalsIgnoreCase("Botnets"))
			translate_category=context.getResources().getString(R.string.botnets);
		if(category.equalsIgnoreCase("Image Sharing"))
			translate_category=context.getResources().getString(R.string.image_sharing);
		if(category.equalsIgnoreCase("Information Security"))
			translate_category=context.getResources().getString(R.string.information_security);
		if(category.equalsIgnoreCase("Instant Messaging"))
			translate_category=context.getResources().getString(R.string.instant_messaging);
		if(category.equalsIgnoreCase("Network Errors"))
			translate_category=context.getResources().getString(R.string.network_errors);
		if(category.equalsIgnoreCase("Greeting cards"))
			translate_category=context.getResources().getString(R.string.greeting_cards);
		if(category.equalsIgnoreCase("Hacking"))
			translate_category=context.getResources().getString(R.string.hacking);
		if(category.equalsIgnoreCase("Illegal Software"))
			translate_category=context.getResources().getString(R.string.illegal_software);
		if(category.equalsIgnoreCase("Sex Education"))
			translate_category=context.getResources().getString(R.string.sex_education);
		if(category.equalsIgnoreCase("Tasteless"))
			translate_category=context.getResources().getString(R.string.tasteless);
		if(category.equalsIgnoreCase("Child Abuse Images"))
			translate_category=context.getResources().getString(R.string.child_abuse_images);
		if(category.equalsIgnoreCase("Parked Domains"))
			translate_category=context.getResources().getString(R.string.parked_domains);
		if(category.equalsIgnoreCase("Peer-to-Peer"))
			translate_category=context.getResources().getString(R.string.peer_to_peer);
		if(category.equalsIgnoreCase("Private IP Addresses"))
			translate_category=context.getResources().getString(R.string.private_iP_addresses);
		if(category.equalsIgnoreCase("School Cheating"))
			translate_category=context.getResources().getString(R.string.school_cheating);

		// Either the localized label or the input text, untouched.
		return translate_category;		
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WriteLogToFile.write_general_log("WebsiteTypeList- create",this);
		super.onCreate(savedInstanceState);
		// The layout is a shared picker layout, so the title, the messages and the three buttons
		// are filled in or made visible here for the categories screen.
		setContentView(R.layout.picker_list_layout);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		//Set the title of the page
		((TextView)findViewById(R.id.tvPickerHead)).setText(R.string.website_categories);
		Button btnExclusion = (Button)findViewById(R.id.btnExclusion);
		btnExclusion.setVisibility(View.VISIBLE);
		Button btnUpdateList = (Button)findViewById(R.id.btnUpdateCategory);
		btnUpdateList.setVisibility(View.VISIBLE);
		Button btnInclusion=(Button)findViewById(R.id.btnInclusionCategory);
		btnInclusion.setVisibility(View.VISIBLE);
		//Add the message
		TextView tvHead = (TextView)findViewById(R.id.tvHead);
		tvHead.setText(getString(R.string.you_can_block_view_of_websites));
		TextView tvSubhead = (TextView)findViewById(R.id.tvSubHead);
		tvSubhead.setText(getString(R.string.block_website_in_following_categories));
		//Show the exclusion, inclusion and update list buttons
		LinearLayout llIdentificationButton = (LinearLayout)findViewById(R.id.llIdentificationButton);
		llIdentificationButton.setVisibility(View.VISIBLE);	
		
		// Opened here and closed in onDestroy. The cursor, the row click listener and the
		// select-all action all use it in between.
		db = new Database(this);
		db.open();
		
		//Make the list of categories
		cur = db.getCategoryTableCursor();
		// The activity manages the cursor through its lifecycle. The code still calls requery by
		// hand after each change so the checkboxes show the new status at once.
		startManagingCursor(cur);
		
		//For adapter
		categoryNameIndex = cur.getColumnIndex("category_name");
		categoryStatusIndex = cur.getColumnIndex("category_status");
		categoryIdIndex= cur.getColumnIndex("category_id");
		
		// Binds category_name to tvRow and category_status to cbRow. The binder below replaces the
		// default binding for both columns.
		SimpleCursorAdapter adap = new SimpleCursorAdapter(this, 
				R.layout.multi_choice_row, cur, new String[]{"category_name","category_status"}, new int[]{R.id.tvRow,R.id.cbRow});
		
		adap.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				
				// The name column shows the translated label rather than the stored text.
				if (categoryNameIndex==columnIndex) {
						
						TextView tvWebType = (TextView) view;
						String category_name=cursor.getString(columnIndex); 
						String translated_category=setcategorylanguage(category_name,WebsiteTypeList.this);
					 	tvWebType.setText(translated_category);
						
				} else if (categoryStatusIndex==columnIndex) {
					
					// The status column makes the checkbox visible and tags it with the row's
					// category_id, so the click listener can find which row to update. Only a
					// status of exactly 1 checks the box. Any other value, such as 0, leaves it
					// unchecked.
					CheckBox cbWebType=(CheckBox) view;
					cbWebType.setVisibility(View.VISIBLE);
					view.setTag(cursor.getInt(categoryIdIndex));
					
					if (cursor.getInt(columnIndex)==1) {
						
						cbWebType.setChecked(true);
						
					} else {
						
						cbWebType.setChecked(false);
					}
				} else {
					
					// Returning false hands any other column back to the adapter's default
					// binding.
					return false;
				}
				
				return true;
				
			}
		});
				
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//Close all the browsers
				ActivityManager manager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		        manager.restartPackage("com.android.browser");
		       
				// Reads the id and the current state from the row's checkbox before anything
				// changes. The database then gets the opposite value: a checked row (status 1) is
				// written as false. The checkbox is never flipped directly; it changes when
				// requery rebinds the row.
				CheckBox cb=(CheckBox) view.findViewById(R.id.cbRow);
				Integer categoryId=(Integer)cb.getTag();
				
				boolean state = cb.isChecked();
				
				// commit writes the flag synchronously, before the database update runs.
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("is_setting_change", true);
				edit.commit();
				
				db.updateCategoryStatus(categoryId, !state);
				
				// Reloads the cursor so the binder redraws every checkbox from the new status.
				cur.requery();
						
			}
			
		});
		
		setListAdapter(adap);
		
	}
	
	public void onInclusionClick(View v) {
		
		// Opens BlockWebsite.
		WriteLogToFile.write_general_log("WebsiteTypeList- inclusion",this);
		Intent it = new Intent(this,BlockWebsite.class);
		startActivity(it);
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		WriteLogToFile.write_general_log("WebsiteTypeList- onCreateOptionsMenu",this);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_parental, menu);		
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The database is closed after super.onDestroy has run.
		WriteLogToFile.write_general_log("WebsiteTypeList- destroy",this);
		super.onDestroy();
		db.close();
	}

	public void onExclusionClick(View v)
	{		
		WriteLogToFile.write_general_log("WebsiteTypeList- exclusion",this);
		// Opens WebsiteList.
		Intent it = new Intent(this,WebsiteList.class);
		startActivity(it);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		WriteLogToFile.write_general_log("WebsiteTypeList- option select",this);
		boolean returnVal = true;		
		switch (item.getItemId()){
		// Opens the help screen and passes the raw resource id of the blocked-websites help text
		// as the raw_id extra.
		case R.id.icontext:{
							Intent it = new Intent(this,MainHelp.class);
							it.putExtra("raw_id", R.raw.blocked_websites_help);
							startActivity(it);
							}
								break;
		case R.id.select:
						{
						SharedPreferences.Editor edit = pref.edit();
						edit.putBoolean("is_setting_change", true);
						edit.commit();
						// Select all if any category is unchecked, otherwise clear all
						boolean isAnyFalse = false;
						// moveToFirst followed by moveToPrevious places the cursor before row 0,
						// so the first moveToNext inside the loop reads row 0. With statuses 1,0,1
						// the loop stops at the second row and isAnyFalse is true. With 1,1,1, or
						// with no rows at all, it stays false.
						cur.moveToFirst();
						cur.moveToPrevious();
						while(cur.moveToNext()){
							if(cur.getInt(categoryStatusIndex) == 0 ){
								isAnyFalse = true;
								break;
							}
						}
						// Passes true when any row had status 0 and false otherwise, which makes
						// the menu item toggle the whole list.
						db.updateAllCategoryStatus(isAnyFalse);
						cur.requery();
						}
						break;		
		// Restarts the browser package, then runs InitializingThread with setDefaultHandler. That
		// handler shows a progress dialog for what 1 and, for what 2, dismisses it and requeries
		// the cursor.
		case R.id.revertToDefault:
							//Close all the browsers
							ActivityManager manager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
					        manager.restartPackage("com.android.browser");
							InitializingThread init = new InitializingThread(this,setDefaultHandler,true);
							init.execute();
							break;
		}
		// Returns true for every item, including ids this switch does not handle.
		return returnVal;	
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		WriteLogToFile.write_general_log("WebsiteTypeList- resume",this);
		super.onResume();
		// Clears the guard whenever the screen comes back to the foreground, even if no update
		// message reset it.
		setIsClickable(true);
	}

	/**
	 * @param sender the button clicked
	 */
	public void onUpdateCategoryClick(View sender) {
		WriteLogToFile.write_general_log("WebsiteTypeList- updatecateg",this);
		// Ignores taps while an update is running or the connection error dialog is open.
		if(isClickable == false) return;
		setIsClickable(false);
		
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);		
		// A null NetworkInfo means there is no active network. In that case the error dialog is
		// shown instead of starting the task.
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

		if(netInfo != null){
			// The task receives this activity and handler as an Object array. The handler reacts
			// to arg1 values 0 and 1.
			Object objArray[] = {this,handler};
			updateCategoryThread = new UpdateCategoryThread();
			updateCategoryThread.execute(objArray);
		}
		else{	            
			//initialize AlertDialog's builder class
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please Connect to Internet and try again later");
			builder.setTitle("Connection Error");

			// The OK button calls cancel rather than dismiss. That way both OK and the back key
			// reach onCancel, which sets isClickable back to true.
			builder.setCancelable(true);
			//add the buttons
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();   
				}
			});	                
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					setIsClickable(true);
				}
			});

			AlertDialog alert = builder.create();
			//display the alert dialog
			alert.show();
		}
		
		
	}

	/**
	 * Handler used for showing and closing the Progress dialog 
	 */
	
	private Handler handler = new Handler(){
    	// Holds the dialog between the two messages. An arg1 of 1 needs an earlier arg1 of 0,
    	// otherwise dialog is still null when cancel is called.
    	ProgressDialog dialog = null;
    	// Switches on msg.arg1, not msg.what. 0 opens an indeterminate, cancelable progress
    	// dialog. 1 closes the dialog, sets isClickable back to true and requeries so the fetched
    	// categories appear.
    	public void handleMessage(android.os.Message msg) {
    		switch(msg.arg1){
    		case 0:
    			dialog = ProgressDialog.show(WebsiteTypeList.this,"",getString(R.string.fetching_list),true,true,new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						// Pressing back or touching outside the dialog calls cancel(false) on the
						// update task.
						updateCategoryThread.cancel(false);
					}
				});
    			break;
    		case 1:
    			dialog.cancel();
    			setIsClickable(true);
    			cur.requery();
    			break;
    		}
    	};
    };
    
	/**
	 * Unlike handler, this one switches on msg.what. What 2 assumes what 1 has already created pb.
	 */
	private Handler setDefaultHandler = new Handler() {

		ProgressDialog pb = null;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// This three-argument ProgressDialog.show creates a dialog the user cannot cancel,
				// so it stays up until what 2 arrives.
				pb = ProgressDialog.show(WebsiteTypeList.this, null,"Setting default values");
				break;

			case 2:
				pb.dismiss();
				cur.requery();
				break;
			}
		}
	};
}
