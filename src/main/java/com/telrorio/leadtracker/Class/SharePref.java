package com.telrorio.leadtracker.Class;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrorio.leadtracker.R;

/**
 * The app's one private preferences file and the names of the keys kept in it.
 */
public class SharePref {

    public static final String PREF_NAME = "LeadTrackerPref";

    // Subscription server
    /** Base URL of startup.php and pay.php, ending in "/". */
    public static final String cBaseDomain = "cBaseDomain";

    // App state
    public static final String isRuningFirsttime = "isRuningFirsttime";
    public static final String isShowNewFeature = "isShowNewFeature";
    public static final String IsAutoBackUpOn = "IsAutoBackUpOn";
    /** Auto backup interval in minutes (int). */
    public static final String timeInterval = "timeInterval";

    // User
    public static final String uAppId = "uAppId";
    public static final String uName = "uName";
    public static final String uCompanyName = "uCompanyName";
    public static final String uMobile = "uMobile";
    public static final String uEmail = "uEmail";
    public static final String uAddress = "uAddress";
    public static final String uCity = "uCity";
    public static final String uState = "uState";
    public static final String uCountry = "uCountry";
    public static final String uCountryCode = "uCountryCode";
    public static final String uZipcode = "uZipcode";

    // Subscription
    public static final String uPackageId = "uPackageId";
    public static final String uPackageName = "uPackageName";
    public static final String uPackageDuration = "uPackageDuration";
    public static final String uPackageStartDt = "uPackageStartDt";
    public static final String uPackageExprDt = "uPackageExprDt";
    /** boolean: the paid or demo period has expired. */
    public static final String uIsPackageExpr = "uIsPackageExpr";

    /**
     * The app's preferences. cBaseDomain gets the shipped R.string.base_domain the first time;
     * a value already stored (e.g. written by a test) is kept.
     */
    public static SharedPreferences getSharePref(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (!sharedPreferences.contains(cBaseDomain)) {
            sharedPreferences.edit()
                    .putString(cBaseDomain, context.getString(R.string.base_domain))
                    .commit();
        }
        return sharedPreferences;
    }
}
