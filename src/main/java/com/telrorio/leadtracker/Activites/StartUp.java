/*
 * Runs a subscription check at launch. onCreate sets the font and status-bar styling, opens the
 * preferences and the package database helper, then calls start, which posts an encrypted app id
 * and device id to the configured server. A successful JSON reply replaces the TABLE_PACKAGES
 * rows, stores the user's current package details and an expiry flag in shared preferences, and
 * then hands over to HomeScreen through next. A malformed reply or a network error goes to
 * onResponseFail, whose dialog either calls start again or closes the activity. The preferences,
 * the editor, the helper and the spinner are all set in onCreate before start first runs.
 */
package com.telrorio.leadtracker.Activites;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.ENC;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StartUp extends AppCompatActivity {


    /**
     * Spinner for the pending request: start shows it, and onResponseFail hides it.
     */
    private ProgressBar prd;

    SharedPreferences sharedPreferences;
    /**
     * A single editor is shared by the response handler, and its queued writes persist only
     * through the commit calls there.
     */
    SharedPreferences.Editor editor;
    /**
     * Opened for writing only when a reply arrives, inside the response listener.
     */
    SQLiteDatabase db;
    Database mDbHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);


        // Sets the default font for Calligraphy, which applies because attachBaseContext wraps the
        // context.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());

        // From Android N on, the status bar is white with dark icons. From Lollipop up to N it
        // takes the primary dark colour. Below Lollipop the bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getWindow().setStatusBarColor(Color.WHITE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }

        }

        sharedPreferences = SharePref.getSharePref(StartUp.this);
        editor = sharedPreferences.edit();
        mDbHelper = new Database(StartUp.this);
        prd = (ProgressBar) findViewById(R.id.prd_start_all);


        // Must come last, since start uses prd, sharedPreferences, editor and mDbHelper.
        start();


    }


    /**
     * Queues one POST to the stored base domain plus "startup.php" with the body {"pv": encrypted
     * payload}. The result arrives later on one of the two listeners. Each call, including every
     * retry from the dialog, builds a new RequestQueue.
     */
    public void start() {

        prd.setVisibility(View.VISIBLE);

        // Request payload: "<appId>~<IMEI>", encrypted
        String pv = getDeviceImei();
        // A missing app id falls back to "-", so a device id X gives the plain payload "-~X".
        pv = sharedPreferences.getString(SharePref.uAppId, "-") + "~" + pv;

        // With no stored base domain the URL becomes "-startup.php".
        String url = sharedPreferences.getString(SharePref.cBaseDomain, "-") + "startup.php";

        RequestQueue requestQueue = Volley.newRequestQueue(StartUp.this);


        Map<String, String> pv_map = new HashMap<>();

        pv_map.put("pv", ENC.encrypttext(pv));


        // Volley delivers both listeners on the main thread, so they can touch the views and
        // preferences directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(pv_map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Helper.LOG("Response", response.toString());


                try {
                    // Both keys are read before the table is cleared, so if either one is missing
                    // the JSONException leaves the old package rows untouched.
                    JSONObject uPackageDetails = response.getJSONObject("subscribed_packages");
                    JSONArray packages = response.getJSONArray("packages");

                    // Replace the locally cached package list with the server's
                    db = mDbHelper.getWritableDatabase();
                    db.delete("TABLE_PACKAGES", null, null);
                    for (int i = 0; i < packages.length(); i++) {


                        JSONObject package_details = packages.getJSONObject(i);


                        ContentValues contentValues = new ContentValues();
                        // Each field arrives encrypted and is decrypted before it is stored. If a
                        // field is missing, getString throws partway through the loop, after the
                        // table has been cleared, and only the packages before it are kept.
                        contentValues.put("COL_P_ID", ENC.decrypttext(package_details.getString("id")));
                        Helper.LOG("id", ENC.decrypttext(package_details.getString("id")));
                        contentValues.put("COL_P_NAME", ENC.decrypttext(package_details.getString("package_name")));
                        Helper.LOG("id", ENC.decrypttext(package_details.getString("package_name")));
                        contentValues.put("COL_P_DURATION", ENC.decrypttext(package_details.getString("duration")));
                        Helper.LOG("id", ENC.decrypttext(package_details.getString("duration")));
                        contentValues.put("COL_P_RATE", ENC.decrypttext(package_details.getString("rate")));
                        Helper.LOG("id", ENC.decrypttext(package_details.getString("rate")));
                        contentValues.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                        db.insert("TABLE_PACKAGES", null, contentValues);

                    }


                    // These edits are only queued here and are written out by the commits below. A
                    // JSONException thrown before those commits, for example when "expst" is
                    // missing, means none of them are saved.
                    editor.putString(SharePref.uPackageId, ENC.decrypttext(uPackageDetails.getString("package_id")));
                    editor.putString(SharePref.uPackageName, ENC.decrypttext(uPackageDetails.getString("package_name")));
                    editor.putString(SharePref.uPackageStartDt, ENC.decrypttext(uPackageDetails.getString("start_dt")));
                    editor.putString(SharePref.uPackageExprDt, ENC.decrypttext(uPackageDetails.getString("end_dt")));
                    editor.putString(SharePref.uPackageDuration, ENC.decrypttext(uPackageDetails.getString("duration")));


                    // org.json accepts a JSON boolean or the strings "true" and "false" here, and
                    // any other value throws.
                    boolean expst = uPackageDetails.getBoolean("expst");
                    boolean demo_expst = uPackageDetails.getBoolean("demoexpst");

                    // Expired if either the paid or the demo package has expired
                    if (expst || demo_expst) {
                        editor.putBoolean(SharePref.uIsPackageExpr, true);
                    } else {
                        editor.putBoolean(SharePref.uIsPackageExpr, false);
                    }

                    // The first-run flag defaults to true, so the first successful start clears
                    // it. This commit also writes out the package edits queued above.
                    if (sharedPreferences.getBoolean(SharePref.isRuningFirsttime, true)) {
                        editor.putBoolean(SharePref.isRuningFirsttime, false).commit();
                    }

                    // Saves the edits synchronously, before the log reads and the move to
                    // HomeScreen.
                    editor.commit();


                    Helper.LOG("id", sharedPreferences.getString(SharePref.uPackageId, "dsa"));
                    Helper.LOG("name", sharedPreferences.getString(SharePref.uPackageName, "dsa"));
                    Helper.LOG("startDate", sharedPreferences.getString(SharePref.uPackageStartDt, "dsa"));
                    Helper.LOG("exprdate", sharedPreferences.getString(SharePref.uPackageExprDt, "dsa"));

                    // Reached only after the table and the preferences have both been updated.
                    next();

                } catch (JSONException e) {
                    e.printStackTrace();

                    onResponseFail();

                    prd.setVisibility(View.GONE);


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Timeouts, HTTP errors and a missing connection all end here, once Volley's
                // retries are used up.
                onResponseFail();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json; charset=utf-8");
                return header;
            }
        };

        // Each attempt waits 30000 ms at first, and Volley's default retry count and backoff
        // multiplier apply.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(jsonObjectRequest);


    }

    /**
     * The dialog can't be cancelled, so the user must choose. "Try again" runs start again with a
     * fresh request, and "Later" finishes the activity without reaching HomeScreen.
     */
    public void onResponseFail() {

        prd.setVisibility(View.GONE);

        new AlertDialog.Builder(StartUp.this).setCancelable(false)
                .setMessage("Fail to connect!\nPlease check your internet connection.").setPositiveButton("Try again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                start();
            }
        }).setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();


    }


    /**
     * Reads the device id from TelephonyManager. start joins it to the app id to build the request
     * payload.
     */
    private String getDeviceImei() {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getDeviceId();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Finishing removes StartUp from the back stack, so pressing back on HomeScreen does not
     * return here.
     */
    public void next() {

        Intent intent = new Intent(StartUp.this, HomeScreen.class);
        startActivity(intent);
        finish();

    }

}
