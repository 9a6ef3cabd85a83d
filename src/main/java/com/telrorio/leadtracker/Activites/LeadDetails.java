/*
 * Each load and reload runs the getLeadData task. It reads the lead row and its pending follow-up
 * count off the UI thread, then fills the fields, the priority colour and the dead button, and
 * finally creates or refreshes the hosted part. The static attachment field is set in that step
 * before any LeadAttachment is made. Action screens are started for a result, and a RESULT_OK from
 * them triggers the same reload. The first pending count is kept so finish can tell whether
 * follow-ups changed in the hosted list.
 */
package com.telrorio.leadtracker.Activites;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.Fragments.LeadAttachment;
import com.telrorio.leadtracker.Fragments.LeadFollowup;
import com.telrorio.leadtracker.Fragments.LeadProducts;
import com.telrorio.leadtracker.R;

import java.text.DecimalFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the lead whose sr_id comes in the ID extra, hosts one of its products, follow-ups or
 * attachment at a time, and offers its actions: add a follow-up, convert, edit and mark dead.
 * After any of them the lead is read again, the hosted part refreshed, and RESULT_OK set for the
 * caller so its list reloads.
 */
public class LeadDetails extends AppCompatActivity {

    /**
     * Extra of the lead's sr_id, also the argument key of the hosted fragments and the extra that
     * AddNewFollowUp and LeadConvert read.
     */
    public static final String ID = "ID";

    /**
     * The shown lead's col_l_photo path. LeadAttachment reads it when it is created, so it is set
     * before that fragment is (re)created.
     */
    public static String attachment;

    /**
     * These values index the tabs array in the order initV builds it, and showTab uses them to
     * pick the fragment.
     */
    static final int TAB_PRODUCTS = 0;
    static final int TAB_FOLLOWUP = 1;
    static final int TAB_ATTACHMENT = 2;

    /**
     * Only the result code is checked in onActivityResult, so these request codes only label the
     * launches.
     */
    static final int REQUEST_FOLLOWUP = 1;
    static final int REQUEST_CONVERT = 2;
    static final int REQUEST_EDIT = 3;

    /**
     * db is reassigned to a readable or writable handle by every method that touches the database,
     * including the background task.
     */
    Database mDbHelper;
    SQLiteDatabase db;
    String leadId;
    String customerName;
    String leadType;

    /**
     * Pending follow-ups of the lead at the first load. A different count when the screen closes
     * means one was marked Taken or Cancel in the follow-up part, and the caller is told to reload.
     */
    int firstPendingCount = -1;

    /**
     * Products is the tab shown on the first load, because onPostExecute shows selectedTab while
     * currentFragment is still null.
     */
    int selectedTab = TAB_PRODUCTS;
    /**
     * This stays null until the first successful load. onTabClick and onPostExecute both rely on
     * that to know no part has been placed yet.
     */
    Fragment currentFragment;

    /**
     * Helper.SHOW_NUMBER_FORMATE controls how both amounts are printed.
     */
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);

    private TextView txtCustomer, txtCompany, txtType, txtMobile, txtEmail, txtAddress, txtCity,
            txtPriority, txtSource, txtOpportunityAmount, txtConvertedAmount, txtCreatedOn;
    private TextView[] tabs;
    /**
     * The colours a tab has before any highlight, saved so a deselected tab can go back to them.
     */
    private ColorStateList tabDefaultColors;
    private View btnDead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_details);

        // Sets the default font; attachBaseContext wraps the context so Calligraphy can apply it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mDbHelper = new Database(LeadDetails.this);
        // leadId may be null if the extra is missing. getLeadData then returns null and the screen
        // closes with "Lead not found".
        leadId = getIntent().getStringExtra(ID);

        setTitle("Lead Details");
        // initV must run before updateTabs and the listeners, because they use the tabs array and
        // btnDead it fills.
        initV();

        updateTabs();

        tabs[TAB_PRODUCTS].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(TAB_PRODUCTS);
            }
        });
        tabs[TAB_FOLLOWUP].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(TAB_FOLLOWUP);
            }
        });
        tabs[TAB_ATTACHMENT].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(TAB_ATTACHMENT);
            }
        });

        findViewById(R.id.btn_lead_details_followup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForResult(AddNewFollowUp.class, v, REQUEST_FOLLOWUP);
            }
        });
        findViewById(R.id.btn_lead_details_convert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForResult(LeadConvert.class, v, REQUEST_CONVERT);
            }
        });
        findViewById(R.id.btn_lead_details_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForResult(AddNewLead.class, v, REQUEST_EDIT);
            }
        });
        btnDead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDead();
            }
        });

        // Runs in the background. The hosted part is only shown once the lead has been read, in
        // onPostExecute.
        new getLeadData().execute();
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.txt_actiobar_title)).setText(title);
    }

    public void setSubTitle(String subTitle) {
        ((TextView) findViewById(R.id.txt_actiobar_subtitle)).setText(subTitle);
    }

    public void initV() {
        txtCustomer = (TextView) findViewById(R.id.txt_lead_details_customer);
        txtCompany = (TextView) findViewById(R.id.txt_lead_details_company);
        txtType = (TextView) findViewById(R.id.txt_lead_details_type);
        txtMobile = (TextView) findViewById(R.id.txt_lead_details_mobile);
        txtEmail = (TextView) findViewById(R.id.txt_lead_details_email);
        txtAddress = (TextView) findViewById(R.id.txt_lead_details_address);
        txtCity = (TextView) findViewById(R.id.txt_lead_details_city);
        txtPriority = (TextView) findViewById(R.id.txt_lead_details_priority);
        txtSource = (TextView) findViewById(R.id.txt_lead_details_source);
        txtOpportunityAmount = (TextView) findViewById(R.id.txt_lead_details_opportunity_amount);
        txtConvertedAmount = (TextView) findViewById(R.id.txt_lead_details_converted_amount);
        txtCreatedOn = (TextView) findViewById(R.id.txt_lead_details_created_on);
        btnDead = findViewById(R.id.btn_lead_details_dead);

        tabs = new TextView[]{
                (TextView) findViewById(R.id.txt_lead_details_tab_products),
                (TextView) findViewById(R.id.txt_lead_details_tab_followup),
                (TextView) findViewById(R.id.txt_lead_details_tab_attachment)
        };
        // Read before updateTabs changes any colour, so this is the layout's own colour set.
        tabDefaultColors = tabs[TAB_PRODUCTS].getTextColors();
    }

    /**
     * Opens one of the lead's action screens. They read the lead from the ID extra ("ID" is also
     * the extra AddNewLead edits by), show the customer under their title and grow from the tapped
     * button.
     */
    public void openForResult(Class<?> screen, View view, int requestCode) {
        Intent intent = new Intent(LeadDetails.this, screen);
        intent.putExtra(ID, leadId);
        // customerName is null until the first load finishes, so a very early tap sends no
        // subtitle.
        intent.putExtra("sub_title", customerName);
        // The centre of the button in its parent's coordinates, as the other screens send it.
        intent.putExtra(AddNewFollowUp.X_POINTS, (int) (view.getX() + view.getWidth() / 2));
        intent.putExtra(AddNewFollowUp.Y_POINTS, (int) (view.getY() + view.getHeight() / 2));
        startActivityForResult(intent, requestCode);
    }

    public void confirmDead() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LeadDetails.this);
        builder.setTitle(Html.fromHtml("<b>Mark as dead</b>"));
        builder.setMessage("Mark the lead of " + customerName + " as dead?");
        builder.setPositiveButton("Dead", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the type column changes; the row and its follow-ups stay.
                db = mDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(Database.COL_L_TYPE, Database.TYPE_DEAD);
                db.update(Database.TABLE_LEAD, values, Database.SR_ID + " = ?", new String[]{leadId});

                Toast.makeText(LeadDetails.this, "Lead marked as dead", Toast.LENGTH_SHORT).show();
                // RESULT_OK is set before the reload so the caller refreshes even if the user
                // leaves at once. The reload hides the dead button.
                setResult(RESULT_OK);
                new getLeadData().execute();
            }
        });
        // A null listener just dismisses the dialog and changes nothing.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every action screen sets RESULT_OK only after it has written its change.
        if (resultCode == RESULT_OK) {
            // The result is passed on to this screen's caller before the lead is read again.
            setResult(RESULT_OK);
            new getLeadData().execute();
        }
    }

    public void onTabClick(int tab) {
        // A tap on the tab already shown does nothing. The currentFragment check lets the very
        // first show go through.
        if (tab == selectedTab && currentFragment != null) {
            return;
        }
        showTab(tab);
    }

    /**
     * Puts a new instance of the chosen part in the frame, with the lead in its arguments.
     */
    public void showTab(int tab) {
        // selectedTab is updated first so updateTabs below highlights the new tab.
        selectedTab = tab;
        Fragment fragment;
        if (tab == TAB_FOLLOWUP) {
            fragment = new LeadFollowup();
        } else if (tab == TAB_ATTACHMENT) {
            fragment = new LeadAttachment();
        } else {
            fragment = new LeadProducts();
        }
        // Each part gets the lead's sr_id under the same ID key that the activity's own extra
        // uses.
        Bundle args = new Bundle();
        args.putString(ID, leadId);
        fragment.setArguments(args);

        // replace removes whatever part was in the frame, and the fade animations cover the swap.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.frame_lead_details, fragment)
                .commit();
        currentFragment = fragment;
        updateTabs();
    }

    /**
     * Reloads the hosted part after a change. The attachment reads its path only when created, so
     * it (and a part whose view is not made yet) is replaced by a new instance.
     */
    public void refreshCurrentFragment() {
        // A products or follow-up part whose view exists reloads in place. Any other case, such as
        // the attachment or a part with no view yet, falls through to showTab.
        if (currentFragment instanceof LeadProducts && currentFragment.getView() != null) {
            ((LeadProducts) currentFragment).refreshProducts();
        } else if (currentFragment instanceof LeadFollowup && currentFragment.getView() != null) {
            ((LeadFollowup) currentFragment).refeshData();
        } else {
            showTab(selectedTab);
        }
    }

    public void updateTabs() {
        // Exactly one tab, the one at selectedTab, gets the primary colour and the selected state.
        // The others get the saved default colours.
        for (int i = 0; i < tabs.length; i++) {
            if (i == selectedTab) {
                tabs[i].setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                tabs[i].setSelected(true);
            } else {
                tabs[i].setTextColor(tabDefaultColors);
                tabs[i].setSelected(false);
            }
        }
    }

    @Override
    public void finish() {
        // A follow-up marked Taken or Cancel in the hosted list changes the caller's lists too.
        if (firstPendingCount != -1 && countPendingFollowups() != firstPendingCount) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    public void onCloseClick(View view) {
        finish();
    }

    int countPendingFollowups() {
        // Counts the lead's follow-up rows whose status equals FOLLOWUP_PENDING, and is used both
        // at load time and in finish.
        db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(Database.TABLE_FOLLOWUP, new String[]{Database.SR_ID},
                Database.COL_FU_LEAD_ID + " = ? AND " + Database.COL_FU_STATUS + " = ?",
                new String[]{String.valueOf(leadId), Database.FOLLOWUP_PENDING},
                null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private static String valueOrDash(String value) {
        // Blank or whitespace-only values show as "-". Others are trimmed, e.g. "  Abc " becomes
        // "Abc".
        return (value == null || value.trim().isEmpty()) ? "-" : value.trim();
    }

    /**
     * The lead's row as read by getLeadData.
     */
    static class LeadData {
        /**
         * A plain holder, so the cursor is read and closed in the background and only these values
         * cross to the UI thread.
         */
        String customer, company, mobile, email, address, city, priority, source, type, photo,
                createdOn;
        double opportunityAmount, convertedAmount;
        int pendingFollowups;
    }

    /**
     * Reads the lead from table_lead. onPostExecute shows it, or closes the screen when there is no
     * such lead.
     */
    class getLeadData extends AsyncTask<Void, Void, LeadData> {

        @Override
        protected LeadData doInBackground(Void... params) {
            // With no id there is nothing to query, and onPostExecute treats the null as a missing
            // lead.
            if (leadId == null) {
                return null;
            }
            db = mDbHelper.getReadableDatabase();
            // The last argument limits the query to one row. If sr_id were duplicated, only the
            // first match would be shown.
            Cursor cursor = db.query(Database.TABLE_LEAD, null, Database.SR_ID + " = ?",
                    new String[]{leadId}, null, null, null, "1");
            LeadData lead = null;
            // No matching row leaves lead null, which onPostExecute reports and closes on.
            if (cursor.moveToFirst()) {
                lead = new LeadData();
                lead.customer = cursor.getString(cursor.getColumnIndex(Database.COL_L_CNAME));
                lead.company = cursor.getString(cursor.getColumnIndex(Database.COL_L_COMPANYNAME));
                lead.mobile = cursor.getString(cursor.getColumnIndex(Database.COL_L_CMOBILE));
                lead.email = cursor.getString(cursor.getColumnIndex(Database.COL_L_CEMAIL));
                lead.address = cursor.getString(cursor.getColumnIndex(Database.COL_L_CADDRESS));
                lead.city = cursor.getString(cursor.getColumnIndex(Database.COL_L_CCITY));
                lead.priority = cursor.getString(cursor.getColumnIndex(Database.COL_L_PRIORITY));
                lead.source = cursor.getString(cursor.getColumnIndex(Database.COL_L_SOURCE));
                lead.type = cursor.getString(cursor.getColumnIndex(Database.COL_L_TYPE));
                lead.photo = cursor.getString(cursor.getColumnIndex(Database.COL_L_PHOTO));
                lead.createdOn = cursor.getString(cursor.getColumnIndex(Database.CREATED_ON));
                lead.opportunityAmount = cursor.getDouble(cursor.getColumnIndex(Database.COL_L_OPPORTUNITY_AMOUNT));
                lead.convertedAmount = cursor.getDouble(cursor.getColumnIndex(Database.COL_L_CONVERTED_AMOUNT));
            }
            cursor.close();
            if (lead != null) {
                // The pending count is taken in the same background pass, so the first value
                // recorded matches the data shown.
                lead.pendingFollowups = countPendingFollowups();
            }
            return lead;
        }

        @Override
        protected void onPostExecute(LeadData lead) {
            super.onPostExecute(lead);
            // The screen may have closed while the query ran; its views are then left alone.
            if (isFinishing()) {
                return;
            }
            if (lead == null) {
                Toast.makeText(LeadDetails.this, "Lead not found", Toast.LENGTH_SHORT).show();
                // finish sets no result here, because firstPendingCount is still -1 on a first
                // load that found nothing.
                finish();
                return;
            }
            // Only the first successful load records the baseline. Later reloads keep it, so
            // finish compares against the count when the screen opened.
            if (firstPendingCount == -1) {
                firstPendingCount = lead.pendingFollowups;
            }

            customerName = lead.customer;
            leadType = lead.type;
            // Set before showTab or refreshCurrentFragment below, so a newly created
            // LeadAttachment reads the current path.
            attachment = lead.photo;

            setSubTitle(lead.customer);
            txtCustomer.setText(valueOrDash(lead.customer));
            txtCompany.setText(valueOrDash(lead.company));
            txtType.setText(valueOrDash(lead.type));
            txtMobile.setText(valueOrDash(lead.mobile));
            txtEmail.setText(valueOrDash(lead.email));
            txtAddress.setText(valueOrDash(lead.address));
            txtCity.setText(valueOrDash(lead.city));
            txtPriority.setText(valueOrDash(lead.priority));
            txtSource.setText(valueOrDash(lead.source));
            txtOpportunityAmount.setText(formatter.format(lead.opportunityAmount));
            txtConvertedAmount.setText(formatter.format(lead.convertedAmount));
            // A null or empty date shows "-". Any other value goes through
            // Helper.changeDateFormate with the pattern "dd MMM yyyy hh:mm a".
            txtCreatedOn.setText(lead.createdOn == null || lead.createdOn.isEmpty()
                    ? "-" : Helper.changeDateFormate(lead.createdOn, "dd MMM yyyy hh:mm a"));

            // The three priority constants each map to their own colour. Any other value,
            // including null, gets a transparent background.
            if (Database.PRIORITY_LOW.equals(lead.priority)) {
                txtPriority.setBackgroundColor(getResources().getColor(R.color.priority_low));
            } else if (Database.PRIORITY_MEDIUM.equals(lead.priority)) {
                txtPriority.setBackgroundColor(getResources().getColor(R.color.priority_medium));
            } else if (Database.PRIORITY_HIGH.equals(lead.priority)) {
                txtPriority.setBackgroundColor(getResources().getColor(R.color.priority_high));
            } else {
                txtPriority.setBackgroundColor(Color.TRANSPARENT);
            }

            // A dead lead can't be marked dead again.
            btnDead.setVisibility(Database.TYPE_DEAD.equals(lead.type) ? View.GONE : View.VISIBLE);

            // The first load shows the selected tab. Later loads refresh the part already in the
            // frame.
            if (currentFragment == null) {
                showTab(selectedTab);
            } else {
                refreshCurrentFragment();
            }
        }
    }
}
