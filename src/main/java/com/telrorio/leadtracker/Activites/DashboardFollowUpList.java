/*
 * Shows the pending follow-ups of one kind, chosen by the "TYPE" extra (TODAY, MISSED or
 * UPCOMING), in a RecyclerView, and opens the lead's details when a row is tapped. onCreate reads
 * the type, sets a coloured title, may play a circular reveal centred on the X_POINTS/Y_POINTS
 * extras, and binds the adapter to the shared arrayList. It then starts a getData task, which
 * queries table_followup on a worker thread, adds each lead's name and mobile, and swaps the
 * results into arrayList on the UI thread. Back and the close button shrink the reveal before
 * finishing.
 */
package com.telrorio.leadtracker.Activites;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrorio.leadtracker.Adapter_Items.DashFollowUp_Adapter;
import com.telrorio.leadtracker.Adapter_Items.DashFollowUp_Items;
import com.telrorio.leadtracker.Class.AppUtils;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.DatabaseUntils;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DashboardFollowUpList extends AppCompatActivity {
    private View rootLayout, subLayout;

    /**
     * Centre of the circular reveal and un-reveal, relative to rootLayout; read from the intent
     * extras, replaced by onCloseClick, and left at 0 when the extras are absent.
     */
    private int revealX;
    private int revealY;

    /**
     * Extra keys the launching screen uses for the reveal centre; the reveal plays only when both
     * are present.
     */
    public static final String X_POINTS = "X_POINTS";
    public static final String Y_POINTS = "Y_POINTS";

    private RecyclerView recyclerView;

    private DashFollowUp_Adapter mAdapter;

    SQLiteDatabase db;
    private Database mDbHelper;

    /**
     * Owned by the adapter as well, so it is only changed on the UI thread, in onPostExecute.
     */
    ArrayList<DashFollowUp_Items> arrayList = new ArrayList<>();
    /**
     * Read once from the "TYPE" extra; it picks the title text, the title colour and the query
     * filter in getData.
     */
    String followUpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_follow_up_list);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());

        // From N upward the status bar is white with the light-status-bar flag, so its icons draw
        // dark; from Lollipop up to N it takes colorPrimaryDark; older versions keep the theme
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getWindow().setStatusBarColor(Color.WHITE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
            }
        }

        followUpType = getIntent().getStringExtra("TYPE");
        mDbHelper = new Database(DashboardFollowUpList.this);

        // The three checks are independent, so a type matching none of them leaves the layout's
        // own title text; setTitle also reads followUpType for the colour, so it must come after
        // the extra is read.
        if (followUpType.equals("TODAY")) {
            setTitle("Today's Follow Up");
        }
        if (followUpType.equals("MISSED")) {
            setTitle("Missed Follow Up");
        }
        if (followUpType.equals("UPCOMING")) {
            setTitle("Upcoming Follow Up");
        }

        final Intent intent = getIntent();

        // Must run before rootLayout, subLayout and recyclerView are used below.
        initV();

        // The reveal plays only on a first creation, not after the activity is recreated from
        // saved state, and only on Lollipop or later with both extras present; otherwise both
        // layouts are shown straight away.
        if (savedInstanceState == null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                intent.hasExtra(X_POINTS) &&
                intent.hasExtra(Y_POINTS)) {
            // Kept invisible so nothing is drawn before the circle starts to grow from the given
            // point.
            rootLayout.setVisibility(View.INVISIBLE);

            revealX = intent.getIntExtra(X_POINTS, 0);
            revealY = intent.getIntExtra(Y_POINTS, 0);

            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Waits for the first layout pass because revealActivity sizes the circle from
                // rootLayout's width and height, which are 0 before layout; the listener removes
                // itself so the reveal runs once.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealActivity(revealX, revealY);
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            rootLayout.setVisibility(View.VISIBLE);
            subLayout.setVisibility(View.VISIBLE);
        }

        //init recyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(DashboardFollowUpList.this));
        // The adapter holds this same arrayList; getData refills it on the UI thread and then
        // calls notifyDataSetChanged.
        mAdapter = new DashFollowUp_Adapter(DashboardFollowUpList.this, arrayList);
        recyclerView.setAdapter(mAdapter);

        //get Data from database
        new getData().execute();
        // The click reads arrayList at the tapped position, which is the same list the adapter
        // shows; request code 1 is not checked in onActivityResult, only the result code.
        mAdapter.SetOnItemClickListner(new DashFollowUp_Adapter.SetOnItemClick() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(DashboardFollowUpList.this, LeadDetails.class);
                intent.putExtra(LeadDetails.ID, arrayList.get(position).getLeadId());
                startActivityForResult(intent, 1);
            }
        });

        //====> Attach Bottom AdMob
        AppUtils.loadBottomAd(DashboardFollowUpList.this, (LinearLayout) findViewById(R.id.banner_ad_view));
    }

    /**
     * Overload taking a String that writes to the custom toolbar TextView rather than the
     * activity's own title, and colours it by followUpType.
     */
    public void setTitle(String title) {
        TextView txt = findViewById(R.id.txt_actiobar_title);
        txt.setText(title);

        if (followUpType.equals("TODAY")) {
            txt.setTextColor(getResources().getColor(R.color.today_followup));
        }
        if (followUpType.equals("MISSED")) {
            txt.setTextColor(getResources().getColor(R.color.missed_followup));
        }
        if (followUpType.equals("UPCOMING")) {
            txt.setTextColor(getResources().getColor(R.color.upcoming_followup));
        }
    }

    public void initV() {
        rootLayout = findViewById(R.id.root_dashboard_followup);
        subLayout = findViewById(R.id.sub_dashboard_followup);
        recyclerView = findViewById(R.id.recyclerview_dashboard_followup);
    }

    //Calligraphy: Font change method
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //<=== Additional Background Animation Methods  ===>
    protected void revealActivity(int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The radius is 1.1 times the longer side, so the circle covers the whole view from
            // any starting point; for a 1080 by 1920 layout it is 1920 * 1.1 = 2112.
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);

            Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, x, y, 0, finalRadius);
            circularReveal.setDuration(400);
            circularReveal.setInterpolator(new AccelerateInterpolator());
            // make the view visible and start the animation
            rootLayout.setVisibility(View.VISIBLE);
            circularReveal.start();
            // Content inside subLayout is shown once the circle has started to grow.
            subLayout.setVisibility(View.VISIBLE);
        } else {
            // In this activity revealActivity is only called from the Lollipop-guarded branch of
            // onCreate.
            finish();
        }
    }

    /**
     * Plays the reveal backwards, from the full radius down to 0 around revealX/revealY; finish is
     * called only in onAnimationEnd, so the screen stays until the circle has closed. Below
     * Lollipop it finishes at once.
     */
    protected void unRevealActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            // Inner content is hidden first so only the shrinking background is seen during the
            // animation.
            subLayout.setVisibility(View.INVISIBLE);
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                    rootLayout, revealX, revealY, finalRadius, 0);

            circularReveal.setDuration(400);
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rootLayout.setVisibility(View.INVISIBLE);
                    finish();
                }
            });

            circularReveal.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leaves through the un-reveal, centred on the point stored from the intent,
        // or 0,0 when none was given.
        unRevealActivity();
    }

    public void onCloseClick(View view) {
        // Centres the un-reveal on the close button, in its parent's coordinates; a button at x =
        // 40 with width 48 gives 40 + 24 = 64.
        revealX = (int) (view.getX() + (view.getWidth() / 2));
        revealY = (int) (view.getY() + (view.getHeight() / 2));
        unRevealActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a child screen is passed on to this screen's caller and the list is
        // reloaded, since the child may have changed a follow-up.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            new getData().execute();
        }
    }

    //<=== Retrieve Database data and show in RecyclerView  ===>
    class getData extends AsyncTask<Void, Void, Void> {
        /**
         * A new list per task, filled only on the worker thread, so the adapter's list is never
         * touched off the UI thread.
         */
        ArrayList<DashFollowUp_Items> loaded = new ArrayList<>();

        /**
         * Runs on a worker thread and reads table_followup into loaded, filtered by
         * followUpType and status "Pending".
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // Reopened on each load and stored in the db field.
            db = mDbHelper.getReadableDatabase();
            Cursor followupCursor;

            String whereClause = null;
            String[] whereArgs = null;

            // TODAY: both bounds use today's date, from 00:00:00 to 24:00:00, so the range spans
            // the whole current day.
            if (followUpType.equals("TODAY")) {
                String startDate = Helper.getCurrentDateTime("yyyy-MM-dd");
                String endDate = Helper.getCurrentDateTime("yyyy-MM-dd");

                whereArgs = new String[]{
                        startDate + " 00:00:00",
                        endDate + " 24:00:00",
                        "Pending"
                };
                whereClause = "col_fu_date >= ? AND col_fu_date <= ? AND col_fu_status = ?";
            } else if (followUpType.equals("MISSED")) {
                // MISSED: every pending follow-up dated before today's midnight.
                String todayDate = Helper.getCurrentDateTime("yyyy-MM-dd");
                whereArgs = new String[]{
                        todayDate + " 00:00:00",
                        "Pending"
                };

                whereClause = "col_fu_date < ? AND col_fu_status = ?";
            } else if (followUpType.equals("UPCOMING")) {
                // UPCOMING: the range runs from tomorrow through eight days ahead; if today parses
                // as the 10th of a month, startDay is the 11th at 00:00:00 and endDay the 18th at
                // 24:00:00, and Calendar.add carries over month and year ends.
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar startDay = null;
                Calendar endDay = null;
                try {
                    Date today = myFormat.parse(Helper.getCurrentDateTime("yyyy-MM-dd"));

                    startDay = Calendar.getInstance();
                    startDay.setTime(today);
                    startDay.add(Calendar.DAY_OF_YEAR, 1);

                    endDay = Calendar.getInstance();
                    endDay.setTime(today);
                    endDay.add(Calendar.DAY_OF_YEAR, 8);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String startDate = myFormat.format(startDay.getTime());
                String endDate = myFormat.format(endDay.getTime());

                whereArgs = new String[]{
                        startDate + " 00:00:00",
                        endDate + " 24:00:00",
                        "Pending"
                };

                whereClause = "col_fu_date >= ? AND col_fu_date <= ? AND col_fu_status = ?";
            }

            // When followUpType matches none of the three values, whereClause and whereArgs stay
            // null and the query returns every row of table_followup.
            followupCursor = db.query("table_followup", null, whereClause, whereArgs, null, null, null);

            while (followupCursor.moveToNext()) {
                DashFollowUp_Items items = new DashFollowUp_Items();

                String leadId = followupCursor.getString(followupCursor.getColumnIndex("col_fu_lead_id"));
                String customer_name = null;
                String customer_mobile = null;

                // One lead lookup per follow-up row; when no lead row is found, name and mobile
                // stay null on the item.
                Cursor leadCursors = db.rawQuery(DatabaseUntils.selectQuery(
                        "table_lead",
                        "sr_id",
                        leadId,
                        "1"), null);

                if (leadCursors.moveToFirst()) {
                    customer_name = leadCursors.getString(leadCursors.getColumnIndex("col_l_cname"));
                    customer_mobile = leadCursors.getString(leadCursors.getColumnIndex("col_l_cmobile"));
                }
                // Closed inside the loop so each lookup's cursor is released before the next row.
                leadCursors.close();

                items.setLeadId(leadId);
                items.setId(followupCursor.getString(followupCursor.getColumnIndex("sr_id")));
                items.setAction(followupCursor.getString(followupCursor.getColumnIndex("col_fu_action")));
                items.setDate(followupCursor.getString(followupCursor.getColumnIndex("col_fu_date")));
                items.setNote(followupCursor.getString(followupCursor.getColumnIndex("col_fu_note")));
                items.setCreatedOn(followupCursor.getString(followupCursor.getColumnIndex("created_on")));
                items.setCustomerName(customer_name);
                items.setCustomerMobile(customer_mobile);

                loaded.add(items);
            }
            // The follow-up cursor is closed only after all its rows are read; the database itself
            // is left open.
            followupCursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread. Cleared first so repeated loads after onActivityResult do not
            // duplicate entries.
            arrayList.clear();
            arrayList.addAll(loaded);
            mAdapter.notifyDataSetChanged();
        }
    }
}
