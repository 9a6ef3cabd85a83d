/*
 * Home dashboard fragment that schedules follow-up reminders and loads follow-up and lead
 * statistics from the local SQLite database on a background task, then shows them as tappable
 * tiles. The inner getData task fills the shared static DashboardItems in doInBackground and
 * copies it into the views in onPostExecute. The tile click handlers read those same counts later
 * to choose between a toast and opening the follow-up list. Follow-up tiles open
 * DashboardFollowUpList for a result, and onActivityResult reruns getData on RESULT_OK so the
 * counts refresh. Lead-status tiles instead swap a LeadMaster fragment, filtered by the matching
 * status string, into the host HomeScreen.
 */
package com.telrorio.leadtracker.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.leadtracker.Activites.AddNewLead;
import com.telrorio.leadtracker.Activites.AddNewProduct;
import com.telrorio.leadtracker.Activites.DashboardFollowUpList;
import com.telrorio.leadtracker.Activites.HomeScreen;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.DatabaseUntils;
import com.telrorio.leadtracker.Class.FollowUpAlertManager;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Dashboard extends Fragment {
    private ProgressBar prd;
    private View viewContent;
    private View viewEmpty;
    private TextView txtTodayFollowup,txtMissedFollowup,txtUpcomingFollowup,txtOpportunityAmount,
        txtConvertedAmount,txtNewLead,txtFollowingLead,txtParConvertedLead,txtConvertedLead,txtDeadLead;
    private View btnNewLead,btnNewProduct;
    private View viewTodayFollowUps,viewMissedFollowUps,viewUpcomingFollowUps, viewNewLead,viewFollowing,viewPConverted,
            viewConverted,viewDead;
    SQLiteDatabase db;
    Database mDbHelper;
    /**
     * Pattern comes from Helper; it formats both the money totals and the per-status lead counts
     * in onPostExecute.
     */
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);
    /**
     * Static, so it is shared across instances; each getData run replaces it with a fresh holder,
     * and the follow-up tile listeners read their zero checks from it.
     */
    public static DashboardItems dashDetails;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_dashboard,container,false);
        mDbHelper = new Database(getActivity());

        // Reminder scheduling runs every time this fragment's view is created, not just once per
        // app start.
        FollowUpAlertManager mAlarmManager = new FollowUpAlertManager(getActivity());
        mAlarmManager.setUpNextFollowupReminder();
        mAlarmManager.setMorningReminder();


        prd = (ProgressBar) mView.findViewById(R.id.view_dash_prd);
        viewContent = mView.findViewById(R.id.view_dash_content);
        viewEmpty = mView.findViewById(R.id.view_dash_empty);
        txtTodayFollowup = (TextView) mView.findViewById(R.id.txt_dash_today_followup);
        txtMissedFollowup = (TextView) mView.findViewById(R.id.txt_dash_missed);
        txtUpcomingFollowup = (TextView) mView.findViewById(R.id.txt_dash_upcoming);
        txtOpportunityAmount = (TextView) mView.findViewById(R.id.txt_dash_opportunity_amount);
        txtConvertedAmount = (TextView) mView.findViewById(R.id.txt_dash_converted_amount);
        txtNewLead = (TextView) mView.findViewById(R.id.txt_dash_new_lead);
        txtFollowingLead = (TextView) mView.findViewById(R.id.txt_dash_following);
        txtParConvertedLead = (TextView) mView.findViewById(R.id.txt_dash_p_converted);
        txtConvertedLead = (TextView) mView.findViewById(R.id.txt_dash_converted);
        txtDeadLead = (TextView) mView.findViewById(R.id.txt_dash_dead);
        btnNewLead = mView.findViewById(R.id.btn_dash_new_lead);
        btnNewProduct = mView.findViewById(R.id.btn_dash_new_product);
        viewTodayFollowUps = mView.findViewById(R.id.view_dash_today_followup);
        viewMissedFollowUps = mView.findViewById(R.id.view_dash_missed_followup);
        viewUpcomingFollowUps = mView.findViewById(R.id.view_dash_upcoming_followup);
        viewNewLead = mView.findViewById(R.id.view_dash_newleads);
        viewFollowing = mView.findViewById(R.id.view_dash_following);
        viewPConverted = mView.findViewById(R.id.view_dash_pconverted);
        viewConverted = mView.findViewById(R.id.view_dash_converted);
        viewDead = mView.findViewById(R.id.view_dash_dead);

        btnNewLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centre of the tapped button in its parent's coordinates, because getX/getY are
                // parent-relative; e.g. x=40, width=100 gives 90. It is passed as
                // X_POINTS/Y_POINTS for the started activity to use.
                int x= (int) (v.getX()+v.getWidth()/2);
                int y= (int) (v.getY()+v.getHeight()/2);
                Intent mIntent = new Intent(getActivity(), AddNewLead.class);
                mIntent.putExtra("X_POINTS",x);
                mIntent.putExtra("Y_POINTS",y);
                // Request code 1; if the activity ends with RESULT_OK, onActivityResult reloads
                // the dashboard so the new lead is counted.
                startActivityForResult(mIntent,1);
            }
        });

        btnNewProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int x= (int) (v.getX()+v.getWidth()/2);
                int y= (int) (v.getY()+v.getHeight()/2);
                Intent mIntent = new Intent(getActivity(), AddNewProduct.class);
                mIntent.putExtra("X_POINTS",x);
                mIntent.putExtra("Y_POINTS",y);
                // Started without a result, so adding a product never triggers a dashboard reload.
                startActivity(mIntent);
            }
        });
        // Loads the statistics off the UI thread; the progress bar stays visible until
        // onPostExecute hides it.
        new getData().execute();
        viewTodayFollowUps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the count stored by the latest getData run; zero shows a centred toast
                // instead of opening an empty list.
                if(dashDetails.getTodayFollowup() == 0){
                    Toast mToast = Toast.makeText(getActivity(),"You don't have any follow up today",Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER,0,0);
                    mToast.show();
                }else {
                    int x = (int) (v.getX() + v.getWidth() / 2);
                    int y = (int) (v.getY() + v.getHeight() / 2);
                    Intent mIntent = new Intent(getActivity(), DashboardFollowUpList.class);
                    mIntent.putExtra("X_POINTS", x);
                    mIntent.putExtra("Y_POINTS", y);
                    // The TYPE extra tells DashboardFollowUpList which group of follow-ups the
                    // tapped tile stands for.
                    mIntent.putExtra("TYPE", "TODAY");
                    startActivityForResult(mIntent, 1);
                }
            }
        });
        viewMissedFollowUps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dashDetails.getMissedFollowup() == 0){
                    Toast mToast = Toast.makeText(getActivity(),"You don't have any missed follow up",Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER,0,0);
                    mToast.show();
                }else {
                    int x = (int) (v.getX() + v.getWidth() / 2);
                    int y = (int) (v.getY() + v.getHeight() / 2);
                    Intent mIntent = new Intent(getActivity(), DashboardFollowUpList.class);
                    mIntent.putExtra("X_POINTS", x);
                    mIntent.putExtra("Y_POINTS", y);
                    mIntent.putExtra("TYPE", "MISSED");
                    startActivityForResult(mIntent, 1);
                }
            }
        });
        viewUpcomingFollowUps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dashDetails.getUpcomingFollowUp() == 0){
                    Toast mToast = Toast.makeText(getActivity(),"You don't have any upcoming follow up",Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER,0,0);
                    mToast.show();
                }else {
                    int x = (int) (v.getX() + v.getWidth() / 2);
                    int y = (int) (v.getY() + v.getHeight() / 2);
                    Intent mIntent = new Intent(getActivity(), DashboardFollowUpList.class);
                    mIntent.putExtra("X_POINTS", x);
                    mIntent.putExtra("Y_POINTS", y);
                    mIntent.putExtra("TYPE", "UPCOMING");
                    startActivityForResult(mIntent, 1);
                }
            }
        });
        viewNewLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument must equal a col_l_type value counted in getData so the list
                // matches the tile; the second becomes the screen title.
                attachLeadMaster("New","New Leads");
            }
        });
        viewFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachLeadMaster("Following","Following Leads");
            }
        });
        viewPConverted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachLeadMaster("Partially Converted","Partially Converted Leads");
            }
        });
        viewConverted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachLeadMaster("Converted","Converted Leads");
            }
        });
        viewDead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachLeadMaster("Dead","Dead Leads");
            }
        });

        return mView;
    }
    public void replaceFragment(Fragment fragment) {
        // Swaps the content of frame_layout_home with fade animations; the transaction is not
        // added to the back stack.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.frame_layout_home, fragment).commit();
    }
    /**
     * Casts the host to HomeScreen, so this fragment only works inside that activity; it flags
     * backPressStatus as 1 before showing the filtered LeadMaster list.
     */
    public void attachLeadMaster(String type,String title){
        ((HomeScreen)getActivity()).backPressStatus = 1;
        ((HomeScreen)getActivity()).setTitle(title);
        Fragment fragLeadMaster = new LeadMaster();
        Bundle bndNew = new Bundle();
        bndNew.putString("TYPE", type);
        fragLeadMaster.setArguments(bndNew);
        replaceFragment(fragLeadMaster);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code reloads on RESULT_OK; a cancelled or failed result leaves the shown
        // numbers unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            new getData().execute();
        }
    }

    /**
     * Background loader: doInBackground runs the follow-up and lead queries and fills dashDetails;
     * onPostExecute runs on the UI thread and writes the results into the views.
     */
    class getData extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            db = mDbHelper.getReadableDatabase();
            // A new holder per run keeps counts from adding up across reloads.
            dashDetails = new DashboardItems();
            String ddate = Helper.getCurrentDateTime("yyyy-MM-dd");
            // Bounds are text in yyyy-MM-dd HH:mm:ss form; compared as text, the 24:00:00 end
            // sorts after any 23:59:59 value of the same day, so the whole day is included.
            String[] whereArgs = new String[]{ddate+" 00:00:00",ddate+" 24:00:00","Pending"};
            Cursor cur = db.query("table_followup", null, "col_fu_date >= ? AND col_fu_date <= ? AND col_fu_status = ?",
                    whereArgs, null, null, null);
            // Only the row count is needed; the rows themselves are never read.
            dashDetails.setTodayFollowup(cur.getCount());
            whereArgs = new String[]{ddate+" 00:00:00","Pending"};
            cur.close();
            // Missed means still Pending with a date before today's midnight; there is no lower
            // bound, so every older pending follow-up counts.
            cur = db.query("table_followup", null, "col_fu_date < ? AND col_fu_status = ?", whereArgs, null, null, null);
            dashDetails.setMissedFollowup(cur.getCount());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String startDate = "",endDate="";
            Calendar startDay = null,endDay=null;
            try {
                Date date = df.parse(Helper.getCurrentDateTime("yyyy-MM-dd"));
                startDay = Calendar.getInstance();
                startDay.setTime(date);
                // If today is day D, the upcoming window runs from D+1 00:00:00 through D+8
                // 24:00:00, eight full days that start after today's window ends, so no follow-up
                // is counted as both today and upcoming.
                startDay.add(Calendar.DAY_OF_YEAR, 1);

                endDay=Calendar.getInstance();
                endDay.setTime(date);
                endDay.add(Calendar.DAY_OF_YEAR, 8);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            startDate = df.format(startDay.getTime());
            endDate = df.format(endDay.getTime());
            whereArgs = new String[]{startDate+" 00:00:00",endDate+" 24:00:00","Pending"};
            cur.close();
            cur = db.query("table_followup", null, "col_fu_date >= ? AND col_fu_date <= ? AND col_fu_status = ?",
                    whereArgs, null, null, null);
            dashDetails.setUpcomingFollowUp(cur.getCount());

            cur.close();
            // getCount gives the total number of leads, which onPostExecute uses to choose between
            // the empty view and the statistics.
            Cursor c_lead = db.rawQuery(DatabaseUntils.selectQuery("table_lead", null, null, null), null);
            dashDetails.setTotalLeads(c_lead.getCount());
            double opp_amt = 0,cov_amt = 0;
            int newleads = 0,nfollowingLeads = 0,npartiallyLeads = 0,nconvertedLeads = 0,ndeadLeads = 0;
            // Sums both amounts over every lead and tallies each status; e.g. leads with
            // opportunity amounts 100, 250 and 0 give opp_amt 350.
            while (c_lead.moveToNext()){
                opp_amt = opp_amt+c_lead.getDouble(c_lead.getColumnIndex("col_l_opportunity_amount"));
                cov_amt = cov_amt+c_lead.getDouble(c_lead.getColumnIndex("col_l_converted_amount"));
                String l_type = c_lead.getString(c_lead.getColumnIndex("col_l_type"));
                // A type that matches none of the five strings still adds to the total and the
                // amounts but to no status count.
                if(l_type.equals("New")){
                    newleads++;
                }else if(l_type.equals("Following")){
                    nfollowingLeads++;
                }else if(l_type.equals("Partially Converted")){
                    npartiallyLeads++;
                }else if(l_type.equals("Converted")){
                    nconvertedLeads++;
                }else if(l_type.equals("Dead")){
                    ndeadLeads++;
                }
            }
            dashDetails.setOpportunityAmount(opp_amt);
            dashDetails.setConvertedAmount(cov_amt);
            dashDetails.setNewLeads(newleads);
            dashDetails.setFollowingLeads(nfollowingLeads);
            dashDetails.setPartiallyLeads(npartiallyLeads);
            dashDetails.setConvertedLeads(nconvertedLeads);
            dashDetails.setDeadLeads(ndeadLeads);
            c_lead.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            prd.setVisibility(View.GONE);
            // With no leads the empty view replaces all content, so follow-up counts are hidden
            // even when follow-ups exist.
            if(dashDetails.getTotalLeads() == 0){
                viewEmpty.setVisibility(View.VISIBLE);
                viewContent.setVisibility(View.GONE);
            }else {
                // Follow-up counts are shown as plain integers, while amounts and lead counts go
                // through the shared formatter.
                txtTodayFollowup.setText(""+dashDetails.getTodayFollowup());
                txtMissedFollowup.setText(""+dashDetails.getMissedFollowup());
                txtUpcomingFollowup.setText(""+dashDetails.getUpcomingFollowUp());
                txtOpportunityAmount.setText(formatter.format(dashDetails.getOpportunityAmount()));
                txtConvertedAmount.setText(formatter.format(dashDetails.getConvertedAmount()));
                txtNewLead.setText(formatter.format(dashDetails.getNewLeads()));
                txtFollowingLead.setText(formatter.format(dashDetails.getFollowingLeads()));
                txtParConvertedLead.setText(formatter.format(dashDetails.getPartiallyLeads()));
                txtConvertedLead.setText(formatter.format(dashDetails.getConvertedLeads()));
                txtDeadLead.setText(formatter.format(dashDetails.getDeadLeads()));
                viewEmpty.setVisibility(View.GONE);
                viewContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plain holder for one dashboard snapshot; every field starts at zero and is set only by
     * getData.
     */
    class DashboardItems{
        int totalLeads = 0;
        int todayFollowup = 0;
        int missedFollowup = 0;
        double opportunityAmount = 0.0;
        double convertedAmount = 0.0;
        int newLeads = 0;
        int followingLeads = 0;
        int partiallyLeads = 0;
        int convertedLeads = 0;
        int deadLeads = 0;
        int upcomingFollowUp = 0;

        public int getTotalLeads() {
            return totalLeads;
        }

        public void setTotalLeads(int totalLeads) {
            this.totalLeads = totalLeads;
        }

        public int getTodayFollowup() {
            return todayFollowup;
        }

        public void setTodayFollowup(int todayFollowup) {
            this.todayFollowup = todayFollowup;
        }

        public int getMissedFollowup() {
            return missedFollowup;
        }

        public void setMissedFollowup(int missedFollowup) {
            this.missedFollowup = missedFollowup;
        }

        public double getOpportunityAmount() {
            return opportunityAmount;
        }

        public void setOpportunityAmount(double opportunityAmount) {
            this.opportunityAmount = opportunityAmount;
        }

        public double getConvertedAmount() {
            return convertedAmount;
        }

        public void setConvertedAmount(double convertedAmount) {
            this.convertedAmount = convertedAmount;
        }

        public int getNewLeads() {
            return newLeads;
        }

        public void setNewLeads(int newLeads) {
            this.newLeads = newLeads;
        }

        public int getFollowingLeads() {
            return followingLeads;
        }

        public void setFollowingLeads(int followingLeads) {
            this.followingLeads = followingLeads;
        }

        public int getPartiallyLeads() {
            return partiallyLeads;
        }

        public void setPartiallyLeads(int partiallyLeads) {
            this.partiallyLeads = partiallyLeads;
        }

        public int getConvertedLeads() {
            return convertedLeads;
        }

        public void setConvertedLeads(int convertedLeads) {
            this.convertedLeads = convertedLeads;
        }

        public int getDeadLeads() {
            return deadLeads;
        }

        public void setDeadLeads(int deadLeads) {
            this.deadLeads = deadLeads;
        }

        public int getUpcomingFollowUp() {
            return upcomingFollowUp;
        }

        public void setUpcomingFollowUp(int upcomingFollowUp) {
            this.upcomingFollowUp = upcomingFollowUp;
        }
    }
}
