package com.telrorio.leadtracker.Class;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.telrorio.leadtracker.Activites.HomeScreen;
import com.telrorio.leadtracker.R;

/**
 * Receives the alarms FollowUpAlertManager sets. CURRENT and BEFORE carry a follow-up's sr_id:
 * while that follow-up is still pending, a notification names the customer, the action and the
 * time, and its tap opens HomeScreen with "lId" (which opens the lead). Then the next follow-up
 * alarm is armed. MORNING posts today's pending follow-up count, when there are any, and arms
 * tomorrow's morning alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "followup_reminders";
    public static final String CHANNEL_NAME = "Follow up reminders";

    /**
     * Follow-up notifications use the follow-up's sr_id (1 and up) as their id and request code,
     * so the morning one keeps 0 for itself.
     */
    public static final int MORNING_NOTIFICATION_ID = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(FollowUpAlertManager.TYPE);
        FollowUpAlertManager alertManager = new FollowUpAlertManager(context);

        if (FollowUpAlertManager.MORNING.equals(type)) {
            notifyTodayFollowups(context);
            alertManager.setMorningReminder();
        } else if (FollowUpAlertManager.CURRENT.equals(type) || FollowUpAlertManager.BEFORE.equals(type)) {
            notifyFollowup(context, intent.getStringExtra(FollowUpAlertManager.ID), type);
            alertManager.setUpNextFollowupReminder();
        }
    }

    /**
     * Posts the reminder of one follow-up, unless it or its lead is gone or it is no longer
     * pending.
     */
    void notifyFollowup(Context context, String followupId, String type) {
        if (followupId == null) {
            return;
        }
        SQLiteDatabase db = new Database(context).getReadableDatabase();

        Cursor followup = db.query(Database.TABLE_FOLLOWUP, null, Database.SR_ID + " = ?",
                new String[]{followupId}, null, null, null, "1");
        if (!followup.moveToFirst()) {
            followup.close();
            return;
        }
        String status = followup.getString(followup.getColumnIndex(Database.COL_FU_STATUS));
        String leadId = followup.getString(followup.getColumnIndex(Database.COL_FU_LEAD_ID));
        String action = followup.getString(followup.getColumnIndex(Database.COL_FU_ACTION));
        String date = followup.getString(followup.getColumnIndex(Database.COL_FU_DATE));
        followup.close();

        if (!Database.FOLLOWUP_PENDING.equals(status) || leadId == null) {
            return;
        }

        Cursor lead = db.query(Database.TABLE_LEAD, null, Database.SR_ID + " = ?",
                new String[]{leadId}, null, null, null, "1");
        if (!lead.moveToFirst()) {
            lead.close();
            return;
        }
        String customer = lead.getString(lead.getColumnIndex(Database.COL_L_CNAME));
        lead.close();

        String title;
        String text;
        if (FollowUpAlertManager.BEFORE.equals(type)) {
            title = "Upcoming follow up: " + customer;
            text = action + " is coming up on " + Helper.changeDateFormate(date, "dd MMM yyyy hh:mm a");
        } else {
            title = "Follow up: " + customer;
            text = action + " at " + Helper.changeDateFormate(date, "hh:mm a");
        }

        int notificationId;
        try {
            notificationId = Integer.parseInt(followupId);
        } catch (NumberFormatException e) {
            notificationId = followupId.hashCode();
        }

        Intent open = new Intent(context, HomeScreen.class);
        open.putExtra("lId", leadId);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Its own request code per follow-up, so each notification keeps its own lead id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, open,
                PendingIntent.FLAG_UPDATE_CURRENT);

        post(context, notificationId, title, text, pendingIntent);
    }

    /**
     * Posts the count of today's pending follow-ups, if there are any. The tap opens the app
     * without extras (with extras HomeScreen would open a lead).
     */
    void notifyTodayFollowups(Context context) {
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        String today = Helper.getCurrentDateTime("yyyy-MM-dd");
        // The same day range as the dashboard's today list; the stored dates are zero-padded text.
        Cursor cursor = db.query(Database.TABLE_FOLLOWUP, new String[]{Database.SR_ID},
                Database.COL_FU_DATE + " >= ? AND " + Database.COL_FU_DATE + " <= ? AND "
                        + Database.COL_FU_STATUS + " = ?",
                new String[]{today + " 00:00:00", today + " 24:00:00", Database.FOLLOWUP_PENDING},
                null, null, null);
        int count = cursor.getCount();
        cursor.close();

        if (count == 0) {
            return;
        }

        String title = "Today's follow ups";
        String text = count == 1 ? "You have 1 follow up today" : "You have " + count + " follow ups today";

        Intent open = new Intent(context, HomeScreen.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, MORNING_NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT);

        post(context, MORNING_NOTIFICATION_ID, title, text, pendingIntent);
    }

    void post(Context context, int id, String title, String text, PendingIntent pendingIntent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Reminders of your lead follow ups");
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_schedued)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(id, builder.build());
    }
}
