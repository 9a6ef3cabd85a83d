/*
 * Checks the profile screen. It shows the user and subscription values stored in SharePref, edits
 * the name and company through a validated dialog, and its reset empties the data tables. setUp
 * writes every value the screen reads in one commit before HomeScreen is built, then opens the
 * profile from the drawer. edit() fills and submits the dialog and returns it, so a test can read
 * the field errors or see whether the dialog closed.
 */
package com.telrorio.leadtracker.Fragments;

import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.telrorio.leadtracker.Activites.HomeScreen;
import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    HomeScreen home;

    @Before
    public void setUp() {
        inlineAsyncTasks();
        SharePref.getSharePref(app()).edit().putString(SharePref.uName, "Asha  Rao Kumar")
                .putString(SharePref.uCompanyName, "Rao Traders").putString(SharePref.uMobile, "9876543210")
                .putString(SharePref.uAppId, "APP42").putString(SharePref.uPackageName, "Half Yearly")
                .putString(SharePref.uPackageDuration, "6").putString(SharePref.uPackageExprDt, "2024-03-05")
                .putBoolean(SharePref.uIsPackageExpr, true)
                .putBoolean(SharePref.isShowNewFeature, true).commit();
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, R.id.nav_profile);
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    AlertDialog edit(String name, String company) {
        click(home, R.id.view_profile_edit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.input_edit_profile_username)).getEditText().setText(name);
        ((TextInputLayout) dialog.findViewById(R.id.input_edit_profile_company_name)).getEditText().setText(company);
        dialog.findViewById(R.id.btn_edit_profile_change).performClick();
        return dialog;
    }

    static CharSequence error(AlertDialog dialog, int id) {
        return ((TextInputLayout) dialog.findViewById(id)).getError();
    }

    @Test
    public void job18_profileShowsSubscriptionEditsNameAndCompanyAndResetDeletesData() {
        assertEquals("Asha  Rao Kumar", text(R.id.txt_profile_name));
        // The initials come from the first two words only: "Asha  Rao Kumar" gives "AR" despite
        // the double space and the third word.
        assertEquals("AR", text(R.id.txt_profile_placeholder));
        assertEquals("Rao Traders", text(R.id.txt_profile_company_name));
        assertEquals("9876543210", text(R.id.txt_profile_mobile));
        assertEquals("APP42", text(R.id.txt_profile_appid));
        assertEquals("Half Yearly", text(R.id.txt_profile_package));
        // The stored duration "6" is shown with " Months", and the date "2024-03-05" below as "05
        // Mar 2024".
        assertEquals("6 Months", text(R.id.txt_profile_duration));
        assertEquals("05 Mar 2024", text(R.id.txt_profile_expr_date));
        assertEquals("Expired", text(R.id.txt_profile_expr_status));

        // A name of one space counts as empty: the dialog stays open and the stored name is
        // unchanged.
        AlertDialog dialog = edit(" ", "Rao Exports");
        assertEquals("Enter username", error(dialog, R.id.input_edit_profile_username));
        assertTrue(dialog.isShowing());
        assertEquals("Asha  Rao Kumar", SharePref.getSharePref(app()).getString(SharePref.uName, null));

        // Both values are trimmed before they are shown and stored.
        dialog = edit(" Ravi Shah ", " Shah & Co ");
        assertFalse(dialog.isShowing());
        assertEquals("Ravi Shah", text(R.id.txt_profile_name));
        assertEquals("Shah & Co", text(R.id.txt_profile_company_name));
        assertEquals("Ravi Shah", SharePref.getSharePref(app()).getString(SharePref.uName, null));
        assertEquals("Shah & Co", SharePref.getSharePref(app()).getString(SharePref.uCompanyName, null));
        // Flipping the flag and reopening the profile shows "Active", so the status is read again
        // each time the screen opens.
        SharePref.getSharePref(app()).edit().putBoolean(SharePref.uIsPackageExpr, false).commit();
        click(home, R.id.nav_profile);
        assertEquals("Active", text(R.id.txt_profile_expr_status));

        insert("table_products", "col_c_name", "Pump");
        insert("table_customer", "col_cs_name", "Mehta");
        insert("table_lead", "col_l_cname", "Mehta");
        insert("table_followup", "col_fu_lead_id", "1");
        insert("TABLE_PACKAGES", "COL_P_NAME", "Monthly");
        click(home, R.id.view_profile_reset);
        // The reset confirmation is a support AlertDialog, unlike the edit dialog. BUTTON_POSITIVE
        // is the shared DialogInterface constant, so it works for either.
        android.support.v7.app.AlertDialog reset = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Reset empties these four tables, while TABLE_PACKAGES keeps its row and SharePref keeps
        // the edited name.
        for (String table : new String[]{"table_products", "table_customer", "table_lead", "table_followup"}) {
            assertEquals(table, 0, db().query(table, null, null, null, null, null, null).getCount());
        }
        assertEquals(1, db().query("TABLE_PACKAGES", null, null, null, null, null, null).getCount());
        assertEquals("Ravi Shah", SharePref.getSharePref(app()).getString(SharePref.uName, null));
    }

    @Test
    public void editChecksNameBelow25AndCompanyPresentAndBelow25Chars() {
        // 25 characters are rejected and the 24 of substring(1) are accepted, so both limits allow
        // at most 24.
        String twentyFive = "abcdefghijklmnopqrstuvwxy";
        AlertDialog dialog = edit(twentyFive, "Rao");
        assertEquals("UserName must be less then 25 char ", error(dialog, R.id.input_edit_profile_username));
        // Dismissed so that the next edit() finds a fresh dialog as the latest one.
        dialog.dismiss();
        dialog = edit("Ravi", "");
        assertEquals("Enter company name", error(dialog, R.id.input_edit_profile_company_name));
        dialog.dismiss();
        dialog = edit("Ravi", twentyFive);
        assertEquals("Compant Name  must be less then 25 char", error(dialog, R.id.input_edit_profile_company_name));
        dialog.dismiss();
        dialog = edit("Ravi", twentyFive.substring(1));
        assertFalse(dialog.isShowing());
        assertEquals(twentyFive.substring(1), text(R.id.txt_profile_company_name));
    }
}
