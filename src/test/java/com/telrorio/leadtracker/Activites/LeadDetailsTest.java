/*
 * Holds the static helpers that the screen tests share, plus one end-to-end test of LeadDetails.
 * The helpers seed leads, products and follow-ups as rows in the app database and read single
 * values back by sr_id. They also read text from views and RecyclerView rows, tap rows or labelled
 * buttons, and start or open activities and hand results between them. The test walks from the
 * home list into a lead's details, through each action screen and back again. After each giveBack
 * it checks that the details show the changed lead.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeadDetailsTest {

    @Before
    public void setUp() {
        inlineAsyncTasks();
    }

    /** "yyyy-MM-dd time" of today plus offset days. */
    public static String day(int offset, String time) {
        // Uses the device's local calendar, and adding days rolls over months and years: day(-1,
        // "10:00:00") on the first of a month gives the last day of the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + time;
    }

    /** A lead row as AddNewLead writes it (mobile "98" + first letter's code + "00"), with more column/value pairs. */
    public static String lead(String name, String type, String created, Object... more) {
        // Columns and values alternate in one list, and more appends further pairs such as an
        // opportunity amount. The mobile for "Ann" is "98" + 65 + "00", which is "986500".
        List<Object> values = new ArrayList<>(asList("col_l_cname", name, "col_l_cmobile", "98" + (int) name.charAt(0) + "00",
                "col_l_type", type, "col_l_priority", "High", "col_l_source", "Web", "col_l_caddress", "",
                "col_l_ccity", "Pune", "created_on", created));
        values.addAll(asList(more));
        // insert's returned id becomes the String id that the other helpers and intent extras use.
        return "" + insert("table_lead", values.toArray());
    }

    public static String product(String lead, String name, double price, int qty, int converted) {
        return "" + insert("table_lead_product", "col_lp_lead_id", lead, "col_lp_name", name, "col_lp_category", "Tools",
                "col_lp_unit", "pc", "col_lp_price", price, "col_lp_qty", qty, "col_lp_converted", converted);
    }

    public static String followUp(String lead, String date, String status) {
        return "" + insert("table_followup", "col_fu_lead_id", lead, "col_fu_action", "Call", "col_fu_date", date, "col_fu_status", status);
    }

    public static String value(String table, String id, String column) {
        // The column argument goes into the SQL as written, so it may be any expression, as
        // LeadConvertTest's state() uses; only the id is bound. The assertion fails the test when
        // no row has that id.
        Cursor c = db().rawQuery("SELECT " + column + " FROM " + table + " WHERE sr_id = ?", new String[]{id});
        assertTrue(c.moveToFirst());
        return c.getString(0);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static List<String> texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(a, id));
        }
        return texts;
    }

    /** The row at this position, scrolled into view as a user would. */
    public static View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // Scrolling and then idling lets the list lay out and bind that position; a row that is
        // not laid out has no view holder to return.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The given text view of every row of the list. */
    public static List<String> rows(Activity a, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        // Visits every adapter position, scrolling to each, so rows beyond the first screen are
        // included; an empty adapter gives an empty list.
        for (int i = 0; i < ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount(); i++) {
            texts.add(text(row(a, listId, i), textId));
        }
        return texts;
    }

    public static void tapRow(Activity a, int listId, int position) {
        row(a, listId, position).performClick();
        idle();
    }

    /** Taps the view showing exactly this text (or content description), as a user finds a button. */
    public static void press(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text or description contains the label,
        // ignoring case. The loop below therefore clicks only the first exact match.
        a.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            if (label.equals(v.getContentDescription()) || v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
                v.performClick();
                idle();
                return;
            }
        }
        // Fails when no view carries the label exactly.
        fail("no " + label);
    }

    /** Hands the finished screen's result back to the one that started it. */
    public static void giveBack(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Robolectric matches the child's own start intent to the request the parent made, so the
        // child should have been opened from the intent the parent started, as next() does. The
        // result carries no data intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
        idle();
    }

    /** Opens the screen the parent started last. */
    public static <T extends Activity> T next(Activity parent, Class<T> screen) {
        return open(nextStarted(parent), screen);
    }

    public static <T extends Activity> T open(Intent started, Class<T> screen) {
        // Fails early if the parent started a screen other than the one expected.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** An action screen started from the lead's details, with the extras LeadDetails puts. */
    public static <T extends Activity> T start(Class<T> screen, String lead) {
        // The extras match what LeadDetails puts, with "Ann" as the subtitle and 20 for both
        // X_POINTS and Y_POINTS.
        return open(new Intent(app(), screen).putExtra(LeadDetails.ID, lead).putExtra("sub_title", "Ann")
                .putExtra("X_POINTS", 20).putExtra("Y_POINTS", 20), screen);
    }

    @Test
    public void job10_detailsShowLeadAndPartsAndEachActionComesBackWithTheLeadChanged() throws Exception {
        File photo = File.createTempFile("lead", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 4×4 PNG is written to a temporary file, so the attachment tab has an image to
            // load.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String ann = lead("Ann", "New", day(-1, "10:00:00"), "col_l_companyname", "Acme",
                "col_l_photo", photo.getPath(), "col_l_opportunity_amount", 1200, "col_l_converted_amount", 0);
        product(ann, "Pump", 500, 2, 0);
        // Even with the double space, the name still yields the initials "GH" checked below.
        product(ann, "Garden  Hose", 200, 1, 0);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, R.id.nav_l_new);
        tapRow(home, R.id.recyclerview_leads, 0);
        LeadDetails details = next(home, LeadDetails.class);

        // A missing email shows "-", and 1200 is shown with a grouping comma as "1,200".
        assertEquals(asList("Ann", "Acme", "-", "New", "1,200"), texts(details, R.id.txt_actiobar_subtitle,
                R.id.txt_lead_details_company, R.id.txt_lead_details_email, R.id.txt_lead_details_type, R.id.txt_lead_details_opportunity_amount));
        // Garden  Hose is listed before Pump even though it was inserted after it.
        assertEquals(asList("Garden  Hose", "Pump"), rows(details, R.id.recyclerview_lead_product, R.id.txt_product_a_name));
        assertEquals(asList("GH", "P"), rows(details, R.id.recyclerview_lead_product, R.id.txt_product_a_plash_holder));
        // Row 1 is Pump, and tapping it opens a dialog with that product's details.
        tapRow(details, R.id.recyclerview_lead_product, 1);
        assertEquals("Pump", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_product_details_name)).getText().toString());
        click(details, R.id.txt_lead_details_tab_attachment);
        assertEquals(View.VISIBLE, details.findViewById(R.id.img_lead_attach).getVisibility());
        click(details, R.id.txt_lead_details_tab_followup);
        assertEquals(View.VISIBLE, details.findViewById(R.id.view_followup_empty).getVisibility());

        click(details, R.id.btn_lead_details_followup);
        AddNewFollowUp followUp = next(details, AddNewFollowUp.class);
        AddNewFollowUpTest.schedule(followUp, "Demo", 1, 10, 30);
        press(followUp, "Save");
        listChangesOnlyOnTheUiThread(details.findViewById(R.id.recyclerview_followup));
        giveBack(details, followUp);
        // Adding a follow-up moves a New lead to Following, and the follow-up tab now lists it.
        assertEquals("Following", text(details, R.id.txt_lead_details_type));
        assertEquals(asList("Demo"), rows(details, R.id.recyclerview_followup, R.id.txt_followup_a_action));

        click(details, R.id.btn_lead_details_convert);
        LeadConvert convert = next(details, LeadConvert.class);
        click(convert, R.id.checkbox_lead_conver_select_all);
        press(convert, "Convert");
        giveBack(details, convert);
        // All products checked gives 500×2 + 200×1 = 1200. This equals the opportunity amount, so
        // the type becomes Converted.
        assertEquals(asList("Converted", "1,200"), texts(details, R.id.txt_lead_details_type, R.id.txt_lead_details_converted_amount));

        click(details, R.id.txt_lead_details_tab_products);
        listChangesOnlyOnTheUiThread(details.findViewById(R.id.recyclerview_lead_product));
        click(details, R.id.btn_lead_details_edit);
        AddNewLead edit = next(details, AddNewLead.class);
        ((EditText) edit.findViewById(R.id.edt_add_lead_city)).setText("Goa");
        // Valve is prepared through AddNewLeadTest's helper before the product picker is opened
        // below.
        AddNewLeadTest.product("Valve", "Tools", 50, day(0, "09:00:00"));
        click(edit, R.id.txt_add_lead_product);
        AddNewLeadTest.pickProduct(edit, "Valve");
        press(edit, "Save");
        giveBack(details, edit);
        assertEquals("Goa", text(details, R.id.txt_lead_details_city));
        // The edit keeps both existing products and adds Valve, and the city change shows after
        // the reload.
        assertEquals(asList("Garden  Hose", "Pump", "Valve"), rows(details, R.id.recyclerview_lead_product, R.id.txt_product_a_name));

        click(details, R.id.btn_lead_details_dead);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Converted", value("table_lead", ann, "col_l_type"));
        click(details, R.id.btn_lead_details_dead);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Dead", text(details, R.id.txt_lead_details_type));
        // Once the lead is dead, its dead button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.btn_lead_details_dead).getVisibility());

        // Back in the list of new leads, which reloads without it.
        details.finish();
        giveBack(home, details);
        // Ann is no longer New, so the New list now shows its empty view.
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_leads_empty).getVisibility());
    }
}
