package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.telrorio.leadtracker.Class.SharePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import subscription.SubscriptionServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    SubscriptionServer server;

    @Before
    public void setUp() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startCachesPackagesAndSubscriptionThenOpensHome() throws Exception {
        server = startServer();
        StartUp startUp = Robolectric.buildActivity(StartUp.class).setup().get();

        waitFor(() -> startUp.isFinishing());

        Cursor packages = db().query("TABLE_PACKAGES", null, null, null, null, null, "COL_P_ID");
        assertEquals(3, packages.getCount());
        packages.moveToFirst();
        assertEquals("Monthly", packages.getString(packages.getColumnIndex("COL_P_NAME")));
        assertEquals("99", packages.getString(packages.getColumnIndex("COL_P_RATE")));
        SharedPreferences pref = SharePref.getSharePref(app());
        assertTrue(pref.getBoolean(SharePref.uIsPackageExpr, false));
        assertEquals("Demo", pref.getString(SharePref.uPackageName, null));
        assertEquals(HomeScreen.class.getName(), nextStarted(startUp).getComponent().getClassName());
    }
}
