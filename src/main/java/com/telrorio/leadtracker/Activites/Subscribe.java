/*
 * Lists the packages that the start-up check cached and starts a purchase for one of them.
 * onCreate styles the window, attaches an adapter backed by the still-empty arrayList, and runs
 * getPackage. getPackage reads TABLE_PACKAGES off the main thread and fills arrayList when it
 * finishes. Tapping a package opens a confirmation built from its name and rate, and choosing Yes
 * opens Payment with that package's name, id and rate as extras.
 */
package com.telrorio.leadtracker.Activites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.telrorio.leadtracker.Adapter_Items.Package_Adapter;
import com.telrorio.leadtracker.Adapter_Items.Package_Items;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.R;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Subscribe extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Currency symbol placed in front of the rate in the confirmation text.
     */
    String rupee;

    Database mDbHelper;
    SQLiteDatabase db;
    SharedPreferences sharedPreferences;

    /**
     * The adapter and the click handler both read this one list instance, which changes only in
     * onPostExecute on the main thread.
     */
    ArrayList<Package_Items> arrayList = new ArrayList<>();
    private Package_Adapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getWindow().setStatusBarColor(Color.WHITE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }

        }
        mDbHelper = new Database(Subscribe.this);
        rupee = this.getResources().getString(R.string.rupee);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_subscribe);

        setTitle("Subscribe");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Because the adapter holds arrayList itself, calling notifyDataSetChanged after a refill
        // shows the new rows without a new adapter.
        mAdapter = new Package_Adapter(Subscribe.this, arrayList);
        recyclerView.setAdapter(mAdapter);

        // The load runs asynchronously, so the list stays empty and nothing can be tapped until
        // onPostExecute runs.
        new getPackage().execute();

        mAdapter.setOnItemClick(new Package_Adapter.SetOnItemClick() {
            @Override
            public void onItemClick(int position) {
                // The rate is shown as stored, right after the symbol, so a rate of "499" appears
                // as the symbol followed by 499. Choosing "No" just closes the dialog.
                new AlertDialog.Builder(Subscribe.this).setTitle("Subscribe").setMessage(Html.fromHtml("\u2022 You have selected <b><i>" + arrayList.get(position).getpName() + "</i></b> with paid amount <b><i>" + rupee + arrayList.get(position).getpRate() + "</i></b>." +
                        "<br><br>Do you want to subscribe this package?")).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Payment reads the extras pName, pId and pAmount. Subscribe stays on the
                        // back stack underneath it.
                        Intent intent = new Intent(Subscribe.this, Payment.class);
                        intent.putExtra("pName", arrayList.get(position).getpName());
                        intent.putExtra("pId", arrayList.get(position).getpId());
                        intent.putExtra("pAmount", arrayList.get(position).getpRate());
                        startActivity(intent);
                    }
                }).setNegativeButton("No", null).show();
            }
        });

    }

    /**
     * Closes the screen, and takes a View so it matches the signature of a click handler.
     */
    public void onCloseClick(View v) {
        finish();
    }

    /**
     * Writes the title into the custom action-bar TextView. Since a String argument picks this
     * overload over Activity's setTitle(CharSequence), the call in onCreate lands here.
     */
    public void setTitle(String title) {
        TextView textView = (TextView) findViewById(R.id.txt_actiobar_title);
        textView.setText(title);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Loads the cached packages from the local database into the list
    class getPackage extends AsyncTask<Void, Void, Void> {
        /**
         * Filled on the background thread and handed to arrayList only in onPostExecute, so the
         * adapter's list is never changed off the main thread.
         */
        ArrayList<Package_Items> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {

            db = mDbHelper.getReadableDatabase();
            // Reads every row and column with no sort order, so rows appear in whatever order the
            // database returns them.
            Cursor cursor = db.query("TABLE_PACKAGES", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                Package_Items packageItems = new Package_Items();
                // Every column is read as a string, whatever type it is stored as.
                packageItems.setpId(cursor.getString(cursor.getColumnIndex("COL_P_ID")));
                packageItems.setpName(cursor.getString(cursor.getColumnIndex("COL_P_NAME")));
                packageItems.setpRate(cursor.getString(cursor.getColumnIndex("COL_P_RATE")));
                packageItems.setpDuration(cursor.getString(cursor.getColumnIndex("COL_P_DURATION")));
                loaded.add(packageItems);
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread. Cleared before refilling so that running the load again
            // does not duplicate entries.
            arrayList.clear();
            arrayList.addAll(loaded);
            mAdapter.notifyDataSetChanged();
        }
    }
}
