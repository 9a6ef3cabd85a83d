/*
 * Checks HomeScreen's dashboard. With no leads it shows the empty view; after AddNewLead returns
 * RESULT_OK, it reloads the inserted leads and follow-ups and shows counts and amounts. The test
 * also checks which screen each tile opens. opens() clicks a view and reports the started
 * activity's short class name, plus one string extra when asked.
 */
package com.telrorio.leadtracker.Fragments;

import static com.telrorio.leadtracker.Activites.LeadDetailsTest.*;
import static com.telrorio.leadtracker.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telrorio.leadtracker.Activites.AddNewLead;
import com.telrorio.leadtracker.Activites.HomeScreen;
import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        inlineAsyncTasks();
    }

    static String opens(HomeScreen home, int view, String extra) {
        click(home, view);
        Intent started = nextStarted(home);
        // Short class names keep a leading dot relative to the package, for example
        // ".Activites.DashboardFollowUpList MISSED".
        return started.getComponent().getShortClassName() + (extra == null ? "" : " " + started.getStringExtra(extra));
    }

    @Test
    public void job3_dashboardCountsFollowUpsLeadsAndAmountsAndOpensTheirScreens() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // No leads exist yet, so only the empty view shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_dash_empty).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_dash_content).getVisibility());

        // Leads come from the new lead screen; its RESULT_OK reloads the dashboard.
        click(home, R.id.btn_dash_new_lead);
        Intent toAdd = nextStarted(home);
        assertEquals(AddNewLead.class.getName(), toAdd.getComponent().getClassName());
        // Rows go in while AddNewLead is on top; only the RESULT_OK delivered below makes the
        // dashboard reload them.
        String now = day(0, "09:00:00"), ann = lead("Ann", "New", now, "col_l_opportunity_amount", 1000.5);
        lead("Bob", "Following", now, "col_l_opportunity_amount", 2000);
        lead("Cid", "Converted", now, "col_l_opportunity_amount", 500, "col_l_converted_amount", 500);
        lead("Dee", "Partially Converted", now, "col_l_opportunity_amount", 800, "col_l_converted_amount", 300);
        lead("Eve", "Dead", now, "col_l_opportunity_amount", 100);
        // Yesterday's follow-up counts as missed (1), the ones in two and five days as upcoming
        // (2), and today has none (0).
        followUp(ann, day(-1, "10:00:00"), "Pending");
        followUp(ann, day(2, "10:00:00"), "Pending");
        followUp(ann, day(5, "10:00:00"), "Pending");
        shadowOf(home).receiveResult(toAdd, Activity.RESULT_OK, null);
        idle();

        assertEquals(View.VISIBLE, home.findViewById(R.id.view_dash_content).getVisibility());
        // Opportunity amounts sum to 1000.5+2000+500+800+100 = 4400.5 and are shown grouped as
        // "4,400.5". Converted amounts give 500+300 = 800. Each of the five lead types has one
        // lead.
        assertEquals(asList("0", "1", "2", "4,400.5", "800", "1", "1", "1", "1", "1"), texts(home, R.id.txt_dash_today_followup,
                R.id.txt_dash_missed, R.id.txt_dash_upcoming, R.id.txt_dash_opportunity_amount, R.id.txt_dash_converted_amount,
                R.id.txt_dash_new_lead, R.id.txt_dash_following, R.id.txt_dash_p_converted, R.id.txt_dash_converted, R.id.txt_dash_dead));

        // No follow-up today: a tap only says so.
        click(home, R.id.view_dash_today_followup);
        assertEquals("You don't have any follow up today", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));
        assertEquals(".Activites.DashboardFollowUpList MISSED", opens(home, R.id.view_dash_missed_followup, "TYPE"));
        assertEquals(".Activites.DashboardFollowUpList UPCOMING", opens(home, R.id.view_dash_upcoming_followup, "TYPE"));
        assertEquals(".Activites.AddNewProduct", opens(home, R.id.btn_dash_new_product, null));

        // The partially converted tile swaps in the lead list filtered to that type, with a
        // matching title.
        click(home, R.id.view_dash_pconverted);
        assertEquals("Partially Converted Leads", text(home, R.id.txt_actiobar_title));
        assertEquals(asList("Dee"), rows(home, R.id.recyclerview_leads, R.id.txt_lead_a_cname));
    }
}
