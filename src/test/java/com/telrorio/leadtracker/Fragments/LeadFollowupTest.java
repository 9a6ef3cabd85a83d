/*
 * Drives the lead details screen under Robolectric to check that pending follow-ups can be marked
 * taken or cancelled with a note. Leads and follow-ups are seeded with helpers imported from
 * LeadDetailsTest, and the activity is opened on its follow-up tab. mark() replays the two dialogs
 * a row opens. Results are then read back from table_followup and from the list rows.
 */
package com.telrorio.leadtracker.Fragments;

import static com.telrorio.leadtracker.Activites.LeadDetailsTest.*;
import static com.telrorio.leadtracker.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;

import com.telrorio.leadtracker.Activites.LeadDetails;
import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LeadFollowupTest {

    @Before
    public void setUp() {
        // AsyncTasks run inline, so the idle() calls after each click are enough to settle the
        // screen before the checks.
        inlineAsyncTasks();
    }

    /** Taps a row, picks the status from the list and saves the note. */
    static void mark(LeadDetails details, int row, int choice, String note) {
        tapRow(details, R.id.recyclerview_followup, row);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // choice is the position in the status list: this test uses 0 for Taken and 1 for Cancel,
        // as its toasts and stored statuses show.
        options.getListView().performItemClick(null, choice, choice);
        idle();
        // The looper runs first, so the note dialog shown after the pick is the latest dialog when
        // this looks it up.
        Dialog noteDialog = ShadowDialog.getLatestDialog();
        ((TextInputLayout) noteDialog.findViewById(R.id.input_followup_status_note)).getEditText().setText(note);
        noteDialog.findViewById(R.id.btn_followup_status_note_change).performClick();
        idle();
    }

    @Test
    public void job11_pendingFollowUpsAreMarkedTakenOrCancelWithNote() {
        String ann = lead("Ann", "Following", day(-5, "10:00:00"));
        followUp(ann, day(-2, "10:00:00"), "Taken");
        String first = followUp(ann, day(1, "10:00:00"), "Pending");
        String second = followUp(ann, day(2, "10:00:00"), "Pending");
        LeadDetails details = open(new Intent(app(), LeadDetails.class).putExtra(LeadDetails.ID, ann), LeadDetails.class);
        click(details, R.id.txt_lead_details_tab_followup);

        // A follow-up already taken opens nothing.
        tapRow(details, R.id.recyclerview_followup, 2);
        assertNull(ShadowDialog.getLatestDialog());
        // Rows run latest date first: row 0 is second (day +2), row 1 is first (day +1) and row 2
        // the already taken one (day -2), so this marks first as taken.
        mark(details, 1, 0, "  Sent the quote ");
        assertEquals("Followup Taken successfully", ShadowToast.getTextOfLatestToast());
        // Row 0, second, is cancelled with an empty note, which is still accepted.
        mark(details, 0, 1, "");
        assertEquals("Followup cancel successfully", ShadowToast.getTextOfLatestToast());

        assertEquals("Taken", value("table_followup", first, "col_fu_status"));
        // The stored note has its surrounding spaces trimmed: "  Sent the quote " is saved as
        // "Sent the quote".
        assertEquals("Sent the quote", value("table_followup", first, "col_fu_status_note"));
        assertTrue(value("table_followup", first, "col_fu_status_date").startsWith(day(0, "")));
        assertEquals("Cancel", value("table_followup", second, "col_fu_status"));
        assertEquals("", value("table_followup", second, "col_fu_status_note"));
        // Each row's note title follows its status, so the follow-up seeded as Taken shows "Taken
        // Note: " as well.
        assertEquals(asList("Cancel Note: ", "Taken Note: ", "Taken Note: "),
                rows(details, R.id.recyclerview_followup, R.id.txt_followup_a_statusnote_title));
        assertEquals("Sent the quote", text(row(details, R.id.recyclerview_followup, 1), R.id.txt_followup_a_statusnote));
        // Leaving tells the lists behind that a follow-up changed.
        details.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }
}
