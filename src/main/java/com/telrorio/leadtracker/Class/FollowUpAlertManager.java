/*
 * Schedules device alarms that broadcast to AlarmReceiver, one for the next pending follow-up and
 * one for a daily 09:00 reminder. setUpNextFollowupReminder reads the follow-up table and picks
 * the earliest future due time or early-reminder time. It passes that row's id and kind to
 * setAlarm, which keeps a single follow-up alarm slot. setMorningReminder keeps a separate slot
 * under its own request code. Dates are compared in SQL and parsed as yyyy-MM-dd HH:mm:ss text, so
 * stored columns must use that zero-padded format for ordering to be chronological.
 */
package com.telrorio.leadtracker.Class;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FollowUpAlertManager {

    /**
     * Values written into the TYPE extra so the receiver can tell a due-time alert, an early alert
     * and the daily reminder apart.
     */
    public static final String CURRENT = "current";
    public static final String BEFORE = "before";
    public static final String MORNING = "morning";

    /**
     * Intent extra keys; the morning alarm carries only TYPE, with no ID.
     */
    public static final String ID = "id";
    public static final String TYPE = "type";

    public static final String EVERYDAY_ONCE_REMINDER_TIME = "09:00:00";

    /**
     * Distinct request codes give each kind its own PendingIntent, so rescheduling the follow-up
     * alarm does not replace the morning alarm, and the reverse.
     */
    public static final int ALARM_SINGLE_INTENT_REQUEST_CODE = 1000;
    public static final int ALARM_MORNING_INTENT_REQUEST_CODE = 1001;
    public static final int ALARM_AUTOBACKUP_INTENT_REQUEST_CODE = 1002;

    Context context;

    public FollowUpAlertManager(Context context) {
        this.context = context;
    }

    public void setUpNextFollowupReminder() {
        // Opened on every call and closed at the end, after both cursors.
        SQLiteDatabase db = new Database(context).getReadableDatabase();

        // Earliest pending follow-up strictly after now; the text comparison and ordering match
        // time order only because both sides share the same fixed-width format.
        Cursor currentDatabaseCursor = db.query("table_followup", null,
                "col_fu_date > ? AND col_fu_status = ?",
                new String[]{Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), "Pending"},
                null,
                null,
                "col_fu_date ASC",
                "1");

        // Earliest pending early reminder still ahead, limited to rows whose before-reminder flag
        // is 1.
        Cursor beforeDatabaseCursor = db.query("table_followup", null,
                "col_fu_before_reminder_time > ? AND col_fu_status = ? AND col_fu_is_set_before_reminder = 1",
                new String[]{Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), "Pending"},
                null,
                null,
                "col_fu_before_reminder_time ASC",
                "1");

        // With both candidates present, only the sooner one is scheduled, because setAlarm holds
        // one alarm at a time.
        if (currentDatabaseCursor.getCount() > 0 && beforeDatabaseCursor.getCount() > 0) {

            String currentFollowUpDateTime = null;
            String beforeFollowUpReminderTime = null;
            String currentFollowUpId = null;
            String beforeFollowUpId = null;

            if (currentDatabaseCursor.moveToFirst()) {
                currentFollowUpDateTime = currentDatabaseCursor.getString(currentDatabaseCursor.getColumnIndex("col_fu_date"));
                currentFollowUpId = currentDatabaseCursor.getString(currentDatabaseCursor.getColumnIndex("sr_id"));
            }

            if (beforeDatabaseCursor.moveToFirst()) {
                beforeFollowUpReminderTime = beforeDatabaseCursor.getString(beforeDatabaseCursor.getColumnIndex("col_fu_before_reminder_time"));
                beforeFollowUpId = beforeDatabaseCursor.getString(beforeDatabaseCursor.getColumnIndex("sr_id"));
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date parseCurrentFollowUpDateTime = null;
            Date parseBeforeFollowUpReminderTime = null;

            try {
                parseCurrentFollowUpDateTime = format.parse(currentFollowUpDateTime);
                parseBeforeFollowUpReminderTime = format.parse(beforeFollowUpReminderTime);

                // Schedule whichever of the two reminders comes first
                if (parseCurrentFollowUpDateTime.after(parseBeforeFollowUpReminderTime)) {
                    // Equal times fall to the else branch, so a tie schedules the due-time alert
                    // with CURRENT.
                    setAlarm(beforeFollowUpId, BEFORE, parseBeforeFollowUpReminderTime.getTime());
                } else {
                    setAlarm(currentFollowUpId, CURRENT, parseCurrentFollowUpDateTime.getTime());
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // Here at most one cursor has a row, so at most one alarm is set; with neither,
            // nothing is set or cancelled and any earlier alarm stays.
            if (currentDatabaseCursor.getCount() > 0) {
                if (currentDatabaseCursor.moveToFirst()) {
                    String id = currentDatabaseCursor.getString(currentDatabaseCursor.getColumnIndex("sr_id"));
                    String currentFollowUpDateTime = currentDatabaseCursor.getString(currentDatabaseCursor.getColumnIndex("col_fu_date"));

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date parseCurrentFollowUpDateTime = null;

                    try {
                        parseCurrentFollowUpDateTime = format.parse(currentFollowUpDateTime);
                        setAlarm(id, CURRENT, parseCurrentFollowUpDateTime.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (beforeDatabaseCursor.getCount() > 0) {
                if (beforeDatabaseCursor.moveToFirst()) {
                    String id = beforeDatabaseCursor.getString(beforeDatabaseCursor.getColumnIndex("sr_id"));
                    String beforeFollowUpReminderTime = beforeDatabaseCursor.getString(beforeDatabaseCursor.getColumnIndex("col_fu_before_reminder_time"));

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date parseBeforeFollowUpReminderTime = null;

                    try {
                        parseBeforeFollowUpReminderTime = format.parse(beforeFollowUpReminderTime);
                        setAlarm(id, BEFORE, parseBeforeFollowUpReminderTime.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        currentDatabaseCursor.close();
        beforeDatabaseCursor.close();
        db.close();
    }

    public void setAlarm(String id, String type, long timeInMillis) {
        // Extras are not part of PendingIntent matching, so every call with request code 1000
        // yields the same PendingIntent. FLAG_UPDATE_CURRENT swaps in the new id and type, and
        // set() replaces the earlier alarm.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(ID, id);
        intent.putExtra(TYPE, type);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), ALARM_SINGLE_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; a time already past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    }

    public void setMorningReminder() {
        // Today's date joined with 09:00:00, parsed in the device's default time zone.
        String currentDateTime = Helper.getCurrentDateTime("yyyy-MM-dd") + " " + EVERYDAY_ONCE_REMINDER_TIME;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parseCurrentDateTime = null;

        boolean isDateBefore = false;
        try {
            parseCurrentDateTime = format.parse(currentDateTime);
            // True while today's 09:00 is still ahead.
            isDateBefore = parseCurrentDateTime.after(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Called at 07:00, today's 09:00 is used; called at 10:30, the else branch adds
        // INTERVAL_DAY (86,400,000 ms) for 09:00 the next day.
        if (isDateBefore) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra(TYPE, MORNING);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), ALARM_MORNING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, parseCurrentDateTime.getTime(), pendingIntent);

        } else {
            // Today's reminder time has passed, schedule for tomorrow
            long tomorrowTimeInMillis = parseCurrentDateTime.getTime() + AlarmManager.INTERVAL_DAY;

            // Same request code as the other branch, so either path replaces the one pending
            // morning alarm.
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra(TYPE, MORNING);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), ALARM_MORNING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, tomorrowTimeInMillis, pendingIntent);
        }
    }

    /**
     * Formats an epoch-millisecond value with the given SimpleDateFormat pattern in the device's
     * default time zone.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
