/*
 * Drives the Payment screen against a local SubscriptionServer. A saved preference profile and the
 * package extras prefill the form, and the pay button checks the fields in form order. Once the
 * form is valid, the button starts a browser intent for result, and the server renders that URL
 * back as a table of the submitted order. The tests also check that city and country are saved to
 * preferences. They check that a cancelled browser result leads to a restart dialog that opens
 * StartUp, and that a saved country and code replace the India/+91 defaults.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import subscription.SubscriptionServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Kept in a field so tearDown can stop it even when an assertion fails partway; it stays null
     * in tests that need no server.
     */
    SubscriptionServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Both tests open Payment with the same three string extras; the "Pay ₹499" label asserted
     * later comes from pAmount.
     */
    static Payment open() {
        Intent intent = new Intent(app(), Payment.class)
                .putExtra("pName", "Half Yearly").putExtra("pId", "2").putExtra("pAmount", "499");
        return Robolectric.buildActivity(Payment.class, intent).setup().get();
    }

    /**
     * Each form field is a TextInputLayout, so the EditText inside it holds the text and takes
     * focus.
     */
    static EditText field(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getEditText();
    }

    @Test
    public void job20_prefilledFormOpensPayUrlWithTheOrderSavesDetailsAndOffersRestart() throws Exception {
        // The pay URL asserted below must point at this server's port, so the server has to be
        // running first.
        server = startServer();
        SharedPreferences pref = SharePref.getSharePref(app());
        // Committed synchronously before open() so the form prefills from it; city is left
        // unsaved, so the first pay attempt stops there.
        pref.edit().putString(SharePref.uAppId, "APP42").putString(SharePref.uName, "Asha Rao")
                .putString(SharePref.uAddress, "12 MG Road").putString(SharePref.uState, "Karnataka")
                .putString(SharePref.uZipcode, "560001").putString(SharePref.uMobile, "9876543210")
                .putString(SharePref.uEmail, "asha@mail.example").commit();
        Payment payment = open();
        assertEquals("Pay ₹499", ((TextView) payment.findViewById(R.id.txt_payment_pay_text)).getText().toString());
        assertEquals("Asha Rao", field(payment, R.id.input_payment_username).getText().toString());
        assertEquals("India", field(payment, R.id.input_payment_country).getText().toString());
        assertEquals("+91", field(payment, R.id.input_payment_country_code).getText().toString());

        // City is the first empty field, so the click only moves focus to it and starts nothing.
        click(payment, R.id.txt_payment_pay_text);
        assertTrue(field(payment, R.id.input_payment_city).isFocused());
        assertNull(nextStarted(payment));

        // Padded with spaces: preferences later hold "Bengaluru", so the value is trimmed before
        // it is saved.
        field(payment, R.id.input_payment_city).setText(" Bengaluru ");
        click(payment, R.id.txt_payment_pay_text);
        // The browser is started for result with request code 2; the later receiveResult reuses
        // this intent so the result is routed back to it.
        ShadowActivity.IntentForResult browser = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, browser.intent.getAction());
        assertEquals(2, browser.requestCode);
        String url = browser.intent.getDataString();
        assertTrue(url, url.startsWith("http://localhost:" + server.port() + "/pay.php?pv="));
        assertEquals("Bengaluru", pref.getString(SharePref.uCity, null));
        assertEquals("India", pref.getString(SharePref.uCountry, null));

        // Fetches the URL for real; the server reads the pv parameter and lists each order field
        // as a table row.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        String page;
        try (InputStream in = connection.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String[] expected = {"App id", "APP42", "Package id", "2", "Amount", "499", "Name", "Asha Rao",
                "Address", "12 MG Road", "City", "Bengaluru", "State", "Karnataka", "Country", "India",
                "Zip code", "560001", "Country code", "+91", "Mobile", "9876543210", "Email", "asha@mail.example"};
        // The array alternates label and value, so a step of 2 visits each label; for example, i=4
        // checks that the Amount row holds 499.
        for (int i = 0; i < expected.length; i += 2) {
            assertTrue(page, page.contains("<tr><td>" + expected[i] + "</td><td>" + expected[i + 1] + "</td></tr>"));
        }

        // A RESULT_CANCELED answer from the browser is what brings up the restart dialog.
        shadowOf(payment).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
        idle();
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent startUp = nextStarted(payment);
        assertEquals(StartUp.class.getName(), startUp.getComponent().getClassName());
        // Compares the flags for exact equality, so any extra flag on the restart intent fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, startUp.getFlags());
        assertTrue(payment.isFinishing());
    }

    @Test
    public void checksFieldsInFormOrderBlankCountsAsEmptyAndSavedCountryReplacesDefault() {
        // A saved country and code must win over the India/+91 defaults seen in the first test.
        SharePref.getSharePref(app()).edit().putString(SharePref.uCountry, "Nepal")
                .putString(SharePref.uCountryCode, "+977").commit();
        Payment payment = open();
        assertEquals("Nepal", field(payment, R.id.input_payment_country).getText().toString());
        assertEquals("+977", field(payment, R.id.input_payment_country_code).getText().toString());
        // The fields in the order the pay button checks them. Blanking each one with spaces and
        // then refilling it with "x" proves two things: whitespace counts as empty, and each later
        // field is checked only after the earlier ones pass.
        int[] order = {R.id.input_payment_username, R.id.input_payment_adddress, R.id.input_payment_city,
                R.id.input_payment_state, R.id.input_payment_zipcode, R.id.input_payment_mobile, R.id.input_payment_email};
        for (int id : order) {
            field(payment, id).setText("  ");
            click(payment, R.id.txt_payment_pay_text);
            assertTrue(field(payment, id).isFocused());
            field(payment, id).setText("x");
        }
        // Country is checked after the seven fields above, so with it cleared it is the only empty
        // field and must take focus.
        field(payment, R.id.input_payment_country).setText("");
        click(payment, R.id.txt_payment_pay_text);
        assertTrue(field(payment, R.id.input_payment_country).isFocused());
        field(payment, R.id.input_payment_country).setText("Nepal");
        click(payment, R.id.txt_payment_pay_text);
        // With every field filled, the pay click finally starts the browser intent.
        assertNotNull(shadowOf(payment).getNextStartedActivityForResult());
    }
}
