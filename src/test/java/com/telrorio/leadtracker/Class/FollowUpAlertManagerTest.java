/*
 * Tests how follow-up reminders are scheduled through AlarmManager and delivered by AlarmReceiver.
 * FollowUpAlertManager keeps one alarm for the earliest pending moment, taken from follow-up dates
 * or enabled before-times and tagged CURRENT or BEFORE. It keeps a separate morning alarm at
 * 09:00, and each alarm has its own request code. When fired, an alarm posts a notification if
 * there is something to report and is armed again; a boot broadcast arms both. The helpers insert
 * rows the way the add screen stores them and find alarms by request code.
 */
package com.telrorio.leadtracker.Class;

import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.telrorio.leadtracker.Activites.HomeScreen;
import com.telrorio.leadtracker.Activites.LeadDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FollowUpAlertManagerTest {

    static final long DAY = AlarmManager.INTERVAL_DAY;
    /**
     * Uses the same text format as the follow-up table, so times written here parse back to the
     * exact millisecond values compared against alarm trigger times.
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    AlarmManager alarmManager;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        inlineAsyncTasks();
        alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns a time relative to now, so at(DAY) is this time tomorrow and at(-DAY) this time
     * yesterday; the format drops milliseconds.
     */
    static String at(long fromNow) {
        return FORMAT.format(new Date(System.currentTimeMillis() + fromNow));
    }

    /**
     * Converts a stored time back to epoch milliseconds for exact comparison with triggerAtTime.
     */
    static long time(String date) throws Exception {
        return FORMAT.parse(date).getTime();
    }

    static long lead(String name) {
        return insert("table_lead", "col_l_cname", name, "col_l_type", "Following");
    }

    /** A follow-up as AddNewFollowUp stores it; before is null when no earlier reminder is set. */
    static long followUp(long lead, String date, String before, String status) {
        ContentValues values = new ContentValues();
        values.put("col_fu_lead_id", String.valueOf(lead));
        values.put("col_fu_action", "Call");
        values.put("col_fu_date", date);
        values.put("col_fu_status", status);
        // The before-time and its flag are set together; the second test shows that a before-time
        // without the flag is ignored.
        if (before != null) {
            values.put("col_fu_before_reminder_time", before);
            values.put("col_fu_is_set_before_reminder", 1);
        }
        return db().insert("table_followup", null, values);
    }

    /** The alarm armed under the given request code, or null. */
    ScheduledAlarm alarm(int requestCode) {
        // Both alarms target AlarmReceiver, so they are told apart only by the PendingIntent
        // request code.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    ScheduledAlarm followUpAlarm() {
        return alarm(FollowUpAlertManager.ALARM_SINGLE_INTENT_REQUEST_CODE);
    }

    void assertFollowUpAlarm(long followUp, String type, String date) throws Exception {
        ScheduledAlarm alarm = followUpAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(followUp), intent.getStringExtra(FollowUpAlertManager.ID));
        assertEquals(type, intent.getStringExtra(FollowUpAlertManager.TYPE));
        // Compares exact milliseconds, so the alarm must be set at the parsed stored time.
        assertEquals(time(date), alarm.triggerAtTime);
    }

    void fire(ScheduledAlarm alarm) {
        shadowOf(alarmManager).fireAlarm(alarm);
        idle();
    }

    @Test
    public void job14_remindersNotifyOpenTheLeadAndAreArmedAgainAfterBoot() throws Exception {
        long ravi = lead("Ravi");
        long asha = lead("Asha");
        String before = at(DAY);
        long first = followUp(asha, at(2 * DAY), before, "Pending");
        String next = at(3 * DAY);
        long second = followUp(ravi, next, null, "Pending");
        String today = Helper.getCurrentDateTime("yyyy-MM-dd");
        // Today's entries just after midnight are already past, so none becomes the next reminder,
        // but they count toward the morning summary.
        followUp(asha, today + " 00:00:01", null, "Pending");
        followUp(ravi, today + " 00:00:02", null, "Pending");
        // The Taken entry is left out of today's count, which makes the summary 2 rather than 3.
        followUp(ravi, today + " 00:00:03", null, "Taken");

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // Exactly two alarms: the single follow-up alarm and the morning one.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        // The first follow-up's before-time, one day out, beats its own date (two days) and the
        // second follow-up's date (three days).
        assertFollowUpAlarm(first, FollowUpAlertManager.BEFORE, before);
        long nine = time(today + " 09:00:00");
        // The morning alarm is at 09:00 today if that is still ahead, otherwise 09:00 tomorrow;
        // for example, at 10:30 it is tomorrow.
        long morning = nine > System.currentTimeMillis() ? nine : nine + DAY;
        assertEquals(morning, alarm(FollowUpAlertManager.ALARM_MORNING_INTENT_REQUEST_CODE).triggerAtTime);

        fire(followUpAlarm());
        // The notification id is the follow-up's row id.
        Notification reminder = notifications.getNotification((int) first);
        assertEquals("Upcoming follow up: Asha", reminder.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(HomeScreen.class.getName(), open.getComponent().getClassName());
        // Opening HomeScreen with the notification's intent makes it go on to LeadDetails for that
        // lead.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, open).setup().get();
        Intent details = nextStarted(home);
        assertEquals(LeadDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(String.valueOf(asha), details.getStringExtra(LeadDetails.ID));

        // Tapped (auto cancel), then taken before its alarm goes off: nothing is raised and the
        // other follow-up is armed.
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ContentValues taken = new ContentValues();
        taken.put("col_fu_status", "Taken");
        // Marked Taken before the alarm fires, so firing it posts nothing for this follow-up.
        db().update("table_followup", taken, "sr_id = ?", new String[]{String.valueOf(first)});
        fire(followUpAlarm());
        assertEquals(0, notifications.size());
        // Firing re-arms the alarm for the next pending moment, which is the second follow-up's
        // own date.
        assertFollowUpAlarm(second, FollowUpAlertManager.CURRENT, next);

        fire(alarm(FollowUpAlertManager.ALARM_MORNING_INTENT_REQUEST_CODE));
        Notification daily = notifications.getNotification(AlarmReceiver.MORNING_NOTIFICATION_ID);
        assertEquals("You have 2 follow ups today", daily.extras.getString(Notification.EXTRA_TEXT));
        Intent app = shadowOf(daily.contentIntent).getSavedIntent();
        assertEquals(HomeScreen.class.getName(), app.getComponent().getClassName());
        assertNull(app.getExtras());
        // Firing the morning alarm leaves it armed for the next day.
        assertNotNull(alarm(FollowUpAlertManager.ALARM_MORNING_INTENT_REQUEST_CODE));
    }

    @Test
    public void nextReminderIsTheEarliestPendingMomentAmongDatesAndEnabledBeforeTimes() throws Exception {
        FollowUpAlertManager manager = new FollowUpAlertManager(app());
        long lead = lead("Asha");
        manager.setUpNextFollowupReminder();
        // With no follow-up rows, no follow-up alarm is set.
        assertNull("no follow-ups, no alarm", followUpAlarm());

        // A past pending entry and a cancelled one are both skipped, so the two-day pending date
        // becomes the reminder.
        followUp(lead, at(-DAY), null, "Pending");
        followUp(lead, at(DAY / 2), null, "Cancel");
        String date = at(2 * DAY);
        long current = followUp(lead, date, null, "Pending");
        manager.setUpNextFollowupReminder();
        assertFollowUpAlarm(current, FollowUpAlertManager.CURRENT, date);

        // A before time later than another follow-up's date loses to that date.
        followUp(lead, at(5 * DAY), at(3 * DAY), "Pending");
        manager.setUpNextFollowupReminder();
        assertFollowUpAlarm(current, FollowUpAlertManager.CURRENT, date);

        // A before time whose flag is off is not a reminder.
        ContentValues off = new ContentValues();
        // Sets a one-day before-time but leaves its flag unset, so it must not displace the
        // two-day date.
        off.put("col_fu_before_reminder_time", at(DAY));
        db().update("table_followup", off, "sr_id = ?", new String[]{String.valueOf(current)});
        manager.setUpNextFollowupReminder();
        assertFollowUpAlarm(current, FollowUpAlertManager.CURRENT, date);

        // Equal times: the follow-up's own time wins.
        String sameTime = at(DAY);
        long same = followUp(lead, sameTime, null, "Pending");
        followUp(lead, at(4 * DAY), sameTime, "Pending");
        manager.setUpNextFollowupReminder();
        assertFollowUpAlarm(same, FollowUpAlertManager.CURRENT, sameTime);
        // Still one alarm, so rescheduling replaces the follow-up alarm rather than adding one; no
        // boot has run, so there is no morning alarm.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void alarmsWithNothingToTellPostNothingButStayArmed() {
        // No lead has id 999, so the receiver finds the follow-up but nothing to name in a
        // notification.
        long gone = followUp(999, at(DAY), null, "Pending");
        Intent intent = new Intent(app(), AlarmReceiver.class);
        intent.putExtra(FollowUpAlertManager.ID, String.valueOf(gone));
        intent.putExtra(FollowUpAlertManager.TYPE, FollowUpAlertManager.CURRENT);
        // The receiver is called directly; it must post nothing yet still arm the next follow-up
        // alarm.
        new AlarmReceiver().onReceive(app(), intent);
        assertEquals("its lead is gone", 0, notifications.size());
        assertNotNull(followUpAlarm());

        Intent morning = new Intent(app(), AlarmReceiver.class);
        // A MORNING intent carries no ID; with no follow-ups today nothing is posted, but the
        // morning alarm is armed again.
        morning.putExtra(FollowUpAlertManager.TYPE, FollowUpAlertManager.MORNING);
        new AlarmReceiver().onReceive(app(), morning);
        assertEquals("no follow-up today", 0, notifications.size());
        assertNotNull(alarm(FollowUpAlertManager.ALARM_MORNING_INTENT_REQUEST_CODE));
    }
}
