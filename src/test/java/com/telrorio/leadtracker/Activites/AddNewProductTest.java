/*
 * Robolectric tests that drive the add-product screen: each test opens it with two point extras,
 * fills fields through the shared helpers, and presses Save. They then check field errors, the
 * result code, the toast, and the rows left in the product and category tables. setUp seeds two
 * categories, so every category count starts at 2. The first test picks a suggested category and
 * attaches a gallery image served from a registered content stream. The second walks the
 * validation messages in order and checks that a padded, lower-case category name reuses the
 * existing row.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.Activites.AddNewLeadTest.*;
import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListPopupWindow;

import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddNewProductTest {

    @Before
    public void setUp() {
        inlineAsyncTasks();
        // Storage permissions are granted up front, because the attached image ends up as a file
        // whose path is stored in col_p_image.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Typing "off" into the category field must leave exactly one suggestion, and only
        // "Office" contains it; the category counts asserted later are relative to these two rows.
        insert("table_category", "col_c_name", "Furniture");
        insert("table_category", "col_c_name", "Office");
    }

    /**
     * Each call builds a fresh activity through its whole lifecycle, so the second test can save a
     * second product against the same database.
     */
    AddNewProduct open() {
        return Robolectric.buildActivity(AddNewProduct.class, new Intent(app(), AddNewProduct.class)
                .putExtra(AddNewProduct.X_POINTS, 30).putExtra(AddNewProduct.Y_POINTS, 30)).setup().get();
    }

    /**
     * The query has no selection, so every row in the table is counted.
     */
    static int count(String table) {
        return db().query(table, null, null, null, null, null, null).getCount();
    }

    @Test
    public void job7_addProductWithSuggestedCategoryAndGalleryPhoto() {
        // A 16x16 PNG is encoded once, and the supplier wraps the same bytes in a new stream each
        // time the URI is opened, so repeated reads all see a full image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/5");
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        AddNewProduct product = open();

        // The category field gets focus before typing, since the suggestion list is then read from
        // the latest ListPopupWindow.
        product.findViewById(R.id.edt_add_product_category).requestFocus();
        type(product, R.id.edt_add_product_category, "off");
        ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
        // Filtering happens off the calling thread, so the test polls until the adapter holds the
        // single match before clicking row 0.
        waitFor(() -> dropDown.getListView().getAdapter().getCount() == 1);
        layOut(dropDown.getListView());
        dropDown.performItemClick(0);
        idle();
        type(product, R.id.edt_add_product_unit, "box");
        type(product, R.id.edt_add_product_price, "12.5");
        View root = product.getWindow().getDecorView();
        // Category, unit and price are filled but the name is empty, so this Save must stop at the
        // name check.
        clickText(root, "Save");
        assertEquals("Product name required", error(product, R.id.edt_add_product_name));

        type(product, R.id.edt_add_product_name, "Stapler");
        type(product, R.id.edt_add_product_code, "ST-1");
        // The attach view opens a list dialog; position 1 is the gallery entry, since the chooser
        // checked below wraps an ACTION_GET_CONTENT intent.
        click(product, R.id.view_add_product_attach_image);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = answer(product, new Intent().setData(image));
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(View.VISIBLE, product.findViewById(R.id.img_add_product_attached).getVisibility());
        clickText(root, "Save");
        // One second of main-looper time lets work posted after Save run, so the finish, result
        // and toast exist before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(product.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(product).getResultCode());
        assertEquals("Stapler added", ShadowToast.getTextOfLatestToast());
        Cursor saved = row("table_products", "col_c_name = 'Stapler'");
        assertEquals("Office", col(saved, "col_p_category"));
        assertEquals("box", col(saved, "col_c_unit"));
        assertEquals(12.5, saved.getDouble(saved.getColumnIndex("col_c_price")), 0.001);
        assertEquals("ST-1", col(saved, "col_c_product_code"));
        // The image is stored as a file path, and the file exists, so the bytes from the content
        // URI were copied out to storage.
        assertTrue(new File(col(saved, "col_p_image")).isFile());
        // Picking an existing suggestion adds no category row.
        assertEquals(2, count("table_category"));
    }

    @Test
    public void addProductChecksInOrderAndKeepsOneRowPerCategory() {
        // Each Save fixes only the previous error, which pins the check order: category required,
        // category length (26 letters is over 25), name length, unit required, unit length ("metre
        // rolls" is 11 characters, over 10), price required, price length.
        AddNewProduct product = open();
        View root = product.getWindow().getDecorView();
        clickText(root, "Save");
        assertEquals("Category required", error(product, R.id.edt_add_product_category));
        type(product, R.id.edt_add_product_category, "Abcdefghijklmnopqrstuvwxyz");
        clickText(root, "Save");
        assertEquals("Category Is less than 25 char", error(product, R.id.edt_add_product_category));
        type(product, R.id.edt_add_product_category, "Garden");
        type(product, R.id.edt_add_product_name, "Abcdefghijklmnopqrstuvwxyz");
        clickText(root, "Save");
        assertEquals("Name Is less than 25 char", error(product, R.id.edt_add_product_name));
        type(product, R.id.edt_add_product_name, "Hose");
        clickText(root, "Save");
        assertEquals("Unit required", error(product, R.id.edt_add_product_unit));
        type(product, R.id.edt_add_product_unit, "metre rolls");
        clickText(root, "Save");
        assertEquals("Unit Name Is less than 10 char", error(product, R.id.edt_add_product_unit));
        type(product, R.id.edt_add_product_unit, "roll");
        clickText(root, "Save");
        assertEquals("Unit price required", error(product, R.id.edt_add_product_price));
        type(product, R.id.edt_add_product_price, "12345.67");
        clickText(root, "Save");
        // "12345.67" has seven digits and is rejected; "12345.6" below has six and passes.
        assertEquals("Price Is less than 7 digit", error(product, R.id.edt_add_product_price));
        assertEquals(0, count("table_products"));

        type(product, R.id.edt_add_product_price, "12345.6");
        clickText(root, "Save");
        // Saving with the new category "Garden" adds a third category row to the two seeded ones.
        assertEquals(3, count("table_category"));
        AddNewProduct second = open();
        // " garden " differs from "Garden" only in padding and case, so the product is saved but
        // no fourth category row appears.
        type(second, R.id.edt_add_product_category, " garden ");
        type(second, R.id.edt_add_product_name, "Rake");
        type(second, R.id.edt_add_product_unit, "pc");
        type(second, R.id.edt_add_product_price, "9");
        clickText(second.getWindow().getDecorView(), "Save");
        assertEquals(2, count("table_products"));
        assertEquals(3, count("table_category"));
    }
}
