package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddNewLeadTest {

    /** The contacts app's data rows, as the picker's answer is read. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"Carol Diaz", "9876543210"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        inlineAsyncTasks();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectProduct.sortByOrderQuery = null;
        product("Pen", "Office", 10, "2024-01-01 10:00:00");
        product("Desk", "Furniture", 150.5, "2024-01-02 10:00:00");
        insert("table_source", "col_src_name", "Web");
    }

    @Test
    public void job5_addLeadSavesContactProductsPriorityPhotoAndNewSource() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        AddNewLead lead = Robolectric.buildActivity(AddNewLead.class, new Intent(app(), AddNewLead.class)
                .putExtra(AddNewLead.X_POINTS, 20).putExtra(AddNewLead.Y_POINTS, 20)).setup().get();

        click(lead, R.id.img_add_lead_contactpicker);
        Intent pick = answer(lead, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("Carol Diaz", ((TextView) lead.findViewById(R.id.edt_add_lead_customer)).getText().toString());
        assertEquals("9876543210", ((TextView) lead.findViewById(R.id.edt_add_lead_mobile)).getText().toString());
        clickText(lead.getWindow().getDecorView(), "Save");
        assertEquals("Customer's city", error(lead, R.id.edt_add_lead_city));

        type(lead, R.id.edt_add_lead_city, "Pune");
        clickText(lead.getWindow().getDecorView(), "Save");
        pickProduct(lead, "Desk");
        click(lead, R.id.txt_add_lead_product);
        pickProduct(lead, "Pen");
        click(lead, R.id.txt_add_lead_product);
        pickProduct(lead, "Pen");
        changeQty(lead, 0, "3");
        assertEquals("2 x 10", ((TextView) row(lead, R.id.recyclerview_add_lead_products, 1)
                .findViewById(R.id.txt_add_lead_product_a_price)).getText().toString());

        clickText(lead.getWindow().getDecorView(), "Save");
        pickPopup("High");
        type(lead, R.id.edt_add_lead_source, "Referral");
        click(lead, R.id.view_add_lead_attach_image);
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        answer(lead, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        clickText(lead.getWindow().getDecorView(), "Save");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(lead.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lead).getResultCode());
        Cursor saved = row("table_lead", "col_l_cname = ?", "Carol Diaz");
        assertEquals("High", col(saved, "col_l_priority"));
        assertEquals("Referral", col(saved, "col_l_source"));
        assertEquals("Pune", col(saved, "col_l_ccity"));
        assertEquals(3 * 150.5 + 2 * 10, saved.getDouble(saved.getColumnIndex("col_l_opportunity_amount")), 0.001);
        assertTrue(new File(col(saved, "col_l_photo")).isFile());
        String id = col(saved, "sr_id");
        assertEquals("3", col(row("table_lead_product", "col_lp_lead_id = ? AND col_lp_name = 'Desk'", id), "col_lp_qty"));
        assertEquals("2", col(row("table_lead_product", "col_lp_lead_id = ? AND col_lp_name = 'Pen'", id), "col_lp_qty"));
        assertEquals("9876543210", col(row("table_customer", "col_cs_name = ?", "Carol Diaz"), "col_cs_mobile"));
        row("table_source", "col_src_name = ?", "Referral");
    }

    @Test
    public void editLeadPicksSuggestedCustomerAndReplacesProducts() {
        insert("table_customer", "col_cs_name", "Alice", "col_cs_company_name", "A Co", "col_cs_mobile", "11111", "col_cs_city", "Mumbai");
        insert("table_customer", "col_cs_name", "Bob", "col_cs_company_name", "B Co", "col_cs_mobile", "22222", "col_cs_city", "Delhi");
        long id = insert("table_lead", "col_l_cname", "Alice", "col_l_companyname", "A Co", "col_l_cmobile", "11111",
                "col_l_ccity", "Mumbai", "col_l_priority", "Low", "col_l_source", "Web", "col_l_photo", "");
        // Desk's lead row has sr_id 1, Pen's catalogue id; Desk was converted.
        insert("table_lead_product", "col_lp_lead_id", id, "col_lp_name", "Desk", "col_lp_price", 150.5, "col_lp_qty", 1, "col_lp_converted", 1);
        insert("table_lead_product", "col_lp_lead_id", id, "col_lp_name", "Pen", "col_lp_product_code", "P1",
                "col_lp_price", 10, "col_lp_unit", "pc", "col_lp_qty", 1);
        AddNewLead lead = Robolectric.buildActivity(AddNewLead.class, new Intent(app(), AddNewLead.class)
                .putExtra(LeadDetails.ID, String.valueOf(id)).putExtra("sub_title", "Alice")).setup().get();
        assertEquals("Edit Lead", ((TextView) lead.findViewById(R.id.txt_actiobar_title)).getText().toString());
        assertEquals("Pen (P1)", ((TextView) row(lead, R.id.recyclerview_add_lead_products, 1)
                .findViewById(R.id.txt_add_lead_product_a_name)).getText().toString());

        AutoCompleteTextView customer = lead.findViewById(R.id.edt_add_lead_customer);
        type(lead, R.id.edt_add_lead_customer, "B");
        waitFor(() -> customer.getAdapter().getCount() == 1);
        customer.performClick();
        layOut(ShadowListPopupWindow.getLatestListPopupWindow().getListView());
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        idle();
        assertEquals("Bob", customer.getText().toString());
        assertEquals("B Co", ((TextView) lead.findViewById(R.id.edt_add_lead_company_name)).getText().toString());
        assertEquals("Delhi", ((TextView) lead.findViewById(R.id.edt_add_lead_city)).getText().toString());
        type(lead, R.id.edt_add_lead_mobile, "33333");
        assertEquals("Zero not valid", String.valueOf(changeQty(lead, 1, "0").getError()));
        dialog().findViewById(R.id.btn_change_qty_cancel).performClick();
        assertEquals("Enter Qty", String.valueOf(changeQty(lead, 1, " ").getError()));
        dialog().findViewById(R.id.btn_change_qty_cancel).performClick();
        assertEquals("Qty too large", String.valueOf(changeQty(lead, 1, "99999999999").getError()));
        dialog().findViewById(R.id.btn_change_qty_cancel).performClick();
        changeQty(lead, 1, "4");
        click(lead, R.id.txt_add_lead_product);
        pickProduct(lead, "Pen");
        click(lead, R.id.txt_add_lead_priority);
        pickPopup("Medium");
        type(lead, R.id.edt_add_lead_source, "web ");
        clickText(lead.getWindow().getDecorView(), "Save");

        Cursor saved = row("table_lead", "sr_id = ?", String.valueOf(id));
        assertEquals(1, saved.getCount());
        assertEquals("Bob", col(saved, "col_l_cname"));
        assertEquals("B Co", col(saved, "col_l_companyname"));
        assertEquals("Medium", col(saved, "col_l_priority"));
        assertEquals(150.5 + 4 * 10 + 10, saved.getDouble(saved.getColumnIndex("col_l_opportunity_amount")), 0.001);
        Cursor products = row("table_lead_product", "col_lp_lead_id = ? AND col_lp_name = 'Pen'", String.valueOf(id));
        assertEquals(2, products.getCount());
        assertEquals("4", col(products, "col_lp_qty"));
        assertEquals("1", col(row("table_lead_product", "col_lp_lead_id = ? AND col_lp_name = 'Desk'", String.valueOf(id)), "col_lp_qty"));
        assertTrue(LeadConvertTest.shownChecked(LeadDetailsTest.start(LeadConvert.class, String.valueOf(id)), 0));
        assertEquals("33333", col(row("table_customer", "col_cs_name = 'Bob'"), "col_cs_mobile"));
        assertEquals(2, row("table_customer", null).getCount());
        assertEquals(1, row("table_source", null).getCount());
    }

    @Test
    public void addLeadChecksStopAtTheFirstFailureInOrder() {
        AddNewLead lead = Robolectric.buildActivity(AddNewLead.class).setup().get();
        View root = lead.getWindow().getDecorView();
        clickText(root, "Save");
        assertEquals("Enter customer name", error(lead, R.id.edt_add_lead_customer));
        type(lead, R.id.edt_add_lead_customer, "Abcdefghijklmnopqrstuvwxyz");
        clickText(root, "Save");
        assertEquals("customer name is  not more than 25 char", error(lead, R.id.edt_add_lead_customer));
        type(lead, R.id.edt_add_lead_customer, "Dan");
        clickText(root, "Save");
        assertEquals("Customer's mobile no", error(lead, R.id.edt_add_lead_mobile));
        type(lead, R.id.edt_add_lead_mobile, "1234");
        clickText(root, "Save");
        assertEquals("Please Enter valid Mobile number", error(lead, R.id.edt_add_lead_mobile));
        type(lead, R.id.edt_add_lead_mobile, "12345");
        type(lead, R.id.edt_add_lead_email, "dan@mail");
        clickText(root, "Save");
        assertEquals("Please Enter valid Email Address", error(lead, R.id.edt_add_lead_email));
        type(lead, R.id.edt_add_lead_email, "Dan.K@Mail-1.example.co");
        type(lead, R.id.edt_add_lead_city, "Abcdefghijklmnopqrstu");
        clickText(root, "Save");
        assertEquals("city name is less than 20 char", error(lead, R.id.edt_add_lead_city));
        type(lead, R.id.edt_add_lead_city, "Goa");
        clickText(root, "Save");
        pickProduct(lead, "Pen");
        clickText(root, "Save");
        assertEquals("Select Lead Priority", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        pickPopup("Low");
        clickText(root, "Save");
        assertEquals("Enter lead source", error(lead, R.id.edt_add_lead_source));
        type(lead, R.id.edt_add_lead_source, "Abcdefghijklmnop");
        clickText(root, "Save");
        assertEquals("Source is less than 15 char", error(lead, R.id.edt_add_lead_source));
        assertEquals(0, db().query("table_lead", null, null, null, null, null, null).getCount());
        assertFalse(lead.isFinishing());
    }

    public static long product(String name, String category, double price, String createdOn) {
        return insert("table_products", "col_c_name", name, "col_p_category", category, "col_c_price", price,
                "col_c_unit", "pc", "col_c_product_code", name.substring(0, 1) + "1", "created_on", createdOn);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    public static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    public static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        idle();
    }

    /** Taps the item of the latest support PopupMenu that shows this title. */
    public static void pickPopup(String title) {
        ListView list = findList(shadowOf(app()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no item " + title);
    }

    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    public static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = layOut(activity.findViewById(recyclerId));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Measures and lays out a list whose window the test does not draw. */
    public static <T extends View> T layOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        return view;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the SelectProduct screen the lead form opened by tapping the named product. */
    public static void pickProduct(AddNewLead lead, String name) {
        Intent started = nextStarted(lead);
        assertEquals(SelectProduct.class.getName(), started.getComponent().getClassName());
        SelectProduct select = Robolectric.buildActivity(SelectProduct.class, started).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerview_product);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(select, R.id.recyclerview_product, i);
            if (((TextView) row.findViewById(R.id.txt_product_a_name)).getText().toString().equals(name)) {
                row.performClick();
                assertTrue(select.isFinishing());
                shadowOf(lead).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
                idle();
                return;
            }
        }
        fail("no product " + name);
    }

    public static Intent answer(Activity activity, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        idle();
        return started;
    }

    public static TextInputLayout changeQty(AddNewLead lead, int position, String qty) {
        row(lead, R.id.recyclerview_add_lead_products, position).performClick();
        idle();
        TextInputLayout input = dialog().findViewById(R.id.input_change_qty);
        input.getEditText().setText(qty);
        dialog().findViewById(R.id.btn_change_qty_change).performClick();
        idle();
        return input;
    }

    public static Cursor row(String table, String where, String... args) {
        Cursor cursor = db().query(table, null, where, args, null, null, null);
        assertTrue(table + " " + where, cursor.moveToFirst());
        return cursor;
    }

    public static String col(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
