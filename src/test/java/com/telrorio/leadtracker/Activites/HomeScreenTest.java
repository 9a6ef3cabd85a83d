/*
 * Exercises HomeScreen through Robolectric: the drawer's fragment switching and the activities it
 * starts, the back-press rules, the delayed auto-backup prompt, the lead id extra, and the share,
 * rate, feedback and about entries. home() builds a fully set-up screen. shown() reads the
 * fragment in the home frame, and started() reads the class of the next activity the screen
 * started. Each test clicks, then inspects one of these. Time-based behaviour is driven by
 * advancing the main looper's clock by exact durations.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.Fragments.Dashboard;
import com.telrorio.leadtracker.Fragments.LeadMaster;
import com.telrorio.leadtracker.Fragments.Products;
import com.telrorio.leadtracker.Fragments.Profile;
import com.telrorio.leadtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() {
        inlineAsyncTasks();
    }

    /**
     * Runs the full create, start and resume setup, so the default Dashboard fragment and any
     * delayed work posted during startup are in place.
     */
    static HomeScreen home() {
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    static Fragment shown(HomeScreen home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_home);
    }

    static String title(HomeScreen home) {
        return ((TextView) home.findViewById(R.id.txt_actiobar_title)).getText().toString();
    }

    static String started(HomeScreen home) {
        return nextStarted(home).getComponent().getClassName();
    }

    @Test
    public void job2_drawerSwitchesScreensOpensOthersAndBackReturnsToDashboardThenExits() {
        HomeScreen home = home();
        assertTrue(shown(home) instanceof Dashboard);
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.txt_actiobar_title).getParent();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so its items respond at once.
        drawer.openDrawer(GravityCompat.START, false);

        click(home, R.id.nav_leads);
        // Tapping Leads expands a sub-menu of lead types rather than switching screens.
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_view_lead_types).getVisibility());
        click(home, R.id.nav_l_new);
        // Each lead-type entry passes its type as the TYPE argument of the fragment it shows, and
        // the bar title follows that type.
        assertEquals("New", shown(home).getArguments().getString("TYPE"));
        assertEquals("New Leads", title(home));
        click(home, R.id.nav_l_dead);
        assertTrue(shown(home) instanceof LeadMaster);
        assertEquals("Dead", shown(home).getArguments().getString("TYPE"));
        click(home, R.id.nav_products);
        assertTrue(shown(home) instanceof Products);
        assertEquals("Products", title(home));
        click(home, R.id.nav_profile);
        assertTrue(shown(home) instanceof Profile);

        // Backup and About start separate activities instead of replacing the fragment.
        click(home, R.id.nav_backup_restore);
        assertEquals(BackupRestore.class.getName(), started(home));
        click(home, R.id.nav_about_app);
        assertEquals(AboutApp.class.getName(), started(home));
        // The third child of the bar that holds the title opens Subscribe.
        bar.getChildAt(2).performClick();
        assertEquals(Subscribe.class.getName(), started(home));

        // An open drawer takes the back press; then back returns to Dashboard, then two presses exit.
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, this back press leaves Profile in place.
        home.onBackPressed();
        idle();
        assertTrue(shown(home) instanceof Profile);
        drawer.closeDrawer(GravityCompat.START, false); // the slide Robolectric does not draw
        home.onBackPressed();
        idle();
        // Back from any other fragment returns to Dashboard and restores the app title.
        assertTrue(shown(home) instanceof Dashboard);
        assertEquals("Lead Tracker", title(home));
        home.onBackPressed();
        // The first back press on Dashboard only warns with a toast; the second one finishes the
        // activity.
        assertEquals("Click once again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitPressExpiresAfterTwoSecondsAndDashboardEntryAlsoGoesBackOnce() {
        HomeScreen home = home();
        click(home, R.id.nav_dashboard);
        // Having picked Dashboard from the drawer, the first back press is spent going back, with
        // no toast and no exit.
        home.onBackPressed();
        idle();
        assertFalse(home.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        // 2100 ms passes before the next press, which is beyond the two-second window. That press
        // therefore counts as a new first press, showing a second toast instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void autoBackupPromptShowsOnceAfterFiveSecondsAndSetUpOpensBackup() {
        HomeScreen home = home();
        // Nothing appears after 4000 ms. The next 1000 ms reaches the five-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Showing the prompt sets the isShowNewFeature preference.
        assertTrue(SharePref.getSharePref(app()).getBoolean(SharePref.isShowNewFeature, false));
        prompt.findViewById(R.id.btn_newfeature_positive).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(BackupRestore.class.getName(), started(home));

        // A second HomeScreen, built with the preference already set, shows no new dialog even
        // after six seconds, so the latest dialog is still the first prompt.
        home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leadIdExtraOpensThatLead() {
        // The lId extra makes HomeScreen forward straight to LeadDetails with the same id.
        Intent intent = new Intent(app(), HomeScreen.class).putExtra("lId", "7");
        ActivityController<HomeScreen> screen = Robolectric.buildActivity(HomeScreen.class, intent).setup();
        HomeScreen home = screen.get();
        Intent lead = nextStarted(home);
        assertEquals(LeadDetails.class.getName(), lead.getComponent().getClassName());
        assertEquals("7", lead.getStringExtra(LeadDetails.ID));
        click(home, R.id.nav_products);
        // Recreating the screen keeps the chosen Products fragment and does not forward to the
        // lead a second time.
        home = screen.recreate().get();
        assertNull("a rotation opens the lead no more", nextStarted(home));
        assertTrue(shown(home) instanceof Products);
        // A screen built without the extra starts nothing.
        assertNull(nextStarted(home()));
    }

    @Test
    public void job21_shareRateFeedbackAndAboutShowsNameAndVersionThenCloses() {
        HomeScreen home = home();
        click(home, R.id.nav_share);
        // Share goes through a chooser wrapping a SEND intent, whose text ends with the app's
        // store details id.
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.telrorio.leadtracker"));

        click(home, R.id.nav_rate);
        Intent rate = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate first tries the store app's market scheme.
        assertEquals("market://details?id=com.telrorio.leadtracker", rate.getDataString());

        click(home, R.id.nav_feedback);
        // Feedback also goes through a chooser; the wrapped intent carries the recipient in the
        // EXTRA_EMAIL array.
        Intent mail = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(home, R.id.nav_about_app);
        AboutApp about = Robolectric.buildActivity(AboutApp.class, nextStarted(home)).setup().get();
        assertEquals("Lead Tracker", ((TextView) about.findViewById(R.id.txt_about_app_name)).getText().toString());
        // The about screen shows the app name and the version as "Version name (code)".
        assertEquals("Version 1.0 (1)", ((TextView) about.findViewById(R.id.txt_about_app_version)).getText().toString());
        click(about, R.id.img_about_close);
        assertTrue(about.isFinishing());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        HomeScreen home = home();
        // With activity checking on, an intent only starts if something resolves it. Only the web
        // store page is registered, so the web intent is the one that starts.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telrorio.leadtracker"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        click(home, R.id.nav_rate);
        assertEquals(web.getData(), nextStarted(home).getData());
    }
}
