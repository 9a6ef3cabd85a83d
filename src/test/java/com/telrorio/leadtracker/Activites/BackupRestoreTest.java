/*
 * Robolectric tests for the backup screen. Backup writes every table as JSON and copies the photos
 * into the backup folder. Restore puts rows, photos and the pending follow-up reminder back. An
 * auto-backup switch and an interval dialog set a repeating alarm aimed at AutoBackReceiver, and
 * failures show toasts. seed inserts rows in the column layout the add screens write, and dump
 * turns all seven tables into text, so the state before a reset can be compared with the state
 * after a restore. tap and answer press one of the screen's buttons and then Yes or No in the
 * confirm dialog, idling after each click so dialogs and toasts exist when the assertions read
 * them.
 */
package com.telrorio.leadtracker.Activites;

import static com.telrorio.leadtracker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.telrorio.leadtracker.Class.AppUtils;
import com.telrorio.leadtracker.Class.AutoBackReceiver;
import com.telrorio.leadtracker.Class.FollowUpAlertManager;
import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * dump walks the tables in this order, which matches the order of the JSON keys checked in
     * job15.
     */
    static final String[] TABLES = {"table_products", "table_category", "table_source", "table_customer",
            "table_lead", "table_lead_product", "table_followup"};

    /**
     * upcoming is a timestamp one day ahead in the format stored in col_fu_date. The open
     * follow-up uses it, so a restore has a future reminder to schedule.
     */
    String upcoming;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        inlineAsyncTasks();
        // With invalid image data disallowed, decodeFile returns null for a file that is not a
        // real image, so the assertNotNull checks prove that copied photos are genuine.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The format uses the default time zone. For example, a clock at 2024-05-02 10:00:00 gives
        // 2024-05-03 10:00:00.
        upcoming = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY));
    }

    /**
     * Writes an 8x8 JPEG named name into dir and returns the file; dir must already exist.
     */
    static File photo(String dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Rows as AddNewProduct, AddNewLead and AddNewFollowUp store them: two leads with three products. */
    void seed() throws IOException {
        // Photos are placed in the app's own photo folders and referenced by full path, as stored
        // rows hold them.
        String productPhoto = photo(AppUtils.getItemPhotoDir(), "Product_1.jpg").getPath();
        String leadPhoto = photo(AppUtils.getLeadPhotoDir(), "Lead_1.jpg").getPath();
        String on = "2024-05-02 10:00:00";
        insert("table_category", "col_c_name", "Paint", "created_on", on);
        insert("table_source", "col_src_name", "Walk-in", "created_on", on);
        insert("table_customer", "col_cs_name", "Asha", "col_cs_company_name", "Asha Co", "col_cs_mobile", "9876543210",
                "col_cs_email", "", "col_cs_address", "", "col_cs_city", "Pune", "col_cs_state", "", "col_cs_location", "", "created_on", on);
        // The product code is "C" plus the price, so Primer gets "C150.5" and Brush gets "C40";
        // only Primer has a photo.
        for (Object[] p : new Object[][]{{"Primer", 150.5, productPhoto}, {"Brush", 40, ""}}) {
            insert("table_products", "col_p_category", "Paint", "col_c_name", p[0], "col_c_unit", "pcs", "col_c_price", p[1],
                    "col_c_product_code", "C" + p[1], "col_c_description", "", "col_p_image", p[2], "created_on", on);
        }
        // On empty tables these leads get sr_id 1 (Asha, with a photo) and 2 (Ravi), which the
        // lead-product and follow-up rows refer to.
        for (Object[] l : new Object[][]{{"Asha", leadPhoto, "Following"}, {"Ravi", "", "New"}}) {
            insert("table_lead", "col_l_type", l[2], "col_l_cname", l[0], "col_l_companyname", "", "col_l_cmobile", "1",
                    "col_l_cemail", "", "col_l_caddress", "", "col_l_ccity", "Pune", "col_l_priority", "High", "col_l_source", "Walk-in",
                    "col_l_photo", l[1], "col_l_location", "", "col_l_location_address_line", "", "col_l_opportunity_amount", 531.5,
                    "col_l_converted_amount", 0, "created_on", on);
        }
        // The quantities are 3, 2 and 5. The backup JSON carries them under the key "deleted", and
        // the restore test expects "3,2,5" back.
        for (Object[] lp : new Object[][]{{1, "Primer", 3, productPhoto}, {1, "Brush", 2, ""}, {2, "Primer", 5, productPhoto}}) {
            insert("table_lead_product", "col_lp_lead_id", lp[0], "col_lp_category", "Paint", "col_lp_name", lp[1], "col_lp_unit", "pcs",
                    "col_lp_price", 150.5, "col_lp_product_code", "C1", "col_lp_description", "", "col_lp_image", lp[3],
                    "col_lp_qty", lp[2], "created_on", on);
        }
        // This follow-up has no status and a date tomorrow; it is the one the restore test expects
        // a reminder for.
        insert("table_followup", "col_fu_lead_id", 1, "col_fu_action", "Call", "col_fu_note", "", "col_fu_date", upcoming,
                "col_fu_status_note", "", "col_fu_status_date", "", "created_on", on);
        // This follow-up is dated in the past and marked Taken, so it needs no reminder.
        insert("table_followup", "col_fu_lead_id", 1, "col_fu_action", "Visit", "col_fu_note", "site", "col_fu_date", on,
                "col_fu_status", "Taken", "col_fu_status_note", "done", "col_fu_status_date", on, "created_on", on);
    }

    /** Every row of the seven tables as text, nulls as "". */
    static String dump() {
        // Each row becomes a line: the table name, then column=value pairs in column order. Rows
        // are sorted by sr_id, so any changed value, id, missing row or extra row changes the
        // string.
        StringBuilder out = new StringBuilder();
        for (String table : TABLES) {
            Cursor c = db().query(table, null, null, null, null, null, "sr_id");
            while (c.moveToNext()) {
                out.append(table);
                for (int i = 0; i < c.getColumnCount(); i++) {
                    out.append('|').append(c.getColumnName(i)).append('=').append(c.isNull(i) ? "" : c.getString(i));
                }
                out.append('\n');
            }
            c.close();
        }
        return out.toString();
    }

    static BackupRestore open() {
        return Robolectric.buildActivity(BackupRestore.class).setup().get();
    }

    /** Backup is the first button of the screen, Restore the second. */
    static void tap(Activity activity, int button, boolean yes) {
        // The first child of the content view is the layout root, and the buttons must be its
        // direct children at indexes 0 and 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(button).performClick();
        // Idling first lets the confirm dialog show before answer reads the latest dialog.
        idle();
        answer(yes);
    }

    static void answer(boolean yes) {
        // true presses the positive button and false the negative one; idling afterwards lets the
        // chosen action and its toast finish.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /**
     * The backup JSON always sits in the backup folder under the fixed name
     * BackupRestore.backupFileName.
     */
    static File dataFile() {
        return new File(AppUtils.getBackupDir(), BackupRestore.backupFileName);
    }

    static JSONObject backupJson() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void job15_backupWritesEveryTableAndCopiesThePhotos() throws Exception {
        seed();
        BackupRestore screen = open();

        // Answering No must not create the data file; answering Yes then writes it and toasts
        // "Done".
        tap(screen, 0, false);
        assertFalse("No writes nothing", dataFile().exists());

        tap(screen, 0, true);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        JSONObject backup = backupJson();
        // The expected counts follow seed: 2 products, 1 category, 1 source, 1 customer, 2 leads,
        // 3 lead products and 2 follow-ups.
        int[] counts = {2, 1, 1, 1, 2, 3, 2};
        String[] keys = {"products", "category", "source", "customer", "lead", "leadProducts", "followups"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], counts[i], backup.getJSONArray(keys[i]).length());
        }
        JSONArray products = backup.getJSONArray("products");
        assertEquals("Primer", products.getJSONObject(0).getString("name"));
        // imageName keeps only the file name, not the path, and is empty for a row without a
        // photo.
        assertEquals("Product_1.jpg", products.getJSONObject(0).getString("imageName"));
        assertEquals("", products.getJSONObject(1).getString("imageName"));
        assertEquals("Lead_1.jpg", backup.getJSONArray("lead").getJSONObject(0).getString("imageName"));
        assertEquals(5, backup.getJSONArray("leadProducts").getJSONObject(2).getInt("deleted"));
        assertEquals("Taken", backup.getJSONArray("followups").getJSONObject(1).getString("status"));
        // Both photos are copied next to the JSON and still decode as images.
        for (String name : new String[]{"Product_1.jpg", "Lead_1.jpg"}) {
            assertNotNull(name, BitmapFactory.decodeFile(AppUtils.getBackupDir() + File.separator + name));
        }
    }

    @Test
    public void job16_restoreBringsBackRowsQuantitiesPhotosAndTheReminder() throws Exception {
        BackupRestore first = open();
        // With no backup file, Restore only toasts and the screen stays open.
        tap(first, 1, true);
        assertEquals("Backup not found", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        seed();
        // The snapshot is taken before the backup, so the restore below must reproduce it exactly,
        // including sr_id values.
        String before = dump();
        tap(first, 0, true);

        // The reset is done from the profile screen of HomeScreen; after confirming, all seven
        // tables must be empty.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        click(home, R.id.nav_profile);
        click(home, R.id.view_profile_reset);
        answer(true);
        assertEquals("", dump());
        // As on a new phone: no photos and no reminder left.
        new File(AppUtils.getItemPhotoDir(), "Product_1.jpg").delete();
        new File(AppUtils.getLeadPhotoDir(), "Lead_1.jpg").delete();
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The list is copied first, because cancel removes entries from the list being walked.
        new ArrayList<>(alarms.getScheduledAlarms()).forEach(alarm -> manager.cancel(alarm.operation));

        BackupRestore screen = open();
        tap(screen, 1, true);

        assertEquals("Backup restored successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(before, dump());
        // group_concat joins the quantities in row order, so "3,2,5" shows each lead product got
        // its own quantity back.
        Cursor qty = db().rawQuery("SELECT group_concat(col_lp_qty) FROM table_lead_product", null);
        qty.moveToFirst();
        assertEquals("3,2,5", qty.getString(0));
        // The photos are back in their original folders, not only in the backup folder.
        assertNotNull(BitmapFactory.decodeFile(AppUtils.getItemPhotoDir() + "/Product_1.jpg"));
        assertNotNull(BitmapFactory.decodeFile(AppUtils.getLeadPhotoDir() + "/Lead_1.jpg"));
        // The restore reschedules the open follow-up's reminder; its intent carries ID "1".
        ScheduledAlarm reminder = alarms.getNextScheduledAlarm();
        assertEquals("1", shadowOf(reminder.operation).getSavedIntent().getStringExtra(FollowUpAlertManager.ID));
        // A successful restore finishes the screen with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * Reads the time field of the interval dialog that is currently showing.
     */
    static TextInputLayout intervalInput() {
        return (TextInputLayout) ShadowDialog.getLatestDialog().findViewById(R.id.input_Time);
    }

    /**
     * Types a value and presses the dialog's change button; on a rejected value the dialog stays
     * open and the field shows an error.
     */
    static void setInterval(String minutes) {
        intervalInput().getEditText().setText(minutes);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_time_change).performClick();
        idle();
    }

    /**
     * Takes the next scheduled alarm without removing it, and asserts that it targets
     * AutoBackReceiver.
     */
    static ScheduledAlarm backupAlarm() {
        ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AutoBackReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    @Test
    public void job17_autoBackupSwitchAndIntervalSetTheAlarmThatWritesTheBackup() throws Exception {
        seed();
        SharedPreferences pref = SharePref.getSharePref(app());
        BackupRestore screen = open();
        Switch toggle = screen.findViewById(R.id.autoBackup);
        View interval = screen.findViewById(R.id.setInter);
        // The interval row stays hidden while auto backup is off.
        assertEquals(View.GONE, interval.getVisibility());

        // Turning the switch on stores the flag, shows the row with the 30-minute default, and
        // sets a repeating alarm of 30*60*1000 = 1,800,000 ms.
        toggle.performClick();
        assertTrue(pref.getBoolean(SharePref.IsAutoBackUpOn, false));
        assertEquals(View.VISIBLE, interval.getVisibility());
        assertEquals("Interval Time: 30min", ((TextView) screen.findViewById(R.id.TimeText)).getText().toString());
        assertEquals(30 * 60 * 1000L, backupAlarm().interval);

        interval.performClick();
        idle();
        assertEquals("30", intervalInput().getEditText().getText().toString());
        // 20 is below the 30-minute minimum, so it is rejected with an error on the field.
        setInterval("20");
        assertEquals("Minimum time Interval is 30 miniute", intervalInput().getError().toString());
        assertEquals(30, pref.getInt(SharePref.timeInterval, 30));
        // 45 is accepted: the dialog closes, the value is stored and shown, and the alarm is
        // replaced rather than added, now repeating every 2,700,000 ms.
        setInterval("45");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(45, pref.getInt(SharePref.timeInterval, 0));
        assertEquals("Interval Time: 45min", ((TextView) screen.findViewById(R.id.TimeText)).getText().toString());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = backupAlarm();
        assertEquals(45 * 60 * 1000L, alarm.interval);

        // Firing the alarm runs AutoBackReceiver, which writes the same JSON and photo copies as a
        // manual backup.
        alarms.fireAlarm(alarm);
        idle();
        JSONObject backup = backupJson();
        assertEquals(2, backup.getJSONArray("products").length());
        assertEquals(3, backup.getJSONArray("leadProducts").getJSONObject(0).getInt("deleted"));
        assertNotNull(BitmapFactory.decodeFile(AppUtils.getBackupDir() + "/Lead_1.jpg"));

        // Switching off clears the flag, hides the row and cancels the alarm.
        toggle.performClick();
        assertFalse(pref.getBoolean(SharePref.IsAutoBackUpOn, true));
        assertEquals(View.GONE, interval.getVisibility());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void intervalDialogRejectsEachBadValueWithItsMessageAndReopenedScreenKeepsTheAlarm() {
        SharedPreferences pref = SharePref.getSharePref(app());
        // The flag and a 60-minute interval are stored before the screen opens, so the screen must
        // read both from preferences.
        pref.edit().putBoolean(SharePref.IsAutoBackUpOn, true).putInt(SharePref.timeInterval, 60).commit();
        BackupRestore screen = open();
        assertTrue(((Switch) screen.findViewById(R.id.autoBackup)).isChecked());
        assertEquals("Interval Time: 60min", ((TextView) screen.findViewById(R.id.TimeText)).getText().toString());
        assertTrue("restoring the switch neither sets nor cancels", alarms.getScheduledAlarms().isEmpty());

        screen.findViewById(R.id.setInter).performClick();
        // Empty input, zero written as "0" or "000", anything above 999 (even a value too large
        // for an int), and anything below 30 each produce their own message.
        String[][] cases = {{"", "Enter Time Interval"}, {"0", "Zero not valid"}, {"000", "Zero not valid"},
                {"1000", "Maximum Time Interval is 999 min"}, {"99999999999", "Maximum Time Interval is 999 min"}, {"29", "Minimum time Interval is 30 miniute"}};
        for (String[] c : cases) {
            setInterval(c[0]);
            assertEquals(c[0], c[1], intervalInput().getError().toString());
        }
        // No rejected value is stored or scheduled.
        assertEquals(60, pref.getInt(SharePref.timeInterval, 0));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // 999 is the largest accepted value, giving 999*60*1000 = 59,940,000 ms.
        setInterval("999");
        assertEquals(999 * 60 * 1000L, backupAlarm().interval);
    }

    @Test
    public void backupLeavesOutAnImageItCannotCopyAndFailedRestoreOrWriteIsReported() throws Exception {
        // The product photo is a real file, but its copy target in the backup folder is taken by a
        // directory.
        String photo = photo(AppUtils.getItemPhotoDir(), "Product_5.jpg").getPath();
        insert("table_products", "col_p_category", "Paint", "col_c_name", "Tin", "col_c_unit", "pcs", "col_c_price", 1,
                "col_c_product_code", "", "col_c_description", "", "col_p_image", photo, "created_on", "x");
        // A folder stands where the image copy would go.
        new File(AppUtils.getBackupDir(), "Product_5.jpg").mkdirs();
        BackupRestore screen = open();
        // The failed photo copy does not fail the backup: it still reports "Done" and writes an
        // empty imageName.
        tap(screen, 0, true);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("", backupJson().getJSONArray("products").getJSONObject(0).getString("imageName"));
        // Calling the receiver directly with an empty intent takes the same path and gives the
        // same result.
        new AutoBackReceiver().onReceive(app(), new Intent());
        assertEquals("", backupJson().getJSONArray("products").getJSONObject(0).getString("imageName"));

        // A backup holding only "products" cannot be restored: the screen shows a failure toast,
        // stays open and does not set RESULT_OK.
        Files.write(dataFile().toPath(), "{\"products\":[]}".getBytes(StandardCharsets.UTF_8));
        tap(screen, 1, true);
        assertEquals("Backup restore failed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // A directory at the data file's path makes writing the JSON fail, and the screen reports
        // "Backup failed".
        dataFile().delete();
        dataFile().mkdirs();
        tap(screen, 0, true);
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupSkipsAMissingPhotoAndRestoreReadsAMovedFileKeepingImagesInTheirFolders() throws Exception {
        // A product deleted on the Products screen keeps its row, but its photo file is removed.
        String gone = new File(AppUtils.getItemPhotoDir(), "Product_9.jpg").getPath();
        // The row points at a photo that was never written and is flagged with delete_status 1.
        insert("table_products", "col_p_category", "Paint", "col_c_name", "Old", "col_c_unit", "pcs", "col_c_price", 1,
                "col_c_product_code", "", "col_c_description", "", "col_p_image", gone, "delete_status", 1, "created_on", "x");
        // Both the manual backup and the receiver leave imageName empty for a missing photo.
        tap(open(), 0, true);
        assertEquals("", backupJson().getJSONArray("products").getJSONObject(0).getString("imageName"));
        dataFile().delete();
        new AutoBackReceiver().onReceive(app(), new Intent());
        assertEquals("", backupJson().getJSONArray("products").getJSONObject(0).getString("imageName"));

        // An older backup, moved to another folder, with image names that are missing or point elsewhere.
        dataFile().delete();
        // The older backup sits under Download with an "old-" prefix, and the usual data file is
        // deleted, so the restore has to find it by the expected path outcome below.
        File moved = new File(Environment.getExternalStorageDirectory(), "Download");
        moved.mkdirs();
        photo(moved.getPath(), "Lead_2.jpg");
        photo(Environment.getExternalStorageDirectory().getPath(), "outside.jpg");
        // This lead template is filled with an image name for ids 7, 8 and 9. The single quotes
        // are turned into double quotes when the file is written.
        String lead = "{'id':7,'type':'New','cName':'Ravi','companyName':'','cMobile':'1','cEmail':'','cAddress':'','cCity':'',"
                + "'priority':'Low','source':'','imageName':'%s','deleted':'0','location':'','addressLine':'',"
                + "'opportunityAmount':10,'convertedAmount':0,'createdOn':'x'}";
        // The names are Lead_2.jpg, which sits beside the JSON; "../outside.jpg", a real image one
        // level up; and Lead_missing.jpg, which does not exist. The lead product carries 6 under
        // "deleted" and points at "../outside.jpg".
        String json = "{'products':[],'category':[],'source':[],'customer':[],'lead':["
                + String.format(lead, "Lead_2.jpg") + "," + String.format(lead.replace("'id':7", "'id':8"), "../outside.jpg")
                + "," + String.format(lead.replace("'id':7", "'id':9"), "Lead_missing.jpg") + "],"
                + "'leadProducts':[{'id':4,'leadId':'7','category':'','name':'Tile','unit':'box','price':2.5,'productCode':'',"
                + "'description':'','converted':1,'deleted':6,'createdOn':'x','imageName':'../outside.jpg'}],'followups':[]}";
        try (FileWriter writer = new FileWriter(new File(moved, "old-" + BackupRestore.backupFileName))) {
            writer.write(json.replace('\'', '"'));
        }
        tap(open(), 1, true);

        Cursor leads = db().rawQuery("SELECT group_concat(sr_id || '=' || col_l_photo, ';') FROM table_lead", null);
        leads.moveToFirst();
        // Only Lead_2.jpg is copied into the lead photo folder and stored with its full path. The
        // lead rows keep ids 7, 8 and 9, and the other two get empty photos.
        assertEquals("7=" + AppUtils.getLeadPhotoDir() + "/Lead_2.jpg;8=;9=", leads.getString(0));
        Cursor product = db().rawQuery("SELECT col_lp_qty, col_lp_converted, col_lp_image FROM table_lead_product", null);
        product.moveToFirst();
        // The "deleted" value 6 becomes col_lp_qty, converted stays 1, and the image that points
        // outside the folder is dropped.
        assertEquals(6, product.getInt(0));
        assertEquals(1, product.getInt(1));
        assertEquals("", product.getString(2));
    }
}
