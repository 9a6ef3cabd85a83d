/*
 * Exercises the products screen reached from the home drawer: search, the sort popup, the details
 * dialog with its edit and two-tap delete, and the initials placeholder. setUp seeds Pen and Desk
 * with product(), imported from AddNewLeadTest, and clears the static sort so each test starts
 * from the default order. products() opens the screen and asserts that the Products fragment is
 * the one shown. Deletion is checked through the delete_status column, which goes from 0 to 1
 * while the row stays in table_products.
 */
package com.telrorio.leadtracker.Fragments;

import static com.telrorio.leadtracker.Activites.AddNewLeadTest.*;
import static com.telrorio.leadtracker.Activites.SelectProductTest.names;
import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.telrorio.leadtracker.Activites.AddNewProduct;
import com.telrorio.leadtracker.Activites.HomeScreen;
import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * The id of Pen, compared later with the ID extra, which the edit intent carries as a string.
     */
    long pen;

    @Before
    public void setUp() {
        inlineAsyncTasks();
        Products.sortByOrderQuery = null;
        pen = product("Pen", "Office", 10, "2024-01-01 10:00:00");
        product("Desk", "Furniture", 150.5, "2024-01-02 10:00:00");
    }

    static HomeScreen products() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, R.id.nav_products);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_home) instanceof Products);
        return home;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String deleteStatus(String name) {
        return col(row("table_products", "col_c_name = ?", name), "delete_status");
    }

    @Test
    public void job8_productsSearchSortDetailsEditAndDeleteByDoubleTap() {
        product("Bench", "Office", 25, "2024-01-03 10:00:00");
        HomeScreen home = products();
        // Default order is newest first by the seeded dates: Bench (01-03), Desk (01-02), Pen
        // (01-01).
        assertEquals("Bench,Desk,Pen", names(home));
        type(home, R.id.edt_products_search, "p1");
        assertEquals("Pen", names(home));
        // Set before the sort pick and the search reset, so the reloads they trigger must not
        // change the adapter's row count until their result reaches the UI thread.
        listChangesOnlyOnTheUiThread(home.findViewById(R.id.recyclerview_product));
        click(home, R.id.view_products_sort);
        pickPopup("Name A to Z");
        type(home, R.id.edt_products_search, " ");
        // A single space filters nothing, and the A to Z pick orders the result.
        assertEquals("Bench,Desk,Pen", names(home));

        // Row 2 under A to Z is Pen, which has no description.
        row(home, R.id.recyclerview_product, 2).performClick();
        assertEquals("Pen", text(dialog(), R.id.txt_product_details_name));
        assertEquals("P", text(dialog(), R.id.txt_product_details_placeholder));
        assertEquals("No Description", text(dialog(), R.id.txt_product_details_description));
        dialog().findViewById(R.id.view_product_details_edit).performClick();
        // The edit button closes the dialog and starts AddNewProduct for a result.
        assertFalse(dialog().isShowing());
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(String.valueOf(pen), edit.getStringExtra("ID"));
        AddNewProduct product = Robolectric.buildActivity(AddNewProduct.class, edit).setup().get();
        assertEquals("Edit Product", ((TextView) product.findViewById(R.id.txt_actiobar_title)).getText().toString());
        type(product, R.id.edt_add_product_price, "12");
        clickText(product.getWindow().getDecorView(), "Save");
        // The two activities are built apart, so the edit screen's result code is handed back by
        // hand; idle() then lets the list reload.
        shadowOf(home).receiveResult(edit, shadowOf(product).getResultCode(), null);
        idle();
        // Row 2 is still Pen under A to Z, and it now shows the edited price 12.
        assertEquals("12", ((TextView) row(home, R.id.recyclerview_product, 2).findViewById(R.id.txt_product_a_price)).getText().toString());

        // Row 1 is Desk.
        row(home, R.id.recyclerview_product, 1).performClick();
        Dialog details = dialog();
        TextView delete = details.findViewById(R.id.view_product_details_delete);
        delete.performClick();
        assertEquals("Click Once Again", delete.getText().toString());
        // The first tap only relabels the button; nothing is stored until the second tap.
        assertEquals("0", deleteStatus("Desk"));
        delete.performClick();
        assertEquals("1", deleteStatus("Desk"));
        assertFalse(details.isShowing());
        assertEquals("Bench,Pen", names(home));
    }

    @Test
    public void deletedProductStaysOutOfSearchAndTheNextDeleteNeedsTwoTaps() {
        HomeScreen home = products();
        // Newest first puts Desk (01-02) at row 0; once it is deleted, Pen (01-01) moves up to row
        // 0.
        row(home, R.id.recyclerview_product, 0).performClick();
        dialog().findViewById(R.id.view_product_details_delete).performClick();
        dialog().findViewById(R.id.view_product_details_delete).performClick();
        assertEquals("1", deleteStatus("Desk"));

        row(home, R.id.recyclerview_product, 0).performClick();
        dialog().findViewById(R.id.view_product_details_delete).performClick();
        assertEquals("0", deleteStatus("Pen"));
        // A tap armed in a closed dialog does not carry over to the next one.
        dialog().findViewById(R.id.view_product_details_close).performClick();
        row(home, R.id.recyclerview_product, 0).performClick();
        dialog().findViewById(R.id.view_product_details_delete).performClick();
        // Closing the dialog dropped the armed tap, so the first tap in the new dialog again
        // stores nothing.
        assertEquals("0", deleteStatus("Pen"));
        type(home, R.id.edt_products_search, "e");
        // "e" also occurs in Desk, but deleted products stay out of search results as well as the
        // full list.
        assertEquals("Pen", names(home));
        type(home, R.id.edt_products_search, "");
        assertEquals("Pen", names(home));
    }

    @Test
    public void placeholderShowsTheInitialsOfANameWithExtraSpaces() {
        // Newest of the three, so this product is row 0. Its leading and doubled spaces are
        // skipped, and the first letters of its two words give "OB".
        product(" Oak  Bench", "Office", 25, "2024-01-03 10:00:00");
        assertEquals("OB", ((TextView) row(products(), R.id.recyclerview_product, 0)
                .findViewById(R.id.txt_product_a_plash_holder)).getText().toString());
    }

    @Test
    public void sortOptionsOrderTheListAndTheLastOneStays() {
        product("Bench", "Office", 25, "2024-01-03 10:00:00");
        product("Chair", "Furniture", 40, "2024-01-04 10:00:00");
        HomeScreen home = products();
        // Prices are Pen 10, Bench 25, Chair 40, Desk 150.5, and dates run Pen, Desk, Bench, Chair
        // from oldest; By category puts Furniture (Chair, Desk) before Office (Bench, Pen).
        String[][] cases = {
                {"Name A to Z", "Bench,Chair,Desk,Pen"}, {"Name Z to A", "Pen,Desk,Chair,Bench"},
                {"Price low to high", "Pen,Bench,Chair,Desk"}, {"Price high to low", "Desk,Chair,Bench,Pen"},
                {"Oldest first", "Pen,Desk,Bench,Chair"}, {"Newest first", "Chair,Bench,Desk,Pen"},
                {"By category", "Chair,Desk,Bench,Pen"}};
        for (String[] c : cases) {
            click(home, R.id.view_products_sort);
            pickPopup(c[0]);
            // c[0] is the failure message, so a failing assert names the sort option.
            assertEquals(c[0], c[1], names(home));
        }
        // A newly built HomeScreen still lists by category, because the pick lives in the static
        // sort query that only setUp clears.
        HomeScreen again = products();
        assertEquals("Chair,Desk,Bench,Pen", names(again));
    }
}
