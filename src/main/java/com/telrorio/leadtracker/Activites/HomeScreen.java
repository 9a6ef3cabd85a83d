/*
 * Runs the main screen: a navigation drawer whose items swap fragments into frame_layout_home
 * through replaceFragment or start other activities, with a custom toolbar title set by setTitle.
 * onCreate shows Dashboard on first creation, attaches the bottom ad, opens LeadDetails when the
 * launch intent carries extras, and may schedule a one-time new-feature dialog. backPressStatus is
 * set to 1 by drawer choices that swap the fragment; back then returns to Dashboard and resets it
 * to 0, and from 0 a second back press within two seconds finishes the activity.
 */
package com.telrorio.leadtracker.Activites;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.leadtracker.Class.AppUtils;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.Fragments.Dashboard;
import com.telrorio.leadtracker.Fragments.LeadMaster;
import com.telrorio.leadtracker.Fragments.Products;
import com.telrorio.leadtracker.Fragments.Profile;
import com.telrorio.leadtracker.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeScreen extends AppCompatActivity {
    /**
     * 0 means the next back press with the drawer closed goes through the double-press exit; 1
     * means it returns to Dashboard. Every drawer item that swaps the fragment sets 1, Dashboard
     * included.
     */
    public int backPressStatus = 0;
    private DrawerLayout drawer;
    SharedPreferences sharedPreferences;
    /**
     * True for 2000 ms after a back press made while backPressStatus is 0; a second press in that
     * window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // The drawer greeting uses the stored user name, or "User" when none is stored.
        sharedPreferences = SharePref.getSharePref(HomeScreen.this);
        ((TextView) findViewById(R.id.nav_username)).setText("Hello, " + sharedPreferences.getString(SharePref.uName, "User"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getWindow().setStatusBarColor(Color.WHITE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
            }
        }

        drawer = findViewById(R.id.drawer_layout);
        drawer.setScrimColor(getResources().getColor(R.color.colorAccentTrans));

        //==== Show default fragment screen; a recreated screen keeps the one it restored
        if (savedInstanceState == null)
            replaceFragment(new Dashboard());

        //==> Attach AdMob
        AppUtils.loadBottomAd(HomeScreen.this, (LinearLayout) findViewById(R.id.banner_ad_view));

        //==> Open lead details when the intent carries extras, once per launch
        Bundle extras = getIntent().getExtras();
        if (extras != null && savedInstanceState == null) {
            // Bundle.getString returns null when the key is absent, and that null is passed on to
            // LeadDetails as it is.
            String lId = extras.getString("lId");
            //Open LeadDetails Screen
            Intent intent = new Intent(HomeScreen.this, LeadDetails.class);
            intent.putExtra(LeadDetails.ID, lId);
            startActivity(intent);
        }

        //==> check Show New feature
        if (!sharedPreferences.getBoolean(SharePref.isShowNewFeature, false)) {
            showAutoBackup();
        }

    }

    /**
     * Builds the new-feature dialog: cancel only dismisses it, the positive button dismisses it
     * and opens BackupRestore.
     */
    public void showAutoBackup() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_autobackup_notification, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);

        View btnCancel = view.findViewById(R.id.btn_newfeature_cancel);
        View btnSetup = view.findViewById(R.id.btn_newfeature_positive);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        btnSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                startActivity(new Intent(HomeScreen.this, BackupRestore.class));
            }
        });

        // Shown after a 5000 ms delay; the flag is written only after show returns, with commit
        // writing it at once, so if show throws, the error is logged and the dialog is offered
        // again on a later launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    alertDialog.show();
                    sharedPreferences.edit().putBoolean(SharePref.isShowNewFeature, true).commit();
                } catch (Exception e) {
                    Helper.LOG("Crash", e.getMessage());
                }
            }
        }, 5000);

    }

    //==== Replace Fragment (Dashboard/LeadMaster/Products/Profile Fragment)
    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Set before replace so the fade in and out apply to this replacement.
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.frame_layout_home, fragment);
        ft.commit();
    }

    /**
     * Hands leadType to LeadMaster as its "TYPE" argument; the All Leads item passes null. The
     * drawer is closed here, so the lead-list branches in onNavigationItemClick do not close it
     * themselves.
     */
    public void attachLeadMaster(String leadType) {
        LeadMaster leadMaster = new LeadMaster();
        Bundle extras = new Bundle();
        extras.putString("TYPE", leadType);
        leadMaster.setArguments(extras);

        replaceFragment(leadMaster);
        drawer.closeDrawer(GravityCompat.START);
    }

    //===== ToolBar Click Open Side Drawer Navigation
    public void onDrawerOpen(View view) {
        // Looks the drawer up again before opening it.
        drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
    }

    //==> Handel back button event
    @Override
    public void onBackPressed() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it and leaves backPressStatus and the exit flag
        // unchanged.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Trace from 0: the first press shows the toast and sets the flag; a second press
            // within 2000 ms finds it true and finishes; after 2000 ms the posted task clears it
            // and the toast shows again.
            if (backPressStatus == 0) {
                if (doubleBackToExitPressedOnce) {
                    this.finish();
                }
                if (!doubleBackToExitPressedOnce) {
                    Toast.makeText(HomeScreen.this, "Click once again to exit", Toast.LENGTH_SHORT).show();
                }

                doubleBackToExitPressedOnce = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                // From a drawer-chosen screen, back shows Dashboard and resets the title and
                // status, so the next back starts the double-press exit.
                this.setTitle(getResources().getString(R.string.app_name));
                backPressStatus = 0;
                replaceFragment(new Dashboard());
            }
        }
    }

    //Calligraphy: Font change method
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //==> OnItemClick (Navigation drawer)
    public void onNavigationItemClick(View view) {

        // Each view id selects its own branch; every branch is checked in turn.
        int id = view.getId();

        //===> Dashboard Fragment
        if (id == R.id.nav_dashboard) {
            backPressStatus = 1;
            replaceFragment(new Dashboard());
            this.setTitle(getResources().getString(R.string.app_name));
            drawer.closeDrawer(GravityCompat.START);
        }

        //===== LEAD LIST MENU =====
        //===> Lead Main List Menu
        if (id == R.id.nav_leads) {
            // isShown is true only when this view and all its ancestors are visible, so the
            // lead-type sub-list toggles between gone and visible.
            View leadTypesView = findViewById(R.id.nav_view_lead_types);
            if (leadTypesView.isShown()) {
                leadTypesView.setVisibility(View.GONE);
            } else {
                leadTypesView.setVisibility(View.VISIBLE);
            }
        }
        //===> All LeadList
        if (id == R.id.nav_l_all) {
            backPressStatus = 1;
            attachLeadMaster(null);
            this.setTitle("All Leads");
        }
        //===> New Lead List
        if (id == R.id.nav_l_new) {
            backPressStatus = 1;
            attachLeadMaster("New");
            this.setTitle("New Leads");
        }
        //===> Following LeadList
        if (id == R.id.nav_l_following) {
            backPressStatus = 1;
            attachLeadMaster("Following");
            this.setTitle("Following Leads");
        }
        //===> Partially Converted LeadList
        if (id == R.id.nav_l_partially_converted) {
            backPressStatus = 1;
            attachLeadMaster("Partially Converted");
            this.setTitle("Partially Converted Leads");
        }
        //===> Converted LeadList
        if (id == R.id.nav_l_converted) {
            backPressStatus = 1;
            attachLeadMaster("Converted");
            this.setTitle("Converted Leads");
        }
        //===> Dead LeadList
        if (id == R.id.nav_l_dead) {
            backPressStatus = 1;
            attachLeadMaster("Dead");
            this.setTitle("Dead Leads");
        }

        //===> Product List Menu
        if (id == R.id.nav_products) {
            // Products and Profile, like Dashboard, set status 1, swap the fragment, set the title
            // and close the drawer.
            backPressStatus = 1;
            replaceFragment(new Products());
            this.setTitle("Products");
            drawer.closeDrawer(GravityCompat.START);
        }
        //===> BackUp And Restore Menu
        if (id == R.id.nav_backup_restore) {
            // Backup and Restore opens its own activity without closing the drawer or changing
            // backPressStatus.
            Intent intent = new Intent(HomeScreen.this, BackupRestore.class);
            startActivity(intent);
        }
        //===> Profile Menu
        if (id == R.id.nav_profile) {
            backPressStatus = 1;
            replaceFragment(new Profile());
            this.setTitle("Profile");
            drawer.closeDrawer(GravityCompat.START);
        }

        //Share to another person
        if (id == R.id.nav_share) {
            drawer.closeDrawer(GravityCompat.START);
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // The shared text ends with this app's store page, built from its package name, and
            // goes to any app that accepts plain text through a chooser.
            String message = "Hey there! Check out this super simple lead management app that lets you manage " +
                    "all business follow-ups and client leads easily and efficiently – it works like wonders to propel sales! Try it now.\n\n"
                    + "https://play.google.com/store/apps/details?id=" + appPackageName;

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, message);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, "Share via"));
        }
        //Rate App Google Play Store
        if (id == R.id.nav_rate) {
            drawer.closeDrawer(GravityCompat.START);
            final String appPackageName = getPackageName();
            try {
                // Tries the store app's market scheme first; if no activity handles it, opens the
                // store web page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }

        //Feedback to developer
        if (id == R.id.nav_feedback) {
            drawer.closeDrawer(GravityCompat.START);
            // The feedback intent carries one recipient and an empty subject and body, and is
            // limited by setPackage to a single mail app before the chooser is shown.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String sendEmailTo = "feedback@mail.example";
            //Set Email Type
            emailIntent.setType("text/plain");

            //Email Applications
            emailIntent.setPackage("com.google.android.gm");

            //Email Values (email, subject and text)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendEmailTo});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            //Final Create Email Chooser
            startActivity(Intent.createChooser(emailIntent, "Send Feedback Using"));
        }

        //About App
        if (id == R.id.nav_about_app) {
            Intent intent = new Intent(HomeScreen.this, AboutApp.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Opens the Subscribe screen from its button's onClick.
     */
    public void onSubscribeClick(View view) {
        Intent intent = new Intent(HomeScreen.this, Subscribe.class);
        startActivity(intent);
    }

    /**
     * Overload of the activity's setTitle taking a String; it only writes the custom toolbar
     * TextView, and calls with a String, such as those in this class, resolve to it.
     */
    public void setTitle(String title) {
        TextView txt = findViewById(R.id.txt_actiobar_title);
        txt.setText(title);
    }
}
