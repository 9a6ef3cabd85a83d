/*
 * Sets up the default font and the status bar colour, then fills two text views: the app name from
 * resources and a version line built by getVersionText. The only action on the screen is closing
 * it.
 */
package com.telrorio.leadtracker.Activites;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.telrorio.leadtracker.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the app's name and its version from the package manager. Back or the close button
 * (onCloseClick) closes it.
 */
public class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        // The default font must be registered before views are inflated with it. The wrapper set
        // in attachBaseContext is what applies it to each view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Android N and later get a white bar with dark icons. Lollipop to Marshmallow get the
        // dark primary colour. Older versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        ((TextView) findViewById(R.id.txt_about_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.txt_about_app_version)).setText(getVersionText());
    }

    /**
     * "Version 1.0 (1)" from the manifest's versionName and versionCode.
     */
    public String getVersionText() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionCode is an int, so it is printed as plain digits inside the brackets.
            return "Version " + info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the version line is left blank instead of closing the
            // screen.
            return "";
        }
    }

    public void onCloseClick(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy swap fonts into views as they are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
