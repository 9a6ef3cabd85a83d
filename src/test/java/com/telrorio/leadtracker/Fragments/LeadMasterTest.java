/*
 * Checks the leads list of the home screen: which leads each drawer entry shows, how the search
 * box filters them, and how the sort popup orders them. It also checks that opening or adding a
 * lead fires the expected intent. Leads are seeded with helpers imported from LeadDetailsTest.
 * HomeScreen is then built and navigated by clicks, and names() reads the company-name column of
 * the visible rows.
 */
package com.telrorio.leadtracker.Fragments;

import static com.telrorio.leadtracker.Activites.LeadDetailsTest.*;
import static com.telrorio.leadtracker.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuItemImpl;
import android.widget.EditText;
import android.widget.ListView;

import com.telrorio.leadtracker.Activites.AddNewLead;
import com.telrorio.leadtracker.Activites.HomeScreen;
import com.telrorio.leadtracker.Activites.LeadDetails;
import com.telrorio.leadtracker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeadMasterTest {

    HomeScreen home;

    @Before
    @After
    public void setUp() {
        inlineAsyncTasks();
        // sortByOrderQuery is static, so a sort picked in one test would carry into the next;
        // clearing it both before and after each test keeps them independent.
        LeadMaster.sortByOrderQuery = null;
    }

    List<String> names() {
        return rows(home, R.id.recyclerview_leads, R.id.txt_lead_a_cname);
    }

    void search(String text) {
        ((EditText) home.findViewById(R.id.edt_leads_search)).setText(text);
        idle();
    }

    /** Opens the sort popup, checks which entry it marks, and picks another. */
    void sortBy(int checked, int pick) {
        click(home, R.id.view_leads_sort);
        ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        // checked is the position expected to carry the check mark: the default 2 on the first
        // call, then the previous pick, so each call also proves the last choice was kept.
        assertTrue(((MenuItemImpl) menu.getAdapter().getItem(checked)).isChecked());
        menu.performItemClick(menu.getChildAt(pick), pick, pick);
        idle();
    }

    @Test
    public void job9_leadsListedByTypeSearchedOpenedAndAdded() {
        lead("Ann", "New", day(-2, "10:00:00"), "col_l_caddress", "MG Road");
        String bob = lead("Bob", "Following", day(-1, "10:00:00"));
        lead("Cid", "Dead", day(0, "10:00:00"));
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, R.id.nav_leads);
        click(home, R.id.nav_l_all);
        assertEquals("All Leads", text(home, R.id.txt_actiobar_title));
        // Default order is latest date first: Cid (today), Bob (day -1), Ann (day -2).
        assertEquals(asList("Cid", "Bob", "Ann"), names());
        // An address given to lead is shown before the city, joined by a comma; the other leads
        // show only Pune.
        assertEquals(asList("Pune", "Pune", "MG Road, Pune"), rows(home, R.id.recyclerview_leads, R.id.txt_lead_a_address));
        search("bo");
        assertEquals(asList("Bob"), names());
        search("xyz");
        assertEquals(0, names().size());
        search("");

        // Row 1 is Bob in the default order, so his id must travel in the details intent.
        tapRow(home, R.id.recyclerview_leads, 1);
        assertEquals(bob, nextStarted(home).getStringExtra(LeadDetails.ID));
        click(home, R.id.fab_leads_add);
        Intent toAdd = nextStarted(home);
        assertEquals(AddNewLead.class.getName(), toAdd.getComponent().getClassName());
        // Dee is written straight to the database, as if the add screen had saved her. The
        // RESULT_OK result then has to reload the list, and the guard fails if that reload changes
        // the row count before returning to the UI thread.
        lead("Dee", "New", day(0, "11:00:00"));
        listChangesOnlyOnTheUiThread(home.findViewById(R.id.recyclerview_leads));
        shadowOf(home).receiveResult(toAdd, Activity.RESULT_OK, null);
        idle();
        assertEquals(asList("Dee", "Cid", "Bob", "Ann"), names());

        click(home, R.id.nav_l_dead);
        assertEquals(asList("Cid"), names());
    }

    @Test
    public void sortMenuOrdersLeadsAndSearchMatchesNameOrMobileIgnoringCase() {
        lead("Ann", "New", day(-1, "10:00:00"), "col_l_priority", "Medium");
        lead("Bea", "New", day(-2, "10:00:00"));
        lead("Cid", "New", day(0, "10:00:00"), "col_l_priority", "Low");
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, R.id.nav_l_new);
        // Latest date first: Cid (0), Ann (-1), Bea (-2).
        assertEquals(asList("Cid", "Ann", "Bea"), names());
        sortBy(2, 0);
        // Position 0 sorts names A to Z, and position 1 below sorts them Z to A.
        assertEquals(asList("Ann", "Bea", "Cid"), names());
        sortBy(0, 1);
        assertEquals(asList("Cid", "Bea", "Ann"), names());
        sortBy(1, 3);
        assertEquals(asList("Bea", "Ann", "Cid"), names());
        sortBy(3, 4);
        assertEquals(asList("Bea", "Cid", "Ann"), names());

        // Matching ignores case, so "aN" finds Ann.
        search("aN");
        assertEquals(asList("Ann"), names());
        // "6600" matches no name, so Bea is found through her mobile number as seeded by the lead
        // helper.
        search("6600");
        assertEquals(asList("Bea"), names());
        // A search of spaces only filters nothing and shows all three leads.
        search("  ");
        assertEquals(3, names().size());
    }
}
