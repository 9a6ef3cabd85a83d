/*
 * Lets the user back up and restore the app's SQLite data, and controls a repeating auto-backup
 * alarm. A backup runs in createBackup. It reads seven tables into one JSON object, re-encodes
 * product and lead photos as JPEGs in the backup directory, and writes leadtrackerdata.txt there.
 * A restore first runs searchDir, which walks external storage for a path containing that file
 * name, then hands the file to restoreBackup. restoreBackup parses the JSON, inserts rows table by
 * table and copies photos into the app's photo directories. The switch and the interval dialog
 * store the auto-backup flag and interval in shared preferences, and schedule or cancel one
 * AlarmManager broadcast to AutoBackReceiver.
 */
package com.telrorio.leadtracker.Activites;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.leadtracker.Class.AlarmReceiver;
import com.telrorio.leadtracker.Class.AppUtils;
import com.telrorio.leadtracker.Class.AutoBackReceiver;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.FollowUpAlertManager;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.Class.ProgressDialog;
import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BackupRestore extends AppCompatActivity {

    /**
     * Its checked state is set from SharePref.IsAutoBackUpOn in onCreate; after that, user toggles
     * schedule or cancel the auto-backup alarm.
     */
    Switch aBackupCheck;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TextView ttInterval;
    /**
     * Shared by both tasks. createBackup opens it and closes it inside doInBackground.
     * restoreBackup opens it in onPreExecute and closes it in onPostExecute.
     */
    SQLiteDatabase db;
    Database mDbHelper;
    /**
     * createBackup writes exactly this name. searchDir matches it with contains on the full
     * absolute path, so a file whose path merely includes this text also matches.
     */
    public static final String backupFileName = "leadtrackerdata.txt";
    /**
     * Holds the interval text; it is visible only while auto-backup is on.
     */
    LinearLayout showinter;
    //--------------------------permission
    int REQUEST_PERMISSIONS=1;
    /**
     * checkPermissionStatus walks this same array, and onCreate requests it as one batch.
     */
    String[] permissions={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);

        String title="<small>Backup / Restore</small>";
        ActionBar actionBar=getSupportActionBar();
        // Html.fromHtml renders the <small> tag, so the action bar title is shown in a smaller
        // size.
        actionBar.setTitle(Html.fromHtml(title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sets Calligraphy's default font; attachBaseContext wraps the context so that inflated
        // views pick it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        showinter=(LinearLayout)findViewById(R.id.setInter);
         ttInterval = (TextView) findViewById(R.id.TimeText);

        // The one editor created here is reused for every later preference write in
        // setTimeInterval, StopAutoBackup and the interval dialog.
        sharedPreferences = SharePref.getSharePref(BackupRestore.this);
        editor = sharedPreferences.edit();
        editor.commit();
        aBackupCheck = (Switch) findViewById(R.id.autoBackup);

        // If AutoBackup is on Show Interval Settings
        if (sharedPreferences.getBoolean(SharePref.IsAutoBackUpOn, false)) {
            aBackupCheck.setChecked(true);
            showinter.setVisibility(View.VISIBLE);
            // Falls back to 30 minutes when no interval was ever saved, which is also the smallest
            // value the interval dialog accepts.
            int currentTimeInterval = sharedPreferences.getInt(SharePref.timeInterval, 30);

            String text="Interval Time: "+currentTimeInterval+"min";

            ttInterval.setText(text);
        } else {
            aBackupCheck.setChecked(false);
            showinter.setVisibility(View.GONE);
        }


        // The listener is registered after the initial setChecked call, so restoring the saved
        // state does not schedule or cancel the alarm. Only later changes reach it.
        aBackupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setTimeInterval();
                else {
                    Toast.makeText(BackupRestore.this, "AutoBackup is off", Toast.LENGTH_LONG).show();
                    StopAutoBackup();
                }
            }
        });

        mDbHelper = new Database(this);
        // Storage permissions need a runtime request from Android M on. The request is made only
        // when checkPermissionStatus finds a missing one, and onRequestPermissionsResult handles
        // the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkPermissionStatus())
                requestPermissions(permissions,REQUEST_PERMISSIONS);
        }
    }

    //------------permission
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionStatus() {
        // Example: read granted and write denied returns true on the second element; both granted
        // falls through to false.
        for (int i=0;i<permissions.length;i++) {
            int permissionCheck = checkSelfPermission(permissions[i]);
            // The method returns true as soon as any listed permission is not granted, meaning a
            // request is needed.
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
               return true;

            }
        }
        return  false;
    }

    /**
     * Asks for confirmation first. Only "Yes" starts createBackup; "No" just dismisses the dialog.
     */
    public void onBackupClick(View view) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("<b>Backup</b>"))
                .setMessage("Are you sure you want to create backup?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new createBackup().execute();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * A confirmed restore starts with the storage search; the actual restore is chained from
     * searchDir.onPostExecute once a file is found.
     */
    public void onRestoreClick(View view) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("<b>Restore</b>"))
                .setMessage("Are you sure you want to restore your backup?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new searchDir().execute();
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    /**
     * Finds the backup file on a background thread. foundedFile carries the result from
     * doInBackground to onPostExecute.
     */
    class searchDir extends AsyncTask<Void, Void, String> {

        File foundedFile = null;
        ProgressDialog prd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            prd = new ProgressDialog(BackupRestore.this);
            prd.setMessage("Finding backup...");
            prd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            foundedFile = null;
            // The search starts at the root of external storage, so the whole shared tree may be
            // walked while the progress dialog is showing.
            File file = Environment.getExternalStorageDirectory();
            Search_Dir(file);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            prd.hide();

            // foundedFile is still null only when no file path anywhere under the root contained
            // the backup name.
            if (foundedFile == null)
                Toast.makeText(BackupRestore.this, "Backup not found", Toast.LENGTH_SHORT).show();
            else {
                // Runs on the UI thread, so restoreBackup's onPreExecute, which opens the
                // database, also runs on the UI thread.
                new restoreBackup(foundedFile).execute();
            }
        }

        /**
         * Depth-first recursion. Each call returns at once when foundedFile is already set, and
         * listFiles returns null for unreadable entries, which are skipped. listFiles gives no
         * defined order, so when several copies exist, which one is found depends on the file
         * system.
         */
        public void Search_Dir(File dir) {
            if (foundedFile == null) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            Search_Dir(files[i]);
                        } else {

                            if (files[i].getAbsoluteFile().toString().contains(backupFileName)) {
                                foundedFile = new File(files[i].getAbsolutePath());
                                // The break leaves only this directory's loop. Enclosing calls go
                                // on, but each further recursive call stops at the foundedFile
                                // check at its top.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts the backup's rows into the current tables. No rows are deleted first, and
     * SQLiteDatabase.insert returns -1 rather than throwing when a row conflicts, so that row is
     * skipped and the loop continues.
     */
    class restoreBackup extends AsyncTask<Void, Void, String> {
        File dataFile;
        /**
         * The data file's own directory. createBackup writes photos beside the data file, so image
         * names in the JSON are resolved against this directory.
         */
        String dataFileDir;
        ProgressDialog prd;

        public restoreBackup(File df) {
            dataFile = df;
            dataFileDir = dataFile.getParent();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            prd = new ProgressDialog(BackupRestore.this);
            prd.setMessage("Restoring backup...");
            prd.show();

            // Opened here, before doInBackground starts, and closed in onPostExecute whether the
            // restore succeeded or not.
            db = mDbHelper.getWritableDatabase();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Reads the whole file into memory before parsing; malformed JSON then throws
                // JSONException in the constructor below.
                String backupString = getFileContents(dataFile);

                JSONObject jsonObject = new JSONObject(backupString);

                //.....................Product..........
                JSONArray pJsonArray = jsonObject.getJSONArray("products");

                // Products are restored first. A missing key or a wrong type in any row throws
                // JSONException and stops the rest of the restore.
                for (int i = 0; i < pJsonArray.length(); i++) {
                    JSONObject pObj = pJsonArray.getJSONObject(i);

                    ContentValues cv = new ContentValues();

                    cv.put("sr_id", pObj.getInt("id"));
                    cv.put("col_p_category", pObj.getString("category"));
                    cv.put("col_c_name", pObj.getString("name"));
                    cv.put("col_c_unit", pObj.getString("unit"));

                    cv.put("col_c_price", pObj.getDouble("price"));
                    cv.put("col_c_product_code", pObj.getString("code"));
                    cv.put("col_c_description", pObj.getString("description"));

                    // An empty imageName means the product had no photo, or its photo could not be
                    // copied when the backup was made.
                    if (pObj.getString("imageName").isEmpty())
                        cv.put("col_p_image", "");
                    else {
                        String imgPath = dataFileDir + File.separator + pObj.getString("imageName");

                        File checkFile = new File(imgPath);

                        // Only a bare file name is joined to dataFileDir; the file must exist
                        // there before it is decoded and copied.
                        if (isFileName(pObj.getString("imageName")) && checkFile.exists()) {
                            String base64Img = Helper.FileIntoBase64(imgPath);

                            // storeImage returns the absolute path of the new copy in the item
                            // photo directory, or "" when decoding or writing fails, so the column
                            // never holds a path to a file that was not written.
                            cv.put("col_p_image", storeImage(AppUtils.getItemPhotoDir(), base64Img, pObj.getString("imageName")));
                        } else
                            cv.put("col_p_image", "");
                    }
                    // createBackup wrote delete_status with getString. org.json getInt converts
                    // numeric text, for example "0" to 0.
                    cv.put("delete_status", pObj.getInt("deleted"));

                    cv.put("created_on", pObj.getString("createdOn"));

                    db.insert("table_products", null, cv);

                }
                //.................category............
                pJsonArray = jsonObject.getJSONArray("category");
                for (int i = 0; i < pJsonArray.length(); i++) {
                    JSONObject pObj = pJsonArray.getJSONObject(i);

                    ContentValues cv = new ContentValues();

                    cv.put("sr_id", pObj.getInt("id"));
                    cv.put("col_c_name", pObj.getString("name"));
                    cv.put("created_on", pObj.getString("createdOn"));

                    db.insert("table_category", null, cv);
                }
                //...................source....................
                pJsonArray = jsonObject.getJSONArray("source");
                for (int i = 0; i < pJsonArray.length(); i++) {
                    JSONObject pObj = pJsonArray.getJSONObject(i);

                    ContentValues cv = new ContentValues();

                    cv.put("sr_id", pObj.getInt("id"));
                    cv.put("col_src_name", pObj.getString("name"));
                    cv.put("created_on", pObj.getString("createdOn"));
                    db.insert("table_source", null, cv);
                }
                //.......................customer...................
                pJsonArray = jsonObject.getJSONArray("customer");
                for (int i = 0; i < pJsonArray.length(); i++) {
                    JSONObject pObj = pJsonArray.getJSONObject(i);

                    ContentValues cv = new ContentValues();

                    cv.put("sr_id", pObj.getInt("id"));
                    cv.put("col_cs_name", pObj.getString("name"));
                    cv.put("col_cs_company_name", pObj.getString("companyName"));
                    cv.put("col_cs_mobile", pObj.getString("mobile"));
                    cv.put("col_cs_email", pObj.getString("email"));
                    cv.put("col_cs_address", pObj.getString("address"));
                    cv.put("col_cs_city", pObj.getString("city"));
                    cv.put("col_cs_state", pObj.getString("state"));
                    cv.put("col_cs_location", pObj.getString("location"));
                    cv.put("created_on", pObj.getString("createdOn"));

                    db.insert("table_customer", null, cv);
                }
                //........................lead................
                pJsonArray = jsonObject.getJSONArray("lead");
                for (int i = 0; i < pJsonArray.length(); i++) {
                    JSONObject pObj = pJsonArray.getJSONObject(i);

                    ContentValues cv = new ContentValues();

                    cv.put("sr_id", pObj.getInt("id"));
                    cv.put("col_l_type", pObj.getString("type"));
                    cv.put("col_l_cname", pObj.getString("cName"));
                    cv.put("col_l_companyname", pObj.getString("companyName"));
                    cv.put("col_l_cmobile", pObj.getString("cMobile"));
                    cv.put("col_l_cemail", pObj.getString("cEmail"));
                    cv.put("col_l_caddress", pObj.getString("cAddress"));
                    cv.put("col_l_ccity", pObj.getString("cCity"));
                    cv.put("col_l_priority", pObj.getString("priority"));
                    cv.put("col_l_source", pObj.getString("source"));
                    // Same photo handling as products, but copies go to the lead photo directory
                    // and the path goes into col_l_photo.
                    if (pObj.getString("imageName").isEmpty())
                        cv.put("col_l_photo", "");
                    else {
                        String imgPath = dataFileDir + File.separator + pObj.getString("imageName");

                        File checkFile = new File(imgPath);

                        if (isFileName(pObj.getString("imageName")) && checkFile.exists()) {
                            String base64Img = Helper.FileIntoBase64(imgPath);

                            cv.put("col_l_photo", storeImage(AppUtils.getLeadPhotoDir(), base64Img, pObj.getString("imageName")));
                        } else
                            cv.put("col_l_photo", "");
                    }
                    // The backup wrote this value as an int. getString converts it to text, for
                    // example 1 to "1".
                    cv.put("delete_status", pObj.getString("deleted"));
                    cv.put("col_l_location", pObj.getString("location"));
                    cv.put("col_l_location_address_line", pObj.getString("addressLine"));

                    // getDouble also accepts numeric strings, so amounts come back as doubles
                    // whichever form they were written in.
                    cv.put("col_l_opportunity_amount", pObj.getDouble("opportunityAmount"));
                    cv.put("col_l_converted_amount", pObj.getDouble("convertedAmount"));

                    cv.put("created_on", pObj.getString("createdOn"));

                    db.insert("table_lead", null, cv);
                }
                //..................lead product............
                pJsonArray = jsonObject.getJSONArray("leadProducts");
                for (int i = 0; i < pJsonArray.length(); i++) {
                    JSONObject pObj = pJsonArray.getJSONObject(i);

                    ContentValues cv = new ContentValues();

                    cv.put("sr_id", pObj.getInt("id"));
                    cv.put("col_lp_lead_id", pObj.getString("leadId"));
                    cv.put("col_lp_category", pObj.getString("category"));
                    cv.put("col_lp_name", pObj.getString("name"));
                    cv.put("col_lp_unit", pObj.getString("unit"));
                    cv.put("col_lp_price", pObj.getDouble("price"));
                    cv.put("col_lp_product_code", pObj.getString("productCode"));
                    cv.put("col_lp_description", pObj.getString("description"));
                    cv.put("col_lp_converted", pObj.getInt("converted"));
                    // Both backups write the lead product's quantity under the key "deleted".
                    cv.put("col_lp_qty", pObj.getInt("deleted"));

                    // Only a name is kept for lead product images, and no file is copied. The
                    // stored path points into the item photo directory, so it resolves only if a
                    // product photo with that name was restored or already exists there.
                    if (pObj.getString("imageName").isEmpty() || !isFileName(pObj.getString("imageName")))
                        cv.put("col_lp_image", "");
                    else
                        cv.put("col_lp_image", AppUtils.getItemPhotoDir() + File.separator + pObj.getString("imageName"));

                    cv.put("created_on", pObj.getString("createdOn"));

                    db.insert("table_lead_product", null, cv);
                }
                //--------------followups
                pJsonArray = jsonObject.getJSONArray("followups");
                for (int i = 0; i < pJsonArray.length(); i++) {
                    JSONObject pObj = pJsonArray.getJSONObject(i);

                    ContentValues cv = new ContentValues();

                    cv.put("sr_id", pObj.getInt("id"));
                    cv.put("col_fu_lead_id", pObj.getString("leadId"));
                    cv.put("col_fu_action", pObj.getString("action"));
                    cv.put("col_fu_note", pObj.getString("note"));
                    cv.put("col_fu_status_note", pObj.getString("statusNote"));
                    cv.put("col_fu_status_date", pObj.getString("statusDate"));
                    cv.put("col_fu_date", pObj.getString("date"));
                    cv.put("col_fu_before_reminder_time", pObj.getString("beforeReminderTime"));
                    // The backup writes this as an int. getString stores its text form, such as
                    // "0" or "1".
                    cv.put("col_fu_is_set_before_reminder", pObj.getString("setBeforeReminder"));
                    cv.put("col_fu_status", pObj.getString("status"));
                    cv.put("created_on", pObj.getString("createdOn"));

                    db.insert("table_followup", null, cv);
                }

            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("Error", "Json Error");
                return e.toString();
            }
            // null is returned on success only; a caught exception returns its text.
            return null;
        }

        /**
         * True only for a bare name. "p12.jpg" passes. "../p12.jpg" fails because getName returns
         * "p12.jpg", which differs from the input. "." and ".." are rejected outright.
         */
        private boolean isFileName(String name) {
            return !name.equals(".") && !name.equals("..") && new File(name).getName().equals(name);
        }

        /**
         * Decodes the base64 text to a bitmap and re-encodes it as a JPEG at imgPath/name. It
         * returns the absolute path of the copy, or "" for a non-bare name, undecodable data, a
         * write error or any exception.
         */
        private String storeImage(String imgPath, String base64, String name) {
            try {
                if (!isFileName(name))
                    return "";
                byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
                // decodeByteArray returns null when the bytes are not a supported image, and that
                // case yields "".
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (bitmap == null)
                    return "";

                File pictureFile = new File(imgPath + File.separator + name);

                if (pictureFile == null) {
                    Log.d("Error", "Error creating media file check storage permissions");
                    return "";
                }

                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    // The image is re-encoded, not copied byte for byte. Quality 100 keeps JPEG
                    // loss small, and non-JPEG sources are saved as JPEG data under their original
                    // name.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    return pictureFile.getAbsolutePath();

                } catch (FileNotFoundException e) {
                    Log.d("File not found: ", e.getMessage());
                } catch (IOException e) {
                    Log.d("Error accessing file: ", e.getMessage());
                }
            } catch (Exception e) {
                return "";
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closes the connection opened in onPreExecute before any other step, on both the
            // success and the failure path.
            db.close();
            prd.hide();
            // Recomputes the next follow-up reminder from the table contents. This runs on failure
            // too, since a failed restore may still have inserted follow-up rows.
            new FollowUpAlertManager(BackupRestore.this).setUpNextFollowupReminder();
            if (s != null) {
                Toast.makeText(BackupRestore.this, "Backup restore failed", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(BackupRestore.this, "Backup restored successfully", Toast.LENGTH_SHORT).show();
            // RESULT_OK is set only on success, so a caller that started this activity for a
            // result learns that the data changed. The activity then closes.
            setResult(Activity.RESULT_OK);
            finish();
        }

        /**
         * Concatenates lines without their terminators. This keeps a one-line JSON document
         * unchanged, and line breaks between JSON tokens are harmless to the parser.
         */
        public String getFileContents(final File file) throws IOException {
            final InputStream inputStream = new FileInputStream(file);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            final StringBuilder stringBuilder = new StringBuilder();

            boolean done = false;

            // readLine returns null only at end of file, which ends the loop after the last line
            // is appended.
            while (!done) {
                final String line = reader.readLine();
                done = (line == null);

                if (line != null) {
                    stringBuilder.append(line);
                }
            }

            reader.close();
            inputStream.close();

            return stringBuilder.toString();
        }
    }


    /**
     * Exports every table to JSON on a background thread. The result is the JSON text on success
     * and null on any failure, which onPostExecute turns into the toast message.
     */
    class createBackup extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(BackupRestore.this);
            progressDialog.setMessage("Creating Backup for your data please wait...");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {

            // Opened on the background thread and closed after the last cursor, before the file is
            // written.
            db = mDbHelper.getReadableDatabase();

            try {
                JSONObject backupObj = new JSONObject();
                //..........products............
                Cursor cursor = db.query("table_products", null, null, null, null, null, null);

                JSONArray jsonArray = new JSONArray();

                while (cursor.moveToNext()) {
                    JSONObject pObj = new JSONObject();

                    pObj.put("id", cursor.getInt(cursor.getColumnIndex("sr_id")));
                    pObj.put("name", cursor.getString(cursor.getColumnIndex("col_c_name")));
                    pObj.put("category", cursor.getString(cursor.getColumnIndex("col_p_category")));
                    pObj.put("code", cursor.getString(cursor.getColumnIndex("col_c_product_code")));
                    pObj.put("price", cursor.getDouble(cursor.getColumnIndex("col_c_price")));
                    pObj.put("unit", cursor.getString(cursor.getColumnIndex("col_c_unit")));
                    pObj.put("description", cursor.getString(cursor.getColumnIndex("col_c_description")));
                    pObj.put("createdOn", cursor.getString(cursor.getColumnIndex("created_on")));
                    // delete_status is exported as text here. restoreBackup reads it back with
                    // getInt.
                    pObj.put("deleted", cursor.getString(cursor.getColumnIndex("delete_status")));

                    // Holds the full path of the product's photo file, or null/empty when there is
                    // none.
                    String img = cursor.getString(cursor.getColumnIndex("col_p_image"));

                    if (img != null && !img.isEmpty()) {
                        String base64Img = Helper.FileIntoBase64(img);

                        // Keeps the part after the last slash. "/a/b/p12.jpg" becomes "p12.jpg",
                        // and a path with no slash is kept whole because lastIndexOf returns -1.
                        String imgName = img.substring(img.lastIndexOf("/") + 1);

                        // Writes a copy of the photo beside the data file and records only its
                        // name, or "" if the copy failed.
                        pObj.put("imageName", storeImage(base64Img, imgName));

                    } else
                        pObj.put("imageName", "");

                    jsonArray.put(pObj);
                }

                backupObj.put("products", jsonArray);

                //........................category........
                cursor.close();
                cursor = db.query("table_category", null, null, null, null, null, null);
                jsonArray = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject pObj = new JSONObject();

                    pObj.put("id", cursor.getInt(cursor.getColumnIndex("sr_id")));
                    pObj.put("name", cursor.getString(cursor.getColumnIndex("col_c_name")));
                    pObj.put("createdOn", cursor.getString(cursor.getColumnIndex("created_on")));

                    jsonArray.put(pObj);
                }

                backupObj.put("category", jsonArray);

                //.................source...........
                cursor.close();
                cursor = db.query("table_source", null, null, null, null, null, null);

                jsonArray = new JSONArray();

                while (cursor.moveToNext()) {
                    JSONObject pObj = new JSONObject();

                    pObj.put("id", cursor.getInt(cursor.getColumnIndex("sr_id")));
                    pObj.put("name", cursor.getString(cursor.getColumnIndex("col_src_name")));

                    // A null column would make JSONObject.put drop the key, so nullable fields
                    // here and in customer and followups are written as "" for restore's
                    // getString.
                    if (cursor.getString(cursor.getColumnIndex("created_on")) == null)
                        pObj.put("createdOn", "");
                    else
                        pObj.put("createdOn", cursor.getString(cursor.getColumnIndex("created_on")));

                    jsonArray.put(pObj);
                }
                backupObj.put("source", jsonArray);

                //......................customer..............
                cursor.close();
                cursor = db.query("table_customer", null, null, null, null, null, null);

                jsonArray = new JSONArray();

                while (cursor.moveToNext()) {
                    JSONObject pObj = new JSONObject();

                    pObj.put("id", cursor.getInt(cursor.getColumnIndex("sr_id")));
                    pObj.put("name", cursor.getString(cursor.getColumnIndex("col_cs_name")));
                    pObj.put("companyName", cursor.getString(cursor.getColumnIndex("col_cs_company_name")));

                    pObj.put("mobile", cursor.getString(cursor.getColumnIndex("col_cs_mobile")));
                    pObj.put("email", cursor.getString(cursor.getColumnIndex("col_cs_email")));
                    pObj.put("address", cursor.getString(cursor.getColumnIndex("col_cs_address")));

                    pObj.put("city", cursor.getString(cursor.getColumnIndex("col_cs_city")));
                    if (cursor.getString(cursor.getColumnIndex("col_cs_state")) == null)
                        pObj.put("state", "");
                    else
                        pObj.put("state", cursor.getString(cursor.getColumnIndex("col_cs_state")));
                    if (cursor.getString(cursor.getColumnIndex("col_cs_location")) == null)
                        pObj.put("location", "");
                    else
                        pObj.put("location", cursor.getString(cursor.getColumnIndex("col_cs_location")));
                    if (cursor.getString(cursor.getColumnIndex("created_on")) == null)
                        pObj.put("createdOn", "");
                    else
                        pObj.put("createdOn", cursor.getString(cursor.getColumnIndex("created_on")));
                    jsonArray.put(pObj);
                }
                backupObj.put("customer", jsonArray);
                //.........................lead...........
                cursor.close();
                cursor = db.query("table_lead", null, null, null, null, null, null);

                jsonArray = new JSONArray();

                while (cursor.moveToNext()) {
                    JSONObject pObj = new JSONObject();

                    pObj.put("id", cursor.getInt(cursor.getColumnIndex("sr_id")));
                    pObj.put("type", cursor.getString(cursor.getColumnIndex("col_l_type")));
                    pObj.put("cName", cursor.getString(cursor.getColumnIndex("col_l_cname")));

                    pObj.put("companyName", cursor.getString(cursor.getColumnIndex("col_l_companyname")));
                    pObj.put("cMobile", cursor.getString(cursor.getColumnIndex("col_l_cmobile")));
                    pObj.put("cEmail", cursor.getString(cursor.getColumnIndex("col_l_cemail")));

                    pObj.put("cAddress", cursor.getString(cursor.getColumnIndex("col_l_caddress")));
                    pObj.put("cCity", cursor.getString(cursor.getColumnIndex("col_l_ccity")));
                    pObj.put("priority", cursor.getString(cursor.getColumnIndex("col_l_priority")));

                    pObj.put("source", cursor.getString(cursor.getColumnIndex("col_l_source")));

                    String img = cursor.getString(cursor.getColumnIndex("col_l_photo"));

                    if (img != null && !img.isEmpty()) {
                        String base64Img = Helper.FileIntoBase64(img);

                        String imgName = img.substring(img.lastIndexOf("/") + 1);

                        pObj.put("imageName", storeImage(base64Img, imgName));

                    } else
                        pObj.put("imageName", "");

                    // Exported as an int, and read back on restore with getString.
                    pObj.put("deleted", cursor.getInt(cursor.getColumnIndex("delete_status")));

                    pObj.put("location", cursor.getString(cursor.getColumnIndex("col_l_location")));
                    pObj.put("addressLine", cursor.getString(cursor.getColumnIndex("col_l_location_address_line")));

                    pObj.put("opportunityAmount", cursor.getDouble(cursor.getColumnIndex("col_l_opportunity_amount")));
                    pObj.put("convertedAmount", cursor.getDouble(cursor.getColumnIndex("col_l_converted_amount")));

                    pObj.put("createdOn", cursor.getString(cursor.getColumnIndex("created_on")));

                    jsonArray.put(pObj);
                }

                backupObj.put("lead", jsonArray);
                //...................Lead Product
                cursor.close();
                cursor = db.query("table_lead_product", null, null, null, null, null, null);

                jsonArray = new JSONArray();

                while (cursor.moveToNext()) {
                    JSONObject pObj = new JSONObject();
                    pObj.put("id", cursor.getInt(cursor.getColumnIndex("sr_id")));
                    pObj.put("leadId", cursor.getString(cursor.getColumnIndex("col_lp_lead_id")));
                    pObj.put("category", cursor.getString(cursor.getColumnIndex("col_lp_category")));

                    pObj.put("name", cursor.getString(cursor.getColumnIndex("col_lp_name")));
                    pObj.put("unit", cursor.getString(cursor.getColumnIndex("col_lp_unit")));
                    pObj.put("price", cursor.getDouble(cursor.getColumnIndex("col_lp_price")));

                    pObj.put("productCode", cursor.getString(cursor.getColumnIndex("col_lp_product_code")));
                    pObj.put("description", cursor.getString(cursor.getColumnIndex("col_lp_description")));
                    pObj.put("converted", cursor.getInt(cursor.getColumnIndex("col_lp_converted")));

                    pObj.put("deleted", cursor.getInt(cursor.getColumnIndex("col_lp_qty")));
                    pObj.put("createdOn", cursor.getString(cursor.getColumnIndex("created_on")));

                    String img = cursor.getString(cursor.getColumnIndex("col_lp_image"));

                    if (img != null && !img.isEmpty()) {

                        String imgName = img.substring(img.lastIndexOf("/") + 1);

                        // Only the file name is exported for lead product images; no image file is
                        // written for them.
                        pObj.put("imageName", imgName);

                    } else
                        pObj.put("imageName", "");
                    jsonArray.put(pObj);
                }

                backupObj.put("leadProducts", jsonArray);

                //-------------------followups------
                cursor.close();
                cursor = db.query("table_followup", null, null, null, null, null, null);

                jsonArray = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject pObj = new JSONObject();

                    pObj.put("id", cursor.getInt(cursor.getColumnIndex("sr_id")));
                    pObj.put("leadId", cursor.getString(cursor.getColumnIndex("col_fu_lead_id")));
                    pObj.put("action", cursor.getString(cursor.getColumnIndex("col_fu_action")));
                    pObj.put("note", cursor.getString(cursor.getColumnIndex("col_fu_note")));

                    if (cursor.getString(cursor.getColumnIndex("col_fu_status_note")) == null)
                        pObj.put("statusNote", "");
                    else
                        pObj.put("statusNote", cursor.getString(cursor.getColumnIndex("col_fu_status_note")));

                    if (cursor.getString(cursor.getColumnIndex("col_fu_status_date")) == null)
                        pObj.put("statusDate", "");
                    else
                        pObj.put("statusDate", cursor.getString(cursor.getColumnIndex("col_fu_status_date")));

                    pObj.put("date", cursor.getString(cursor.getColumnIndex("col_fu_date")));

                    if (cursor.getString(cursor.getColumnIndex("col_fu_before_reminder_time")) == null)
                        pObj.put("beforeReminderTime", "");
                    else
                        pObj.put("beforeReminderTime", cursor.getString(cursor.getColumnIndex("col_fu_before_reminder_time")));

                    // Exported as an int; restoreBackup stores its text form.
                    pObj.put("setBeforeReminder", cursor.getInt(cursor.getColumnIndex("col_fu_is_set_before_reminder")));
                    pObj.put("status", cursor.getString(cursor.getColumnIndex("col_fu_status")));

                    pObj.put("createdOn", cursor.getString(cursor.getColumnIndex("created_on")));

                    jsonArray.put(pObj);

                }

                backupObj.put("followups", jsonArray);
                cursor.close();

                // Closed before the file is written, so a write error does not leave the
                // connection open.
                db.close();

                try {
                    File storeDir = new File(AppUtils.getBackupDir());

                    // FileWriter without an append flag truncates, so each backup replaces the
                    // previous data file of the same name.
                    File data = new File(storeDir, backupFileName);

                    // The JSON keys written here ("products", "category", "source", "customer",
                    // "lead", "leadProducts", "followups") and their field names must match what
                    // restoreBackup reads. The writer is closed on failure too.
                    try (FileWriter dataWriter = new FileWriter(data)) {
                        dataWriter.append(backupObj.toString());
                        dataWriter.flush();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // An IOException while writing returns null, and onPostExecute reports the failure.
                return backupObj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.hide();
            // Unlike restore, a finished backup leaves the activity open and only shows the toast.
            Toast.makeText(BackupRestore.this, s == null ? "Backup failed" : "Done", Toast.LENGTH_SHORT).show();
        }

        /**
         * Writes the image into the backup directory under the given name and returns that name,
         * or "" when the photo file is gone or unreadable or the copy cannot be written.
         */
        private String storeImage(String base64, String name) {

            // The input is the base64 text that Helper.FileIntoBase64 produced from the photo
            // file.
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            if (bitmap == null)
                return "";

            // Photos go into the same directory as the data file. Two photos with the same name,
            // for example a product photo and a lead photo, overwrite each other there.
            File pictureFile = new File(AppUtils.getBackupDir() + File.separator + name);

            if (pictureFile == null) {
                Log.d("Error", "Error creating media file check storage permissions");
                return "";
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // Returns the bare name, not a path, because restoreBackup joins it with the
                // directory where the data file is actually found, which may not be the one
                // written here.
                return name;

            } catch (FileNotFoundException e) {
                Log.d("File not found: ", e.getMessage());
            } catch (IOException e) {
                Log.d("Error accessing file: ", e.getMessage());
            }

            // Never null: JSONObject.put with a null value would drop the "imageName" key, which
            // restoreBackup reads with getString.
            return "";
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy can apply the default font set in onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean flag=false;

        for(int i=0;i<grantResults.length;i++){
            if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                flag=true;
            }
        }
        if(flag){
            Toast.makeText(this,"Without storage permission backup / restore not working",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Called when the switch turns on. It stores the flag, shows the saved interval and schedules
     * the alarm with that interval.
     */
    public void setTimeInterval()
    {
        showinter.setVisibility(View.VISIBLE);
        editor.putBoolean(SharePref.IsAutoBackUpOn, true);
        editor.commit();

        int currentTimeInterval = sharedPreferences.getInt(SharePref.timeInterval, 30);

        String text="Interval Time: "+currentTimeInterval+"min";

        ttInterval.setText(text);

        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

        Intent i = new Intent(getApplicationContext(), AutoBackReceiver.class);

        // The request code and an Intent aimed only at AutoBackReceiver must match StopAutoBackup
        // and onInterval exactly, or AlarmManager.cancel will not find this alarm and it keeps
        // firing.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), FollowUpAlertManager.ALARM_AUTOBACKUP_INTENT_REQUEST_CODE, i, 0);

        // The first trigger is the current time, so a backup broadcast fires right away. The
        // repeat is in milliseconds: 30 minutes gives 30 * 60 * 1000 = 1,800,000, and even 999
        // minutes (59,940,000) fits in an int. Setting an alarm for the same PendingIntent
        // replaces any existing one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), currentTimeInterval * 60 * 1000, pi);
    }

    /**
     * Called when the switch turns off. It clears the flag and cancels the alarm, and the stored
     * interval is kept for the next time.
     */
    private void StopAutoBackup()
    {
        editor.putBoolean(SharePref.IsAutoBackUpOn, false);
        editor.commit();

        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(
                ALARM_SERVICE);

        Intent i = new Intent(getApplicationContext(), AutoBackReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), FollowUpAlertManager.ALARM_AUTOBACKUP_INTENT_REQUEST_CODE,
                i, 0);
        // This cancel only matches because the PendingIntent is built the same way as in
        // setTimeInterval: same receiver class and request code.
        am.cancel(pi);

        showinter.setVisibility(View.GONE);
    }
    /**
     * Opens a dialog to change the interval. A valid entry is saved, auto-backup is turned on, and
     * the alarm is rescheduled with the new period.
     */
    public void onInterval(View view)
    {

        View inflatedView = LayoutInflater.from(this).inflate(R.layout.dialog_set_interval, null);

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);

        dialogBuilder.setView(inflatedView);

        final android.app.AlertDialog alertDialog = dialogBuilder.create();

        final TextInputLayout inputTime = (TextInputLayout) inflatedView.findViewById(R.id.input_Time);
        Button cancel = (Button) inflatedView.findViewById(R.id.btn_change_time_cancel);
        final Button ok = (Button) inflatedView.findViewById(R.id.btn_change_time_change);

        // Prefills the saved interval (30 by default) and puts the cursor at its end.
        inputTime.getEditText().setText(""+sharedPreferences.getInt(SharePref.timeInterval, 30));
        inputTime.getEditText().setSelection(inputTime.getEditText().getText().toString().trim().length());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (inputTime.getEditText().getText().toString().isEmpty()) {
                    inputTime.setError("Enter Time Interval");
                    return;
                }
                // Checked before parsing: "0", "00" and "000" are all rejected here as zero.
                if(inputTime.getEditText().getText().toString().trim().matches("0+"))
                {
                    inputTime.setError("Zero not valid");
                    return;
                }
                // A length cap instead of a numeric one. "1000" is rejected, and so is "0045",
                // since it has four characters.
                if(inputTime.getEditText().getText().toString().length()>3)
                {
                    inputTime.setError("Maximum Time Interval is 999 min");
                    return;
                }
                // Rejects values under 30. "20" fails here, while "030" parses to 30 and passes.
                if(Integer.parseInt(inputTime.getEditText().getText().toString())<30)
                {
                    inputTime.setError("Minimum time Interval is 30 miniute");
                    return;
                }
                int t=Integer.parseInt(inputTime.getEditText().getText().toString().trim());
                // Saving an interval also turns the auto-backup flag on.
                editor.putBoolean(SharePref.IsAutoBackUpOn, true);
                editor.putInt(SharePref.timeInterval, t);
                editor.commit();

                int currentTimeInterval = sharedPreferences.getInt(SharePref.timeInterval, 30);

                String text="Interval Time: "+currentTimeInterval+"min";

                ttInterval.setText(text);

                AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

                Intent i = new Intent(getApplicationContext(), AutoBackReceiver.class);

                PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), FollowUpAlertManager.ALARM_AUTOBACKUP_INTENT_REQUEST_CODE, i, 0);
                // Cancels the current alarm and sets it again with the new period. For example, 45
                // gives 45 * 60 * 1000 = 2,700,000 ms, and the first broadcast fires immediately.
                am.cancel(pi);

                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), t * 60 * 1000, pi);

                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
