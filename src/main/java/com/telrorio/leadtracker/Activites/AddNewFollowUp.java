/*
 * Schedules a follow up on a lead. The screen collects an action, an optional note and a follow up
 * date and time. When the checkbox is ticked it also collects an earlier reminder date and time,
 * then writes one row to table_followup. The picker dialogs keep two forms of each choice: a
 * sortable storage string in the selected* fields and a readable label in the TextViews. The flag
 * field carries the same-day result from the reminder date dialog to the reminder time dialog.
 * Saving validates the inputs, inserts the row, marks the lead as Following on its first follow
 * up, asks FollowUpAlertManager to set the next reminder and closes with a circular un-reveal;
 * opening plays a circular reveal from a point passed in the intent.
 */
package com.telrorio.leadtracker.Activites;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.DatabaseUntils;
import com.telrorio.leadtracker.Class.FollowUpAlertManager;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddNewFollowUp extends AppCompatActivity {

    /**
     * Reassigned on each save, first to a readable and then to a writable handle from mDbHelper.
     */
    SQLiteDatabase db;
    Database mDbHelper;

    private View rootLayout;
    private View subLayout;
    private EditText edtAction,edtNote;
    private TextView txtDate,txtTime,txtBeforeDate,txtBeforeTime;
    /**
     * Storage forms of the picked values: dates as yyyy-MM-dd and times as HH:mm:00, so joined
     * with a space they compare as text in time order. They stay null until a dialog is accepted,
     * while the TextViews show the dd MMM yyyy and hh:mm AM/PM forms. leadId is the lead the new
     * row belongs to.
     */
    String selectedDate,selectedTime,selectedBeforeDate,selectedBeforeTime,leadId;
    /**
     * Intent extra keys for the centre of the opening reveal, in rootLayout's coordinates.
     */
    public static final String X_POINTS = "X_POINTS";
    public static final String Y_POINTS = "Y_POINTS";
    /**
     * Centre of the circular animation; set from the intent on opening and overwritten with the
     * tapped view's centre before closing.
     */
    private int revealX;
    private int revealY;
    private CheckBox checbox;
    private View viewBeofretime;
    /**
     * 1 when the accepted reminder date equals the follow up date, which makes pickTime require
     * the reminder time to be earlier than selectedTime; 0 otherwise.
     */
    int flag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_follow_up);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(this.getResources().getString(R.string.font_regular))//ADD APLICATION FONT
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );

        // onFollowupAddClick uses this both as the new row's lead id and as the sr_id of the lead
        // it may update.
        leadId=getIntent().getStringExtra(LeadDetails.ID);
        mDbHelper = new Database(this);
        setTitle("Add New Follow Up");
        //initilize the event for animatate the view
        final Intent intent = getIntent();
        // Must run before the visibility and listener code below, which uses the views it looks
        // up.
        initV();
        // The reveal runs only on a fresh start; after a restore, below Lollipop, or without both
        // extras, the layouts are shown at once.
        if (savedInstanceState == null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                intent.hasExtra(X_POINTS) &&
                intent.hasExtra(Y_POINTS)) {
            rootLayout.setVisibility(View.INVISIBLE);
            revealX = intent.getIntExtra(X_POINTS, 0);
            revealY = intent.getIntExtra(Y_POINTS, 0);
            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Width and height are 0 until layout is done, which would give the reveal a zero
                // radius. So it waits for the first layout pass, then removes the listener so the
                // reveal plays only once.
                viewTreeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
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

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 picks the follow up value and 1 the reminder value, in both pickDate and
                // pickTime.
                pickDate(0);
            }
        });

        txtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               pickTime(0);
            }
        });
        txtBeforeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(1);
            }
        });

        txtBeforeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(1);
            }
        });

        checbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding only changes visibility; reminder values already picked stay in their
                // fields, and saving ignores them while the box is unticked.
                if(isChecked){
                    viewBeofretime.setVisibility(View.VISIBLE);
                }else{
                    viewBeofretime.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * onCreate passes a String, so Java overload resolution picks this method over Activity's
     * setTitle(CharSequence). The subtitle comes from the "sub_title" extra.
     */
    public void setTitle(String title){
        TextView txtToolbar=(TextView) findViewById(R.id.txt_actiobar_title);
        TextView txtToolbarSubTitle=(TextView)findViewById(R.id.txt_actiobar_subtitle);
        txtToolbar.setText(title);
        txtToolbarSubTitle.setText(getIntent().getStringExtra("sub_title"));
    }

    public void initV(){
        rootLayout = findViewById(R.id.root_add_new_followup);
        viewBeofretime=findViewById(R.id.view_add_followup_before_time);
        subLayout = findViewById(R.id.sub_add_new_followup);
        edtAction=(EditText)findViewById(R.id.edt_add_followup_action);
        edtNote=(EditText)findViewById(R.id.edt_add_followup_note);
        txtDate=(TextView)findViewById(R.id.txt_add_followup_date);
        txtTime=(TextView)findViewById(R.id.txt_add_followup_time);
        txtBeforeDate=(TextView)findViewById(R.id.txt_add_followup_before_date);
        txtBeforeTime=(TextView)findViewById(R.id.txt_add_followup_before_time);
        checbox=(CheckBox)findViewById(R.id.checkbox_add_followup_before_time);
    }

    public void onFollowupAddClick(View view){
        // The checks after the action test the labels, which pickDate and pickTime fill only
        // together with the matching selected* field.
        if(Helper.getEdtValue(edtAction).isEmpty()){
            edtAction.setError("Action required");
            edtAction.requestFocus();
            return;
        }else if(txtDate.getText().toString().trim().isEmpty()){
            Toast toast=Toast.makeText(this,"Select Upcoming date",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }else if(txtTime.getText().toString().trim().isEmpty()){
            Toast toast=Toast.makeText(this,"Select Time",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }else if(checbox.isChecked()){
            if(txtBeforeDate.getText().toString().trim().isEmpty()){
                Toast toast=Toast.makeText(this,"Select before reminder date",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }else if(txtBeforeTime.getText().toString().trim().isEmpty()){
                Toast toast=Toast.makeText(this,"Select before reminder time",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            // Example: follow up at 14:30:00 and reminder at 09:05:00 on the same day compare
            // greater than zero, so the save goes on.
            String upcomingDateTime=selectedDate+" "+selectedTime;
            String upcomingBeforeDateTime=selectedBeforeDate+" "+(selectedBeforeTime);
            // Both values are "yyyy-MM-dd HH:mm:ss" strings, which compare in time order, so the
            // reminder must come before the follow up; equality means the same minute.
            if(upcomingDateTime.compareTo(upcomingBeforeDateTime)<=0){
                Toast toast=Toast.makeText(this,upcomingDateTime.equals(upcomingBeforeDateTime)?"Both time is equals":"Reminder must be before the follow up",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        }

        db = mDbHelper.getReadableDatabase();
        String leadFollowupQuery= DatabaseUntils.selectQuery("table_followup","col_fu_lead_id",leadId,null);
        Cursor leadFollowups=db.rawQuery(leadFollowupQuery,null);
        // Counted before the insert below; counting after it would always find at least the new
        // row, and the lead would never be moved to Following.
        int totalFollowups=leadFollowups.getCount();
        leadFollowups.close();

        db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("col_fu_lead_id", leadId);
        values.put("col_fu_action", Helper.getEdtValue(edtAction));
        values.put("col_fu_note", Helper.getEdtValue(edtNote));
        // Stored as yyyy-MM-dd HH:mm:00, the same form the checks above compare.
        values.put("col_fu_date", selectedDate+" "+(selectedTime));
        // Both reminder columns are written only when the box is ticked; otherwise they are left
        // out of the insert.
        if(checbox.isChecked())
        {
            values.put("col_fu_before_reminder_time",selectedBeforeDate+" "+(selectedBeforeTime));
            values.put("col_fu_is_set_before_reminder",1);

        }
        values.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
        db.insert("table_followup", null, values);

        // first follow up for this lead moves it to the "Following" state
        if (totalFollowups==0) {
            ContentValues values2 = new ContentValues();
            values2.put("col_l_type", "Following");
            String whereClause2= "sr_id = ?";
            String[] whereArgs2 = { leadId };
            db.update("table_lead", values2, whereClause2, whereArgs2);
        }

        setResult(RESULT_OK);
        Toast.makeText(this,"Follow up scheduled",Toast.LENGTH_SHORT).show();
        new FollowUpAlertManager(this).setUpNextFollowupReminder();
        // Centre of the tapped view in its parent's coordinates: a view at x 100 with width 50
        // gives revealX 125. width / 2 is integer division, so an odd width of 51 adds 25.
        revealX = (int) (view.getX() + view.getWidth() / 2);
        revealY = (int) (view.getY() + view.getHeight() / 2);
        unRevealActivity();
    }

    public void pickDate(final int type){
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.dialog_datepicker, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(subView);
        final AlertDialog alertDialog=builder.create();
        final DatePicker datePicker=(DatePicker)subView.findViewById(R.id.datepicker_dialog);
        Button btnCancel=(Button)subView.findViewById(R.id.btn_datepicker_cancel);
        Button btnChange=(Button) subView.findViewById(R.id.btn_datepicker_change);
        // Days before today cannot be picked.
        datePicker.setMinDate(System.currentTimeMillis());
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calender = Calendar.getInstance();
                // Only year, month and day are set; the time of day stays at now, which the
                // yyyy-MM-dd format drops.
                calender.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");

                if(type==0) {

                    selectedDate = simpledateformat.format(calender.getTime());
                    txtDate.setText(Helper.changeDateFormate(selectedDate, "yyyy-MM-dd", "dd MMM yyyy"));

                }
                else{

                     // kept only once accepted, so a refused date never replaces the shown one
                     String beforeDate = simpledateformat.format(calender.getTime());

                    if (beforeDate != null && !beforeDate.isEmpty()) {
                        // the reminder date may not lie after the follow up date
                        if (selectedDate == null || beforeDate.compareTo(selectedDate) > 0) {
                            Toast.makeText(AddNewFollowUp.this, "Enter Valid Date", Toast.LENGTH_LONG).show();

                            datePicker.requestFocus();
                            return;
                        }
                        selectedBeforeDate = beforeDate;
                        // flag is set here and read by pickTime, so the same-day time check
                        // applies to reminder times picked after this date.
                        if(selectedBeforeDate.compareTo(selectedDate)==0){
                            // same day: the reminder time is checked against the follow up time
                            flag=1;
                            txtBeforeDate.setText(Helper.changeDateFormate(selectedBeforeDate, "yyyy-MM-dd", "dd MMM yyyy"));
                        }
                        else {
                            flag=0;
                            txtBeforeDate.setText(Helper.changeDateFormate(selectedBeforeDate, "yyyy-MM-dd", "dd MMM yyyy"));
                        }

                    }
                    else
                        alertDialog.dismiss();
                }
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void pickTime(final int type){
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.dialog_timepicker, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(subView);
        final AlertDialog alertDialog=builder.create();
        final TimePicker timePicker=(TimePicker)subView.findViewById(R.id.timepicker_dialog);
        Button btnCancel=(Button)subView.findViewById(R.id.btn_timepicker_cancel);
        Button btnChange=(Button) subView.findViewById(R.id.btn_timepicker_change);

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentHour gives 0 to 23.
                int hour = timePicker.getCurrentHour();
                int min = timePicker.getCurrentMinute();
                Log.i("hour",String.valueOf(hour));
                if(type==0){
                    // Built before hour is converted to 12-hour form below, so storage keeps
                    // 24-hour time; hour 14 and min 5 give 14:05:00.
                    selectedTime =  new StringBuilder().append((hour < 10) ? "0" : "").append(hour).append(":").append((min < 10) ? "0" : "").append(min).append(":00").toString();

                    String AM_PM="AM";
                    // 24-hour to 12-hour label: 14 becomes 02 PM, 0 becomes 12 AM, 12 stays 12 PM
                    // and 1 to 11 stay AM, so 14:05 shows as 02:05 PM.
                    if(hour>12) {
                        AM_PM="PM";
                        hour = hour - 12;
                    }
                    else if(hour==0){
                        hour=12;
                    }
                    else if(hour==12){
                        AM_PM="PM";
                    }
                    txtTime.setText(new StringBuilder().append((hour < 10) ? "0" : "").append(hour).append(":").append((min < 10) ? "0" : "").append(min).append(" ").append(AM_PM).toString());
                }
                else{
                    // kept only once accepted, so a refused time never replaces the shown one
                    String beforeTime = new StringBuilder().append((hour < 10) ? "0" : "").append(hour).append(":").append((min < 10) ? "0" : "").append(min).append(":00").toString();

                    // Same conversion as above; beforeTime was already built from the 24-hour
                    // value.
                    String AM_PM="AM";
                    if(hour>12) {
                        AM_PM="PM";
                        hour = hour - 12;
                    }
                    else if(hour==0){
                        hour=12;
                    }
                    else if(hour==12){
                        AM_PM="PM";
                    }

                    // Same-day reminders must be strictly earlier than the follow up time. With
                    // selectedTime 14:30:00, 09:05:00 passes and 14:30:00 is refused. The return
                    // leaves the dialog open and the previous reminder time unchanged.
                    if(flag==1){
                        if(selectedTime == null || beforeTime.compareTo(selectedTime)>=0){
                            Toast.makeText(AddNewFollowUp.this, "Enter Valid Time", Toast.LENGTH_LONG).show();
                            timePicker.requestFocus();
                            return;
                        }
                    }

                    selectedBeforeTime = beforeTime;
                    txtBeforeTime.setText(new StringBuilder().append((hour < 10) ? "0" : "").append(hour).append(":").append((min < 10) ? "0" : "").append(min).append(" ").append(AM_PM).toString());
                }
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the font set up in onCreate to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void revealActivity(int x, int y) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 10% beyond the larger side; a 1080 by 1920 layout gives 2112.
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);

            // create the animator for this view (the start radius is zero)
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, x, y, 0, finalRadius);
            circularReveal.setDuration(400);
            circularReveal.setInterpolator(new AccelerateInterpolator());

            // make the view visible and start the animation
            rootLayout.setVisibility(View.VISIBLE);
            circularReveal.start();

            // subLayout is shown as the animation starts, not after it ends.
            subLayout.setVisibility(View.VISIBLE);
        } else {
            // Below Lollipop there is no circular reveal, so the activity just closes.
            finish();
        }
    }

    /**
     * Closing path shared by save, back and close. It shrinks the circle to radius 0 around
     * revealX and revealY and finishes when the animation ends; below Lollipop it finishes at
     * once.
     */
    protected void unRevealActivity() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            // Hidden first so the inner content is gone while the outer layout shrinks.
            subLayout.setVisibility(View.INVISIBLE);
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                    rootLayout, revealX, revealY, finalRadius, 0);

            circularReveal.setDuration(400);
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Keeps the layout hidden once the shrinking clip ends, until finish() closes
                    // the activity.
                    rootLayout.setVisibility(View.INVISIBLE);
                    finish();
                }
            });
            circularReveal.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default close. Back uses the last stored centre: the intent's point, or 0,0
        // if the reveal branch never read one.
        unRevealActivity();
    }

    public void onCloseClick(View view) {
        // Same centre calculation as on save, from the tapped close view.
        revealX = (int) (view.getX() + view.getWidth() / 2);
        revealY = (int) (view.getY() + view.getHeight() / 2);
        unRevealActivity();
    }
}
