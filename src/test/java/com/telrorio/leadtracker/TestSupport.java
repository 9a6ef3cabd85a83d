package com.telrorio.leadtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.SharePref;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import subscription.SubscriptionServer;

/** Shared steps of the tests: the main looper, AsyncTasks, the database and the server stand-in. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** AsyncTasks run their background part at once, on the calling thread. */
    public static void inlineAsyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * AsyncTasks run inline, and fail if this list's row count changes between the start of their
     * background part and its end, before their result reaches the UI thread.
     */
    public static void listChangesOnlyOnTheUiThread(RecyclerView list) {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            int rows = list.getAdapter().getItemCount();
            task.run();
            assertEquals("rows changed off the UI thread", rows, list.getAdapter().getItemCount());
        });
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for up to 20 s (Volley answers there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static SQLiteDatabase db() {
        return new Database(app()).getWritableDatabase();
    }

    /** Inserts a row from column/value pairs and returns its sr_id. */
    public static long insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return db().insert(table, null, values);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the subscription stand-in on a free port and points the app at it. */
    public static SubscriptionServer startServer() throws IOException {
        SubscriptionServer server = new SubscriptionServer(0, Paths.get("stubs/server/packages.tsv"));
        server.start();
        SharePref.getSharePref(app()).edit()
                .putString(SharePref.cBaseDomain, "http://localhost:" + server.port() + "/").commit();
        return server;
    }
}
