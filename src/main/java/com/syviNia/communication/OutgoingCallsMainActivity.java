/*
 * Shows the stored outgoing-call numbers in a list and lets the user add, change and delete them.
 * onCreate and onResume each read every row from Database.getAllcallnumber into the static list of
 * "_id"/"number" maps, bind it through a SimpleAdapter, and wire the OK button and the item clicks
 * that open the context menu. Context-menu actions either start CallAndSMSPopUp with the selected
 * row id and number, or ask for confirmation, delete one or all rows, and rebuild the list with
 * refreshlist. insertInDB and modifyDB write a number only after checkdoubleentry reports that it
 * is not stored yet.
 */
package com.syviNia.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syviNia.adp.work.R;
import com.syviNia.common.Database;
import com.syviNia.common.WriteLogToFile;

import java.util.ArrayList;
import java.util.HashMap;

public class OutgoingCallsMainActivity extends Activity
{
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * contact pick from a log pick.
     */
    private static final int RC_CONTACT_PICKER = 1001;
    private static final int RC_LOG_PICKER = 1002;
    ListView outgoing_calls_list;
    Button ok;
    String number;
    Cursor mainCurson;
    /**
     * onActivityResult writes the picked number into this view, so it must refer to a view before
     * any RESULT_OK pick result arrives.
     */
    public EditText text;
    public static String OUTGOING_MODE = "outgoing_mode";
    /**
     * Set to this activity in onCreate and onResume; refreshlist opens the database with it and
     * modifyDB shows its already-exists toast on it.
     */
    public static Context maincontext;
    public TextView one;
    public TextView two;
    /**
     * Static, so it outlives a single activity instance; it is rebuilt on every load and by
     * refreshlist.
     */
    public static SimpleAdapter sAdapter;
    /**
     * Id and number of the row last tapped or long-pressed, read back from the row's hidden text
     * views; the Change and Delete menu actions use them.
     */
    public String row;
    public String selectnumber;
    String row_id;
    String enterednumber;
    /**
     * Set to true when the Change menu action starts CallAndSMSPopUp, together with the ROWID and
     * SELECTNUMBER extras.
     */
    public static boolean checkedclickflag = false;
    /**
     * Static backing data for the adapter; each map holds the "_id" and "number" strings, whose
     * keys match the from-array given to SimpleAdapter.
     */
    public static ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onResume()
    {
        super.onResume();
        // Setting the layout again replaces the views, so the button and list are looked up and
        // wired again below.
        setContentView(R.layout.activity_main);

        // The list is static and onCreate has just filled it, so it is cleared first; without
        // this, three stored numbers would show as six after the first resume.
        list.clear();


        maincontext = this;
        try {

            ok = (Button) findViewById(R.id.ok_button);
            outgoing_calls_list = (ListView) findViewById(R.id.allow_list);

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            Database db = new Database(getApplicationContext());
            db.open();

            if (db.equals(null)) {
                WriteLogToFile.writeCommunicationLog("DB ERROR:cant not open the database",this);
                System.exit(0);
            }

            Cursor c = db.getAllcallnumber();
            // moveToFirst returns false on an empty table, so the loop is skipped and the adapter
            // gets an empty list.
            boolean next = c.moveToFirst();

            while (next) {
                String idtest = c.getString(c.getColumnIndexOrThrow("_id"));
                String ph_number = c.getString(c.getColumnIndexOrThrow("number")).toString();

                HashMap<String, String> temp = new HashMap<String, String>();

                temp.put("_id",idtest);
                temp.put("number",ph_number);
                list.add(temp);


                next=c.moveToNext();

            }


            // Binds "_id" to hide_textid and "number" to hide_textnum in each out_trackerlist row;
            // the item click and context menu read the values back from these two views.
            sAdapter = new SimpleAdapter(this,list,R.layout.out_trackerlist,new String[]{"_id","number"},new int[]{R.id.hide_textid,R.id.hide_textnum});

            c.close();
            db.close();

        } catch (SQLiteException e) {
            WriteLogToFile.writeCommunicationLog("SQLiteException:" +e, this);
        }

        catch (java.lang.IllegalArgumentException e){
            WriteLogToFile.writeCommunicationLog("IllegalArgumentException:" +e, this);
        }

        catch (Exception e){
            WriteLogToFile.writeCommunicationLog("Exception:" +e, this);
        }


        outgoing_calls_list.setAdapter(sAdapter);
        registerForContextMenu(outgoing_calls_list);
        outgoing_calls_list.setOnItemClickListener(new OnItemClickListener() {



            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getChildAt indexes only the visible child views, so the first visible position
                // is subtracted; tapping item 12 while item 10 is first visible reads child 2.
                one = (TextView)
                        parent.getChildAt(position - outgoing_calls_list.getFirstVisiblePosition()).findViewById(R.id.hide_textid);
                row = one.getText().toString();
                TextView two = (TextView)
                        parent.getChildAt(position - outgoing_calls_list.getFirstVisiblePosition()).findViewById(R.id.hide_textnum);
                selectnumber = two.getText().toString();

                // A tap opens the same context menu as a long press, after row and selectnumber
                // have been set from the tapped row.
                view.showContextMenu();
            }
        });
        ok.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens CallAndSMSPopUp with no extras, unlike the Change action, which passes
                // ROWID and SELECTNUMBER.
                Intent myIntent = new Intent(OutgoingCallsMainActivity.this , CallAndSMSPopUp.class);
                startActivity(myIntent);
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        maincontext = this;

        try {


            ok = (Button) findViewById(R.id.ok_button);
            outgoing_calls_list = (ListView) findViewById(R.id.allow_list);

        } catch (Exception e) {
            WriteLogToFile.writeCommunicationLog("Exception:"+e, this);
        }


        try {

            Database db = new Database(getApplicationContext());
            db.open();

            if(db.equals(null)){
                WriteLogToFile.writeCommunicationLog("DB ERROR:cant not open the database",this);
                System.exit(0);
            }

            Cursor c = db.getAllcallnumber();
            // The list is not cleared here; onResume runs right after onCreate and clears and
            // reloads it.
            boolean next = c.moveToFirst();

            while(next){
                String idtest = c.getString(c.getColumnIndexOrThrow("_id"));
                String ph_number = c.getString(c.getColumnIndexOrThrow("number")).toString();

                HashMap<String, String> temp = new HashMap<String, String>();

                temp.put("_id",idtest);
                temp.put("number",ph_number);
                list.add(temp);
                next=c.moveToNext();
            }

            sAdapter = new SimpleAdapter(this,list,R.layout.out_trackerlist,new String[]{"_id","number"},new int[]{R.id.hide_textid,R.id.hide_textnum});

            c.close();
            db.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        catch (java.lang.IllegalArgumentException e){
            e.printStackTrace();
        }

        catch (Exception e){
            WriteLogToFile.writeCommunicationLog("Exception:"+e, this);
        }

        //for context menu setup
        outgoing_calls_list.setAdapter(sAdapter);
        registerForContextMenu(outgoing_calls_list);
        outgoing_calls_list.setOnItemClickListener(new OnItemClickListener()
        {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    one = (TextView) parent.getChildAt(position - outgoing_calls_list.getFirstVisiblePosition()).findViewById(R.id.hide_textid);
                    row = one.getText().toString();
                    TextView two = (TextView) parent.getChildAt(position - outgoing_calls_list.getFirstVisiblePosition()).findViewById(R.id.hide_textnum);
                    selectnumber = two.getText().toString();

                    view.showContextMenu();
                }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(OutgoingCallsMainActivity.this , CallAndSMSPopUp.class);
                startActivity(myIntent);
            }
        });
    }

    /**
     * Stores the trimmed number if it is not empty and checkdoubleentry finds no equal stored
     * number, ignoring case, then shows the inserted or already-exists toast. Empty or all-space
     * input writes nothing and shows no toast; the shown list is not refreshed here.
     */
    public void insertInDB(String enternumber, Context mycontext) {
        try {
            Database db = new Database(mycontext);
            db.open();

            if (db.equals(null))
            {
                WriteLogToFile.writeCommunicationLog("DB ERROR:cant not open the database",this);
                System.exit(0);
            }

            // Trimming before the duplicate check means " 123 " is both checked and stored as
            // "123".
            enternumber = enternumber.trim();
            if (!enternumber.equalsIgnoreCase(""))
            {
                boolean doubleentry = checkdoubleentry(enternumber, mycontext);
                if (doubleentry)
                {
                    // The insert goes through a second Database instance; the one opened above
                    // stays open until the close at the end of the method.
                    Database db1 = new Database(mycontext);
                    db1.open();
                    enternumber = enternumber.trim();
                    db1.insertcallnumber(enternumber);
                    db1.close();
                    Toast.makeText(mycontext, R.string.inserted_successfully, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(mycontext, R.string.alread_exist, Toast.LENGTH_LONG).show();
                }
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows from the database and sets a new adapter on the list view, so the screen
     * shows the current table after a delete.
     */
    public void refreshlist(Context mycontext) {
        try
        {
            // A new list object means adapters built earlier keep their old rows; only the adapter
            // built below sees the new data.
            list = new ArrayList<HashMap<String, String>>();
            list.clear();
            Database db1 = new Database(maincontext);
            db1.open();
            if (db1.equals(null))
            {
                WriteLogToFile.writeCommunicationLog("DB ERROR:cant not open the database", this);
                db1.close();
            }
            else
            {
                Cursor c = db1.getAllcallnumber();
                boolean next = c.moveToFirst();

                // The adapter holds the list object itself, so rows added by the loop below appear
                // in it even though the adapter is built first.
                sAdapter = new SimpleAdapter(this, list, R.layout.out_trackerlist, new String[]
                        {
                                "_id", "number"
                        }, new int[]
                        {
                                R.id.hide_textid, R.id.hide_textnum
                        });

                while (next)
                {
                    String idtest = c.getString(c.getColumnIndexOrThrow("_id"));
                    String ph_number = c.getString(c.getColumnIndexOrThrow("number")).toString();

                    HashMap<String, String> temp = new HashMap<String, String>();
                    temp.clear();
                    temp.put("_id", idtest);
                    temp.put("number", ph_number);
                    list.add(temp);

                    next = c.moveToNext();

                }

                c.close();
                db1.close();
                outgoing_calls_list.setAdapter(sAdapter);
            }
        } catch (Exception e) {
            WriteLogToFile.writeCommunicationLog("Exception" + e, this);
        }
    }


    //context menu: change, delete and delete all
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        // When the menu info is an AdapterContextMenuInfo, row and selectnumber are read from the
        // pressed row's hidden views; otherwise the values set by the item click are kept.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            View target = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
            row = ((TextView) target.findViewById(R.id.hide_textid)).getText().toString();
            selectnumber = ((TextView) target.findViewById(R.id.hide_textnum)).getText().toString();
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blacklist_whitelist_context_menu, menu);
        menu.setHeaderTitle("Option List");

    }

    /**
     * Change starts CallAndSMSPopUp with the selected row. Delete and Delete all first show a
     * confirmation dialog; on OK they delete through Database and call refreshlist and toast only
     * when the delete reports success. Returns true for these three items and passes any other to
     * the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.change_context_menu:
                checkedclickflag = true;
                Intent myIntent = new Intent(OutgoingCallsMainActivity.this , CallAndSMSPopUp.class);
                myIntent.putExtra("ROWID", row);
                myIntent.putExtra("SELECTNUMBER", selectnumber);
                startActivity(myIntent);
                break;
            case R.id.delete_context_menu:
            {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setIcon(R.drawable.message);
                adb.setTitle(R.string.remove_from_list);
                adb.setMessage(R.string.are_you_sure_you_want_to_delete_);
                adb.setPositiveButton("ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        Database db = new Database(getApplicationContext());
                        db.open();
                        if (db.equals(null))
                        {
                            Log.v("DB ERROR", "cant not open the database");
                            System.exit(0);
                        }

                        try
                        {
                            // row is the "_id" text from the hidden view; a non-numeric value
                            // throws NumberFormatException, which the catch prints, leaving the
                            // table and list unchanged.
                            long i = Long.parseLong(row);
                            boolean flag = db.Delete(i);
                            db.close();
                            if (flag)
                            {
                                refreshlist(OutgoingCallsMainActivity.this);
                                Toast.makeText(OutgoingCallsMainActivity.this, R.string.deleted_successfully, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        db.close();


                    }
                });
                adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                adb.show();
            }
            break;
            case R.id.delete_all_context_menu:
            {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setIcon(R.drawable.message);
                adb.setTitle(R.string.remove_from_list);
                adb.setMessage(R.string.are_you_sure_you_want_to_delete_);
                adb.setPositiveButton("ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        Database db = new Database(getApplicationContext());
                        db.open();
                        if (db.equals(null))
                        {
                            Log.v("DB ERROR", "cant not open the database");
                            System.exit(0);
                        }
                        try {
                            // Removes every stored number; refreshlist then binds an empty list.
                            boolean flag = db.DeleteAll();
                            db.close();
                            if (flag)
                            {
                                refreshlist(OutgoingCallsMainActivity.this);
                                Toast.makeText(OutgoingCallsMainActivity.this, R.string.deleted_successfully, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        db.close();
                    }

                });
                adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                adb.show();


            }
            break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }


    /**
     * Replaces the number of the row whose id is row with selectnumber, unless selectnumber is
     * empty or already stored. The duplicate check also matches the row's own value, so changing a
     * row from "123" to "123" shows the already-exists toast and writes nothing.
     */
    public void modifyDB(String row, String selectnumber,Context newcontext) {
        try {
            Database db = new Database(newcontext);
            db.open();

            if (db.equals(null))
            {
                Log.v("DB ERROR", "cant not open the database");
                System.exit(0);
            }
            if (!selectnumber.equalsIgnoreCase(""))
            {
                boolean doubleentry = checkdoubleentry(selectnumber, newcontext);

                if (doubleentry)
                {
                    db.UpdateDb(row, selectnumber);
                    Toast.makeText(newcontext, R.string.file_uploaded, Toast.LENGTH_LONG).show();
                    db.close();
                }
                else
                {
                    Toast.makeText(maincontext, R.string.alread_exist, Toast.LENGTH_LONG).show();
                    db.close();
                }

            }
            else
            {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
//---contact pick---

    public void pickContactFromContacts()
    {
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // setType clears the data URI set by the constructor, so the picker is chosen by this
        // phone-number MIME type and returns a single phone data row with a Phone.NUMBER column.
        i.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(i, RC_CONTACT_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results touch the text field; a cancelled pick leaves it as it was, while
        // any OK result first clears it.
        if (resultCode == RESULT_OK)
        {
            text.setText("");
            switch (requestCode) {
                case RC_CONTACT_PICKER:

                    Cursor cur = managedQuery(data.getData(), null, null, null, null);
                    // An empty result cursor leaves the field blank, because it was cleared before
                    // the switch.
                    if ((cur.getCount() > 0) && (cur.moveToFirst())) {
                        String number = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        number = number.trim();
                        // Removes every run of characters other than +, letters and digits; "+1
                        // (555) 010-9999" becomes "+15550109999".
                        number = number.replaceAll("[^+a-zA-Z0-9]+", "");
                        text.setText(number);
                    }
                    break;

                case RC_LOG_PICKER:
                    // A log pick returns the number in the "number" extra; this assigns the number
                    // field, not a local variable.
                    number = data.getStringExtra("number");
                    number = number.replaceAll("[^+a-zA-Z0-9]+", "");
                    text.setText(number);
                    break;
            }
        }
    }
//---contact pick end---

//double entry check: returns true when the number is not yet stored
    boolean checkdoubleentry(String checknumber, Context mycontext) {
        // Scans every stored number with equalsIgnoreCase and returns false on the first match. A
        // SQLiteException, or an IllegalArgumentException such as a missing "number" column, also
        // ends in false, so callers then treat the number as already stored and write nothing.
        try {
            Database db1 = new Database(mycontext);
            db1.open();
            if (db1.equals(null)) {
                WriteLogToFile.writeCommunicationLog("can not open the database",this);
                db1.close();
            }
            else {
                Cursor c = db1.getAllcallnumber();
                boolean next = c.moveToFirst();
                while (next) {
                    String inner_number = c.getString(c.getColumnIndexOrThrow("number")).toString();
                    if (checknumber.equalsIgnoreCase(inner_number)) {
                        c.close();
                        db1.close();
                        return false;
                    }
                    next = c.moveToNext();

                }
                c.close();
                db1.close();
                // The full scan found no match; an empty table also reaches this line, so the
                // first number is always accepted.
                return true;
            }

        } catch (SQLiteException e) {
            return false;
        }
        catch (java.lang.IllegalArgumentException e){
            e.printStackTrace();
        }

        return false;
    }

}
