/*
 * Checks LeadConvert on one lead, created in setUp with an opportunity amount of 400. It covers
 * which products load checked, how the row checks and the select-all box keep each other in step,
 * and what Convert writes back. state() reads the lead's type, its converted amount and the
 * products' converted flags in one query. Each test therefore compares the database with a single
 * string after pressing Convert.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.Activites.LeadDetailsTest.*;
import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeadConvertTest {

    String lead;

    @Before
    public void setUp() {
        inlineAsyncTasks();
        lead = lead("Ann", "Following", day(-1, "10:00:00"), "col_l_opportunity_amount", 400);
    }

    /** The lead's type and converted amount, then each product's converted flag. */
    String state() {
        // The subquery has no lead filter and joins every product row's flag with no separator,
        // which only fits because setUp makes a single lead; for example "Converted 350.0 11".
        return value("table_lead", lead, "col_l_type||' '||col_l_converted_amount||' '||(SELECT group_concat(col_lp_converted, '') FROM table_lead_product)");
    }

    static boolean selectAll(Activity a) {
        return ((CheckBox) a.findViewById(R.id.checkbox_lead_conver_select_all)).isChecked();
    }

    static boolean shownChecked(Activity a, int row) {
        // A row counts as checked when its checked marker view is visible.
        return row(a, R.id.recyclerview_lead_conver_products, row).findViewById(R.id.view_lead_convert_produc_a_checked).getVisibility() == View.VISIBLE;
    }

    @Test
    public void job13_checkedProductsGiveConvertedAmountAndSomeCheckedIsPartial() {
        product(lead, "Pump", 100, 2, 0);
        product(lead, "Hose", 50, 3, 0);
        product(lead, "Tap", 10, 5, 0);
        // start() supplies "Ann" as sub_title, which becomes the subtitle.
        LeadConvert convert = start(LeadConvert.class, lead);
        assertEquals("Ann", text(convert, R.id.txt_actiobar_subtitle));
        // Convert with nothing checked is refused with a toast, and the screen stays open.
        press(convert, "Convert");
        assertEquals("Select at least one product", ShadowToast.getTextOfLatestToast());
        assertFalse(convert.isFinishing());

        click(convert, R.id.checkbox_lead_conver_select_all);
        assertTrue(shownChecked(convert, 2));
        // Unchecking one product leaves the others checked and clears "select all".
        tapRow(convert, R.id.recyclerview_lead_conver_products, 2);
        assertFalse(selectAll(convert));
        assertTrue(shownChecked(convert, 0) && shownChecked(convert, 1) && !shownChecked(convert, 2));
        press(convert, "Convert");

        assertTrue(convert.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(convert).getResultCode());
        // 350.0 is Pump's 100×2 plus Hose's 50×3, with Tap's 10×5 left out. The amount therefore
        // comes from the checked products, not from the lead's opportunity amount of 400.
        assertEquals("Partially Converted 350.0 110", state());
    }

    @Test
    public void allCheckedConvertsWholeLeadAndReconvertingRewritesEveryProduct() {
        // Pump starts already converted, so it loads checked while select-all stays off.
        product(lead, "Pump", 100, 2, 1);
        product(lead, "Hose", 50, 3, 0);
        LeadConvert convert = start(LeadConvert.class, lead);
        assertTrue(shownChecked(convert, 0));
        assertFalse(selectAll(convert));
        // Checking the last product by hand checks "select all" too.
        tapRow(convert, R.id.recyclerview_lead_conver_products, 1);
        assertTrue(selectAll(convert));
        press(convert, "Convert");
        // With both products checked, 200 + 150 gives 350.0, the type becomes Converted and both
        // flags are 1, even though 350 differs from the 400 opportunity amount.
        assertEquals("Converted 350.0 11", state());

        // Opened again, both load checked; unchecking one that was converted resets it.
        convert = start(LeadConvert.class, lead);
        tapRow(convert, R.id.recyclerview_lead_conver_products, 0);
        assertTrue(shownChecked(convert, 1));
        press(convert, "Convert");
        // Only Hose stays checked, giving 150.0. Pump's flag goes back to 0, so each product's
        // flag is written again on every convert.
        assertEquals("Partially Converted 150.0 01", state());
    }
}
