/*
 * Checks that Subscribe lists the packages cached in TABLE_PACKAGES and asks for confirmation
 * before opening Payment. Each row shows the name, a ₹-prefixed rate and the duration in months.
 * Declining starts nothing, while confirming passes the package's name, id and rate to Payment as
 * the same string extras PaymentTest's open() uses.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @Before
    public void setUp() {
        // The package list is loaded by an async task; running tasks inline lets idle() settle the
        // list.
        inlineAsyncTasks();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void job19_listsCachedPackagesAndConfirmedPickOpensPayment() {
        insert("TABLE_PACKAGES", "COL_P_ID", "1", "COL_P_NAME", "Monthly", "COL_P_DURATION", "1", "COL_P_RATE", "99");
        insert("TABLE_PACKAGES", "COL_P_ID", "3", "COL_P_NAME", "Yearly", "COL_P_DURATION", "12", "COL_P_RATE", "899");
        Subscribe subscribe = Robolectric.buildActivity(Subscribe.class, new Intent(app(), Subscribe.class)).setup().get();
        idle();
        assertEquals("Subscribe", ((TextView) subscribe.findViewById(R.id.txt_actiobar_title)).getText().toString());
        RecyclerView list = subscribe.findViewById(R.id.recyclerview_subscribe);
        // Rows follow the inserted order, so Yearly is the child at index 1.
        assertEquals(2, list.getChildCount());
        View yearly = list.getChildAt(1);
        assertEquals("Yearly", text(yearly, R.id.txt_package_a_name));
        assertEquals("₹899", text(yearly, R.id.txt_package_a_rate));
        // The stored duration "12" is shown as "12 Months".
        assertEquals("12 Months", text(yearly, R.id.txt_package_a_duration));

        yearly.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("You have selected Yearly with paid amount ₹899."));
        // The negative button only dismisses; no activity may start.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(nextStarted(subscribe));

        // Row 0 is Monthly; its confirmation is accepted with the positive button.
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent payment = nextStarted(subscribe);
        assertEquals(Payment.class.getName(), payment.getComponent().getClassName());
        assertEquals("Monthly", payment.getStringExtra("pName"));
        assertEquals("1", payment.getStringExtra("pId"));
        assertEquals("99", payment.getStringExtra("pAmount"));
    }
}
