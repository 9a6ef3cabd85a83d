/*
 * Exercises StartUp's bootstrap. It requires a granted phone-state permission and a device id,
 * then asks a server for packages and a subscription. On success it caches the packages in
 * TABLE_PACKAGES, stores subscription values in preferences, clears the first-run flag and opens
 * HomeScreen. A failed connection shows a "Fail to connect!" dialog whose positive button retries
 * and whose neutral button closes the screen. An answer that lacks the subscription leaves the
 * cache and the first-run flag untouched. The tests wait with waitFor until the screen finishes or
 * a dialog appears.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;

import subscription.SubscriptionServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * Stopped in tearDown so a failing test does not leave the port bound.
     */
    SubscriptionServer server;

    @Before
    public void setUp() {
        // Every test builds StartUp with this permission and device id already in place.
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
    public void job1_startCachesPackagesAndSubscriptionThenOpensHome() throws Exception {
        server = startServer();
        StartUp startUp = Robolectric.buildActivity(StartUp.class).setup().get();

        // Finishing marks the end of startup; the assertions below rely on everything having been
        // stored by then.
        waitFor(() -> startUp.isFinishing());

        // Sorted by COL_P_ID so the first row has the lowest id; the stub server lists three
        // packages, with Monthly at 99 first.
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

    @Test
    public void failureOffersTryAgainWhichGoesThroughOnceServerIsUpAndLaterCloses() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a port that was free a moment ago, so
        // connecting to it fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // cBaseDomain is the base the request is made against; pointing it at the dead port forces
        // the failure path.
        SharePref.getSharePref(app()).edit().putString(SharePref.cBaseDomain, "http://localhost:" + port + "/").commit();
        StartUp startUp = Robolectric.buildActivity(StartUp.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Fail to connect!"));
        // On failure the progress view is hidden and the activity stays open, waiting on the
        // dialog.
        assertEquals(View.GONE, startUp.findViewById(R.id.prd_start_all).getVisibility());
        assertFalse(startUp.isFinishing());

        // A real server on the same port makes the retry succeed without changing the saved base
        // domain.
        server = new SubscriptionServer(port, Paths.get("stubs/server/packages.tsv"));
        server.start();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> startUp.isFinishing());
        assertEquals(HomeScreen.class.getName(), nextStarted(startUp).getComponent().getClassName());
        assertFalse(SharePref.getSharePref(app()).getBoolean(SharePref.isRuningFirsttime, true));

        server.stop();
        server = null;
        StartUp again = Robolectric.buildActivity(StartUp.class).setup().get();
        // With the server gone, a fresh StartUp fails again. The test waits for a dialog other
        // than the first one, and that dialog's neutral button closes the screen without starting
        // anything.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(again.isFinishing());
        assertNull(nextStarted(again));
    }

    @Test
    public void answerMissingTheSubscriptionKeepsCachedPackagesAndOffersRetry() throws Exception {
        insert("TABLE_PACKAGES", "COL_P_ID", "9", "COL_P_NAME", "Old");
        HttpServer broken = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Answers 200 with an empty packages list and no subscription key at all.
        broken.createContext("/startup.php", exchange -> {
            byte[] body = "{\"packages\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            SharePref.getSharePref(app()).edit().putString(SharePref.cBaseDomain, "http://localhost:" + broken.getAddress().getPort() + "/").commit();
            StartUp startUp = Robolectric.buildActivity(StartUp.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // Still exactly the one seeded row, so an incomplete answer neither clears nor
            // replaces the cache.
            assertEquals(1, db().query("TABLE_PACKAGES", null, null, null, null, null, null).getCount());
            assertTrue(SharePref.getSharePref(app()).getBoolean(SharePref.isRuningFirsttime, true));
            assertNull(nextStarted(startUp));
        } finally {
            // The server was bound to port 0 so the system picks the port; stopping it in finally
            // frees the port even when an assertion fails.
            broken.stop(0);
        }
    }
}
