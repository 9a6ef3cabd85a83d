/*
 * On this broadcast, rebuilds both alarm slots from stored data, morning reminder first, since
 * AlarmManager alarms do not survive a device reboot.
 */
package com.telrorio.leadtracker.Class;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PoweOnReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("LeadTracker", "Power on");

        FollowUpAlertManager alarmManager = new FollowUpAlertManager(context);
        alarmManager.setMorningReminder();
        alarmManager.setUpNextFollowupReminder();

    }
}
