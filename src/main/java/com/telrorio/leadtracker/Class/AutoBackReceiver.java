/*
 * Dumps every row of seven app tables into one JSON document when a broadcast arrives, and writes
 * it to the backup directory along with copies of product and lead photos. onReceive starts a
 * createBackup AsyncTask. Its doInBackground opens the database through Database, walks each table
 * with a cursor, and turns each row into a JSONObject filed under a fixed key, closing each cursor
 * before opening the next. Photos are read as Base64 through FileIntoBase64 and written back out
 * as JPEG by storeImage, and the JSON records only their file names. The database is closed before
 * the data file is written, and the finished JSON string is the task's result.
 */
package com.telrorio.leadtracker.Class;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.telrorio.leadtracker.Activites.BackupRestore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.telrorio.leadtracker.Class.Database.*;
import static com.telrorio.leadtracker.Class.Helper.FileIntoBase64;

/**
 * Holds no state of its own; every broadcast creates a fresh task with its own Database helper.
 */
public class AutoBackReceiver extends BroadcastReceiver {
     /**
      * Runs on the main thread, so all database and file work is handed to createBackup and
      * onReceive returns at once.
      */
     @Override
    public void onReceive(Context context, Intent intent) {
         Log.i("id","called");
        // execute() queues the task on AsyncTask's default executor, which runs tasks one after
        // another, so overlapping broadcasts produce backups in sequence rather than in parallel.
        new createBackup(context).execute();
     }

    /**
     * Inner, non-static class, so each instance also keeps a reference to the receiver that
     * created it.
     */
    class createBackup extends AsyncTask<Void, Void, String> {

        Context context;
        /**
         * Built in the constructor; doInBackground opens db from it and closes db once all tables
         * are read.
         */
        Database mDbHelper;
        SQLiteDatabase db;

        public createBackup(Context context) {
            this.context = context;
            mDbHelper = new Database(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Read access is enough because the task only queries; this call is also where
            // Database creates or upgrades the schema if the file is new or its version changed.
            db = mDbHelper.getReadableDatabase();
            Cursor res;
            try {

                // Top-level keys written below are products, category, source, customer, lead,
                // leadProducts and followups; renaming any key or field name changes the format of
                // the saved file.
                JSONObject backup = new JSONObject();

                // products table
                res = db.query(TABLE_PRODUCTS, null, null, null, null, null, null);
                JSONArray resultArray = new JSONArray();
                JSONObject json;
                // All columns and all rows are fetched (null projection, no filter, no order), so
                // rows with delete_status set are included and carry that value as deleted.
                while (res.moveToNext()) {
                    json = new JSONObject();
                    json.put("id", res.getInt(res.getColumnIndex(SR_ID)));
                    // COL_C_NAME and COL_P_NAME both hold col_c_name, so this lookup reads the
                    // product's name column.
                    json.put("name", res.getString(res.getColumnIndex(COL_C_NAME)));
                    json.put("category" ,res.getString(res.getColumnIndex(COL_P_CATEGORY)));
                    json.put("code" ,res.getString(res.getColumnIndex(COL_P_PRODUCT_CODE)));
                    json.put("price" ,res.getDouble(res.getColumnIndex(COL_P_PRICE)));
                    json.put("unit" ,res.getString(res.getColumnIndex(COL_P_UNIT)));
                    json.put("description" ,res.getString(res.getColumnIndex(COL_P_DESCRIPTION)));
                    json.put("createdOn" ,res.getString(res.getColumnIndex(CREATED_ON)));
                    // getString on the INTEGER delete_status column yields text, so products carry
                    // deleted as a string such as "0", while leads below store it as a number.
                    json.put("deleted" ,res.getString(res.getColumnIndex(DELETE_STATUS)));

                    String imagePath = res.getString(res.getColumnIndex(COL_P_IMAGE));
                    String storeImageName="";

                    if(imagePath!=null && !imagePath.isEmpty())
                    {
                        // Keeps only the text after the last slash, e.g. /a/b/photo.jpg gives
                        // photo.jpg; a path with no slash has lastIndexOf -1, so the +1 keeps the
                        // whole string.
                        storeImageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);

                        // Copies the image into the backup directory under that name. storeImage
                        // returns "" on a file error, so imageName is always present.
                        storeImageName = storeImage(FileIntoBase64(imagePath),storeImageName);

                    }
                    json.put("imageName", storeImageName);

                    resultArray.put(json);

                }
                backup.put("products", resultArray);


                // category table
                res.close();
                // The previous cursor is closed before res is reassigned; otherwise the earlier
                // cursor would no longer be reachable to close.
                res = db.query(TABLE_CATEGORY, null, null, null, null, null, null);
                resultArray = new JSONArray();
                while (res.moveToNext()) {

                    json = new JSONObject();
                    json.put("id", res.getInt(res.getColumnIndex(SR_ID)));
                    json.put("name", res.getString(res.getColumnIndex(COL_C_NAME)));
                    json.put("createdOn" ,res.getString(res.getColumnIndex(CREATED_ON)));

                    resultArray.put(json);

                }
                backup.put("category", resultArray);


                // source table
                res.close();
                res = db.query(TABLE_SOURCE, null, null, null, null, null, null);
                resultArray = new JSONArray();
                while (res.moveToNext()) {

                    json = new JSONObject();
                    json.put("id", res.getInt(res.getColumnIndex(SR_ID)));
                    json.put("name", res.getString(res.getColumnIndex(COL_SRC_NAME)));
                    // Android's JSONObject.put removes the key when the value is null, so a NULL
                    // created_on would drop createdOn from the row; mapping null to "" keeps the
                    // key present. Fields without this guard are left out when their column is
                    // NULL.
                    json.put("createdOn" ,res.getString(res.getColumnIndex(CREATED_ON))==null?"":res.getString(res.getColumnIndex(CREATED_ON)));

                    resultArray.put(json);

                }
                backup.put("source", resultArray);


                // Customer table

                res.close();
                res = db.query(TABLE_CUSTOMER, null, null, null, null, null, null);
                resultArray = new JSONArray();
                while (res.moveToNext()) {

                    json = new JSONObject();
                    json.put("id", res.getInt(res.getColumnIndex(SR_ID)));
                    json.put("name", res.getString(res.getColumnIndex(COL_CS_NAME)));
                    json.put("companyName" ,res.getString(res.getColumnIndex(COL_CS_COMPANY_NAME)));
                    json.put("mobile" ,res.getString(res.getColumnIndex(COL_CS_MOBILE)));
                    json.put("email" ,res.getString(res.getColumnIndex(COL_CS_EMAIL)));
                    json.put("address" ,res.getString(res.getColumnIndex(COL_CS_ADDRESS)));
                    json.put("city" ,res.getString(res.getColumnIndex(COL_CS_CITY)));
                    // Same null-to-empty guard, so state, location and createdOn always appear on
                    // customer rows.
                    json.put("state" ,res.getString(res.getColumnIndex(COL_CS_STATE))==null?"":res.getString(res.getColumnIndex(COL_CS_STATE)));
                    json.put("location" ,res.getString(res.getColumnIndex(COL_CS_LOCATION))==null?"":res.getString(res.getColumnIndex(COL_CS_LOCATION)));
                    json.put("createdOn" ,res.getString(res.getColumnIndex(CREATED_ON))==null?"":res.getString(res.getColumnIndex(CREATED_ON)));

                    resultArray.put(json);

                }
                backup.put("customer", resultArray);

                // Lead Table
                res.close();
                res = db.query(TABLE_LEAD, null, null, null, null, null, null);
                resultArray = new JSONArray();
                while (res.moveToNext()) {

                    json = new JSONObject();
                    json.put("id", res.getInt(res.getColumnIndex(SR_ID)));
                    json.put("type", res.getString(res.getColumnIndex(COL_L_TYPE)));
                    json.put("cName" ,res.getString(res.getColumnIndex(COL_L_CNAME)));
                    json.put("companyName" ,res.getString(res.getColumnIndex(COL_L_COMPANYNAME)));
                    json.put("cMobile" ,res.getString(res.getColumnIndex(COL_L_CMOBILE)));
                    json.put("cEmail" ,res.getString(res.getColumnIndex(COL_L_CEMAIL)));
                    json.put("cAddress" ,res.getString(res.getColumnIndex(COL_L_CADDRESS)));
                    json.put("cCity" ,res.getString(res.getColumnIndex(COL_L_CCITY)));
                    json.put("priority" ,res.getString(res.getColumnIndex(COL_L_PRIORITY)));
                    json.put("source" ,res.getString(res.getColumnIndex(COL_L_SOURCE)));

                    // Lead photos go through the same copy as product images, so the backup
                    // directory also receives each decodable lead photo under its file name.
                    String imagePath = res.getString(res.getColumnIndex(COL_L_PHOTO));
                    String storeImageName="";

                    if(imagePath!=null && !imagePath.isEmpty())
                    {
                        storeImageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);

                        storeImageName = storeImage(FileIntoBase64(imagePath),storeImageName);

                    }
                    json.put("imageName", storeImageName);
                    // Read as an int here, so lead rows carry deleted as a JSON number, unlike
                    // products.
                    json.put("deleted" ,res.getInt(res.getColumnIndex(DELETE_STATUS)));
                    json.put("location" ,res.getString(res.getColumnIndex(COL_L_LOCATION)));
                    json.put("addressLine" ,res.getString(res.getColumnIndex(COL_L_LOCATION_ADDRESS_LINE)));
                    json.put("opportunityAmount" ,res.getDouble(res.getColumnIndex(COL_L_OPPORTUNITY_AMOUNT)));
                    json.put("convertedAmount" ,res.getDouble(res.getColumnIndex(COL_L_CONVERTED_AMOUNT)));
                    json.put("createdOn" ,res.getString(res.getColumnIndex(CREATED_ON)));

                    resultArray.put(json);
                }
                backup.put("lead", resultArray);

                // Lead Product

                res.close();
                res = db.query(TABLE_LEAD_PRODUCT, null, null, null, null, null, null);
                resultArray = new JSONArray();
                while (res.moveToNext()) {
                    json = new JSONObject();
                    json.put("id", res.getInt(res.getColumnIndex(SR_ID)));
                    json.put("leadId", res.getString(res.getColumnIndex(COL_LP_LEAD_ID)));
                    json.put("category" ,res.getString(res.getColumnIndex(COL_LP_CATEGORY)));
                    json.put("name" ,res.getString(res.getColumnIndex(COL_LP_NAME)));
                    json.put("unit" ,res.getString(res.getColumnIndex(COL_LP_UNIT)));
                    json.put("price" ,res.getDouble(res.getColumnIndex(COL_LP_PRICE)));
                    json.put("productCode" ,res.getString(res.getColumnIndex(COL_LP_PRODUCT_CODE)));
                    json.put("description" ,res.getString(res.getColumnIndex(COL_LP_DESCRIPTION)));
                    json.put("converted" ,res.getInt(res.getColumnIndex(COL_LP_CONVERTED)));
                    json.put("deleted" ,res.getInt(res.getColumnIndex(COL_LP_QTY)));
                    json.put("createdOn" ,res.getString(res.getColumnIndex(CREATED_ON)));

                    String imagePath = res.getString(res.getColumnIndex(COL_LP_IMAGE));
                    String storeImageName="";

                    // Unlike products and leads, lead-product images are only named; storeImage is
                    // not called, so no copy of this file is written to the backup directory.
                    if(imagePath!=null && !imagePath.isEmpty())
                    {
                        storeImageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                    }
                    json.put("imageName", storeImageName);

                    resultArray.put(json);

                }
                backup.put("leadProducts", resultArray);



                // Follow up
                res.close();
                res = db.query(TABLE_FOLLOWUP, null, null, null, null, null, null);
                resultArray = new JSONArray();
                while (res.moveToNext()) {
                    json = new JSONObject();
                    json.put("id", res.getInt(res.getColumnIndex(SR_ID)));
                    json.put("leadId", res.getString(res.getColumnIndex(COL_FU_LEAD_ID)));
                    json.put("action", res.getString(res.getColumnIndex(COL_FU_ACTION)));
                    json.put("note", res.getString(res.getColumnIndex(COL_FU_NOTE)));
                    // statusNote, statusDate and beforeReminderTime use the null-to-empty guard so
                    // these keys exist even when their columns are NULL.
                    json.put("statusNote" ,res.getString(res.getColumnIndex(COL_FU_STATUS_NOTE))==null?"":res.getString(res.getColumnIndex(COL_FU_STATUS_NOTE)));
                    json.put("statusDate" ,res.getString(res.getColumnIndex(COL_FU_STATUS_DATE))==null?"":res.getString(res.getColumnIndex(COL_FU_STATUS_DATE)));
                    json.put("date" ,res.getString(res.getColumnIndex(COL_FU_DATE)));
                    json.put("beforeReminderTime" ,res.getString(res.getColumnIndex(COL_FU_BEFORE_REMINDER_TIME))==null?"":res.getString(res.getColumnIndex(COL_FU_BEFORE_REMINDER_TIME)));
                    // The column is an INTEGER that Database defaults to 0 (AVAILABLE), so this is
                    // 0 unless a flag value was written.
                    json.put("setBeforeReminder" ,res.getInt(res.getColumnIndex(COL_FU_IS_SET_BEFORE_REMINDER)));
                    json.put("status" ,res.getString(res.getColumnIndex(COL_FU_STATUS)));
                    json.put("createdOn" ,res.getString(res.getColumnIndex(CREATED_ON)));

                    resultArray.put(json);

                }
                backup.put("followups", resultArray);
                res.close();

                // Closed once every table has been read; the file write below needs only the
                // in-memory JSON.
                db.close();

                try {
                    // AppUtils.getBackupDir supplies the folder; FileWriter throws if that folder
                    // does not exist, and the IOException handler below only logs it.
                    File root = new File(AppUtils.getBackupDir());

                    File dataFile = new File(root, BackupRestore.backupFileName);
                    // FileWriter(File) truncates an existing file, so each run replaces the
                    // previous backup of the same name; try-with-resources closes the writer even
                    // if append throws.
                    try (FileWriter writer = new FileWriter(dataFile)) {
                        writer.append(backup.toString());
                        writer.flush();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Returned even when the write above failed, since that IOException is caught
                // inside; toString serializes the whole object a second time.
                return backup.toString();



            }
            catch (JSONException e) {
                // A JSONException aborts before the file write, so no data file is written or
                // replaced and the task result is null.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The result string is not used further; the backup's effect is the files written in
            // doInBackground.
            super.onPostExecute(s);
        }

        /**
         * Decodes Base64 image data and writes it as a JPEG at quality 100 into the backup
         * directory under fileName. Returns fileName on success, or "" when the photo file is gone or
         * unreadable or on a file error.
         */
        private String storeImage(String data, String fileName)
        {
            // data comes from FileIntoBase64 and is turned back into the raw file bytes here.
            byte[] b = Base64.decode(data,Base64.DEFAULT);

            // decodeByteArray returns null for bytes that are not a decodable image, for example
            // an empty array, and the method then writes nothing and returns "".
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            if (bitmap == null)
                return "";

            File pictureFile = new File( AppUtils.getBackupDir() + File.separator + fileName);
            if (pictureFile == null) {
                Log.d("Error", "Error creating media file check storage permissions");
                return "";
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // The bitmap is re-encoded as JPEG at full quality whatever the name's extension,
                // so a .png name can hold JPEG data in the backup.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                // The stream is closed before the name is returned, so fileName is returned only
                // after a completed write.
                fos.close();
                return fileName;
            } catch (FileNotFoundException e) {
                Log.d("File not found: ", e.getMessage());
            } catch (IOException e) {
                Log.d("Error accessing file: ", e.getMessage());
            }
            return "";
        }
    }

}
