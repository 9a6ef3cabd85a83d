/*
 * Walks the product picker opened from AddNewLead. It lists products, filters them by a
 * case-insensitive search, sorts them by price from a popup and adds one through AddNewProduct. It
 * then returns the tapped product's price and category to the lead's product list. names() reads
 * the list as shown and is public static so other tests can reuse it.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.Activites.AddNewLeadTest.*;
import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectProductTest {

    @Before
    public void setUp() {
        inlineAsyncTasks();
        // sortByOrderQuery is static, so a sort chosen in one test would otherwise carry over into
        // the next.
        SelectProduct.sortByOrderQuery = null;
    }

    /** The names the list shows, top to bottom. */
    public static String names(Activity activity) {
        // The list goes through layOut first, because findViewHolderForAdapterPosition only finds
        // rows that are laid out.
        RecyclerView list = layOut((RecyclerView) activity.findViewById(R.id.recyclerview_product));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Joins names with commas, so an empty list gives "" and the first name has no leading
            // comma.
            names.append(i == 0 ? "" : ",").append(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.txt_product_a_name)).getText());
        }
        return names.toString();
    }

    @Test
    public void job6_pickProductSearchesSortsAddsNewAndReturnsThePick() {
        product("Pen", "Office", 10, "2024-01-01 10:00:00");
        product("Desk", "Furniture", 150.5, "2024-01-02 10:00:00");
        // Chair goes in directly with delete_status 1 and never shows. Desk, created after Pen, is
        // listed first, which gives "Desk,Pen".
        insert("table_products", "col_c_name", "Chair", "col_p_category", "Furniture", "col_c_price", 40,
                "col_c_product_code", "C1", "delete_status", 1, "created_on", "2024-01-03 10:00:00");
        AddNewLead lead = Robolectric.buildActivity(AddNewLead.class).setup().get();
        click(lead, R.id.txt_add_lead_product);
        Intent started = nextStarted(lead);
        SelectProduct select = Robolectric.buildActivity(SelectProduct.class, started).setup().get();
        assertEquals("Desk,Pen", names(select));

        // "FURN" matches Desk's category "Furniture" despite the case, while Chair stays hidden
        // even though it shares that category.
        type(select, R.id.edt_products_search, "FURN");
        assertEquals("Desk", names(select));
        type(select, R.id.edt_products_search, "xyz");
        assertEquals("", names(select));
        // Clearing the search brings back every row before the sort is applied.
        type(select, R.id.edt_products_search, "");
        click(select, R.id.view_products_sort);
        // Sorting by price ascending puts Pen (10) before Desk (150.5).
        pickPopup("Price low to high");
        assertEquals("Pen,Desk", names(select));

        click(select, R.id.fab_products_add);
        Intent add = shadowOf(select).getNextStartedActivityForResult().intent;
        assertTrue(add.hasExtra(AddNewProduct.X_POINTS));
        AddNewProduct product = Robolectric.buildActivity(AddNewProduct.class, add).setup().get();
        type(product, R.id.edt_add_product_category, "Office");
        type(product, R.id.edt_add_product_name, "Stapler");
        type(product, R.id.edt_add_product_unit, "pc");
        type(product, R.id.edt_add_product_price, "5");
        clickText(product.getWindow().getDecorView(), "Save");
        listChangesOnlyOnTheUiThread(select.findViewById(R.id.recyclerview_product));
        // Relays the result code that Save set. The reloaded list still uses the price sort, so
        // Stapler at 5 comes before Pen at 10 and Desk at 150.5.
        shadowOf(select).receiveResult(add, shadowOf(product).getResultCode(), null);
        idle();
        assertEquals("Stapler,Pen,Desk", names(select));

        // Row 0 is Stapler. Tapping it finishes the picker with RESULT_OK, price 5.0 and category
        // Office.
        row(select, R.id.recyclerview_product, 0).performClick();
        Intent result = shadowOf(select).getResultIntent();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(5.0, result.getDoubleExtra(SelectProduct.PRICE, 0), 0.001);
        assertEquals("Office", result.getStringExtra(SelectProduct.CATEGORY));
        // Feeding that result back into the lead screen adds Stapler as its first product row.
        shadowOf(lead).receiveResult(started, Activity.RESULT_OK, result);
        idle();
        assertEquals("Stapler", ((TextView) row(lead, R.id.recyclerview_add_lead_products, 0)
                .findViewById(R.id.txt_add_lead_product_a_name)).getText().toString());
    }
}
