/*
 * Drives DashboardFollowUpList through Robolectric against rows inserted straight into the
 * database. It checks which pending follow-ups each TYPE window shows, that a row opens its lead,
 * and that the screen reloads when the lead screen hands back a result. Leads and follow-ups come
 * from LeadDetailsTest's static helpers. list() builds a fresh screen per call, so each read sees
 * the rows as they stand. The second test also starts HomeScreen to check its three dashboard
 * counts against the same data.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.Activites.LeadDetailsTest.*;
import static com.telrorio.leadtracker.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.app.Activity.RESULT_OK;

import android.content.Intent;

import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardFollowUpListTest {

    static final int LIST = R.id.recyclerview_dashboard_followup;

    @Before
    public void setUp() {
        inlineAsyncTasks();
    }

    /**
     * Builds, creates, starts and resumes the screen with the window TYPE and the X_POINTS and
     * Y_POINTS extras, so every call queries the database anew.
     */
    static DashboardFollowUpList list(String type) {
        return Robolectric.buildActivity(DashboardFollowUpList.class, new Intent(app(), DashboardFollowUpList.class)
                .putExtra("TYPE", type).putExtra("X_POINTS", 20).putExtra("Y_POINTS", 20)).setup().get();
    }

    @Test
    public void job4_listShowsPendingFollowUpsOfItsWindowOpensTheLeadAndReloads() {
        String ann = lead("Ann", "Following", day(-9, "10:00:00"));
        String bob = lead("Bob", "Following", day(-9, "10:00:00"));
        // Only pending follow-ups are shown. Ann's Taken one on day -2 is left out, while her
        // pending one on day -1 and Bob's on day -3 both lie before today, so each lead appears
        // once under MISSED.
        followUp(ann, day(-1, "09:00:00"), "Pending");
        String bobs = followUp(bob, day(-3, "15:00:00"), "Pending");
        followUp(ann, day(-2, "10:00:00"), "Taken");
        DashboardFollowUpList list = list("MISSED");
        assertEquals("Missed Follow Up", text(list, R.id.txt_actiobar_title));
        assertEquals(asList("Ann", "Bob"), rows(list, LIST, R.id.txt_followup_a_cname));
        // Mobiles follow lead()'s pattern of "98", the name's first character code, then "00": 'A'
        // is 65 and 'B' is 66.
        assertEquals(asList("986500", "986600"), rows(list, LIST, R.id.txt_followup_a_cmobile));
        // Bob's 15:00 is shown in 12-hour form, as 03:00 PM after the formatted day.
        assertEquals(Helper.changeDateFormate(day(-3, "15:00:00"), "dd MMM yyyy") + " 03:00 PM",
                rows(list, LIST, R.id.txt_followup_a_fdate).get(1));

        tapRow(list, LIST, 1);
        LeadDetails details = next(list, LeadDetails.class);
        assertEquals(bob, details.getIntent().getStringExtra(LeadDetails.ID));
        // Bob's follow-up is marked Taken directly in the table, so his row can only disappear if
        // the screen reloads after the result.
        db().execSQL("UPDATE table_followup SET col_fu_status = 'Taken' WHERE sr_id = " + bobs);
        details.finish();
        // This is applied to the list before the result is handed back, so it is in place for the
        // reload that giveBack triggers.
        listChangesOnlyOnTheUiThread(list.findViewById(LIST));
        giveBack(list, details);
        assertEquals(RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(asList("Ann"), rows(list, LIST, R.id.txt_followup_a_cname));
    }

    static List<String> dates(String type) {
        return rows(list(type), LIST, R.id.txt_followup_a_fdate);
    }

    @Test
    public void todayMissedAndUpcomingWindowsMeetAtMidnightAndUpcomingEndsAfterEightDays() {
        String ann = lead("Ann", "Following", day(-9, "10:00:00"));
        // The times straddle each window edge. Indexes 0 and 1 fall before today, and 2 and 3 are
        // today's first and last second. Indexes 4 and 5 run from tomorrow's midnight to the last
        // second of day 8. Index 6, at day 9 midnight, falls in no window.
        String[] pending = {day(-40, "10:00:00"), day(-1, "23:59:59"), day(0, "00:00:00"), day(0, "23:59:59"),
                day(1, "00:00:00"), day(8, "23:59:59"), day(9, "00:00:00")};
        List<String> shown = new ArrayList<>();
        for (String date : pending) {
            followUp(ann, date, "Pending");
            shown.add(Helper.changeDateFormate(date, "dd MMM yyyy hh:mm a"));
        }
        // A Taken and a Cancel follow-up sit inside the today and missed windows; neither may be
        // shown or counted.
        followUp(ann, day(0, "12:00:00"), "Taken");
        followUp(ann, day(-1, "12:00:00"), "Cancel");
        assertEquals(shown.subList(0, 2), dates("MISSED"));
        // Today's rows show the word TODAY in place of the date and keep the 12-hour time.
        assertEquals(asList("TODAY 12:00 AM", "TODAY 11:59 PM"), dates("TODAY"));
        assertEquals(shown.subList(4, 6), dates("UPCOMING"));
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The dashboard counts agree with the lists, with two rows in each window.
        assertEquals(asList("2", "2", "2"), texts(home, R.id.txt_dash_today_followup, R.id.txt_dash_missed, R.id.txt_dash_upcoming));
    }
}
