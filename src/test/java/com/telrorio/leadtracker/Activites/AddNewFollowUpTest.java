package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.Activites.LeadDetailsTest.*;
import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddNewFollowUpTest {

    @Before
    public void setUp() {
        inlineAsyncTasks();
    }

    public static void pickDate(Activity a, int field, int offset) {
        click(a, field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        ((DatePicker) dialog.findViewById(R.id.datepicker_dialog)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.btn_datepicker_change).performClick();
        idle();
    }

    public static void pickTime(Activity a, int field, int hour, int minute) {
        click(a, field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timepicker_dialog);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.btn_timepicker_change).performClick();
        idle();
    }

    /** Fills action, date and time as the user does. */
    public static void schedule(AddNewFollowUp a, String action, int offset, int hour, int minute) {
        ((EditText) a.findViewById(R.id.edt_add_followup_action)).setText(action);
        pickDate(a, R.id.txt_add_followup_date, offset);
        pickTime(a, R.id.txt_add_followup_time, hour, minute);
    }

    /** The next alarm: its time, then the type and follow-up id it carries. */
    static void alarm(String at, String type, String id) throws Exception {
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(at).getTime(), next.getTriggerAtMs());
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertEquals(type + " " + id, fired.getStringExtra("type") + " " + fired.getStringExtra("id"));
    }

    @Test
    public void job12_followUpWithEarlierReminderIsSavedLeadFollowsAndReminderIsSet() throws Exception {
        String ann = lead("Ann", "New", day(-1, "10:00:00"));
        AddNewFollowUp a = start(AddNewFollowUp.class, ann);
        assertEquals("Ann", text(a, R.id.txt_actiobar_subtitle));
        press(a, "Save");
        assertEquals("Action required", ((EditText) a.findViewById(R.id.edt_add_followup_action)).getError().toString());

        ((EditText) a.findViewById(R.id.edt_add_followup_note)).setText("Bring samples");
        schedule(a, "Visit", 1, 14, 5);
        click(a, R.id.checkbox_add_followup_before_time);
        pickDate(a, R.id.txt_add_followup_before_date, 1);
        pickTime(a, R.id.txt_add_followup_before_time, 9, 15);
        press(a, "Save");

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Following", value("table_lead", ann, "col_l_type"));
        assertEquals("Visit|Bring samples|" + day(1, "14:05:00") + "|" + day(1, "09:15:00") + "|1|Pending", value("table_followup", "1",
                "col_fu_action||'|'||col_fu_note||'|'||col_fu_date||'|'||col_fu_before_reminder_time||'|'||col_fu_is_set_before_reminder||'|'||col_fu_status"));
        alarm(day(1, "09:15:00"), "before", "1");
    }

    @Test
    public void checksStopAtFirstMissingOrInvalidValueAndOnlyFirstFollowUpChangesType() throws Exception {
        int date = R.id.txt_add_followup_before_date, time = R.id.txt_add_followup_before_time;
        String ann = lead("Ann", "Converted", day(-1, "10:00:00"));
        String earlier = followUp(ann, day(1, "08:00:00"), "Pending");
        AddNewFollowUp a = start(AddNewFollowUp.class, ann);
        ((EditText) a.findViewById(R.id.edt_add_followup_action)).setText("Visit");
        press(a, "Save");
        assertEquals("Select Upcoming date", getTextOfLatestToast());
        pickDate(a, R.id.txt_add_followup_date, 3);
        press(a, "Save");
        assertEquals("Select Time", getTextOfLatestToast());
        pickTime(a, R.id.txt_add_followup_time, 11, 0);
        click(a, R.id.checkbox_add_followup_before_time);
        press(a, "Save");
        assertEquals("Select before reminder date", getTextOfLatestToast());

        // A reminder after the follow-up day, or later the same day, is refused in its picker.
        pickDate(a, date, 4);
        assertEquals("Enter Valid Date", getTextOfLatestToast());
        assertEquals("", text(a, date));
        pickDate(a, date, 3);
        pickTime(a, time, 11, 0);
        assertEquals("Enter Valid Time", getTextOfLatestToast());
        assertEquals("", text(a, time));
        press(a, "Save");
        assertEquals("Select before reminder time", getTextOfLatestToast());
        // A time picked on another day is only caught on saving once the day is the same.
        pickDate(a, date, 2);
        pickTime(a, time, 11, 0);
        pickDate(a, date, 3);
        press(a, "Save");
        assertEquals("Both time is equals", getTextOfLatestToast());
        assertFalse(a.isFinishing());

        pickTime(a, time, 10, 45);
        // A follow-up moved before its reminder is caught on saving.
        pickTime(a, R.id.txt_add_followup_time, 10, 0);
        press(a, "Save");
        assertEquals("Reminder must be before the follow up", getTextOfLatestToast());
        pickTime(a, R.id.txt_add_followup_time, 11, 0);
        // A refused reminder time or date, then Cancel, leaves the one shown to be saved.
        pickTime(a, time, 11, 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_timepicker_cancel).performClick();
        pickDate(a, date, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_datepicker_cancel).performClick();
        press(a, "Save");
        assertTrue(a.isFinishing());
        assertEquals(day(3, "10:45:00"), value("table_followup", "2", "col_fu_before_reminder_time"));
        assertEquals("Converted", value("table_lead", ann, "col_l_type"));
        // The reminder goes to the soonest pending moment of all follow-ups.
        alarm(day(1, "08:00:00"), "current", earlier);
    }
}
