/*
 * Shows the products attached to one lead, lets the user tick which of them are converted, and
 * writes the outcome back to the local SQLite database. onCreate reads the lead id from the intent
 * and loads that lead's rows from table_lead_product into arrayList, which the adapter displays.
 * The select-all box and the adapter's item-click callback keep the list and the box in step. The
 * conversion button totals the ticked products, updates the lead row and every product row, then
 * closes the screen. With X_POINTS and Y_POINTS on Lollipop or later the screen opens with a
 * circular reveal, and the back key, close button and a successful conversion all leave through
 * unRevealActivity.
 */
package com.telrorio.leadtracker.Activites;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.leadtracker.Adapter_Items.LeadConvertProducts_Adapter;
import com.telrorio.leadtracker.Adapter_Items.Product_Items;
import com.telrorio.leadtracker.Class.AppUtils;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.DatabaseUntils;
import com.telrorio.leadtracker.R;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LeadConvert extends AppCompatActivity {

    /**
     * Intent extra keys for the reveal centre in pixels; the opening animation runs only when both
     * are present.
     */
    public static final String X_POINTS = "X_POINTS";
    public static final String Y_POINTS = "Y_POINTS";

    /**
     * Centre of the reveal circle, taken from the intent on opening and replaced by the tapped
     * view's centre before closing; if never set it stays 0, so the close animation shrinks toward
     * the root's top-left corner.
     */
    private int revealX, revealY;
    private View rootLayout;
    private View subLayout;
    //List
    private RecyclerView recyclerView;
    /**
     * The adapter is given this list, so the handlers below change it in place and then notify the
     * adapter instead of building a new list.
     */
    ArrayList<Product_Items> arrayList = new ArrayList<>();
    private LeadConvertProducts_Adapter mAdapter;

    private CheckBox checkBox;
    String leadId;

    SQLiteDatabase db;
    Database mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_convert);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getResources().getString(R.string.font_regular)).setFontAttrId(R.attr.fontPath).build());
        leadId=getIntent().getStringExtra(LeadDetails.ID);
        mDbHelper = new Database(this);
        Intent intent = getIntent();
        setTitle("Lead Convert");

        initV();
        // The reveal runs only on first creation; after recreation, or without coordinates, both
        // layouts are shown at once.
        if (savedInstanceState == null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                intent.hasExtra(X_POINTS) &&
                intent.hasExtra(Y_POINTS)) {
            // The root stays hidden until its first layout pass, because its width and height are
            // still zero before then and revealActivity sizes the circle from them.
            rootLayout.setVisibility(View.INVISIBLE);

            revealX = intent.getIntExtra(X_POINTS, 0);
            revealY = intent.getIntExtra(Y_POINTS, 0);


            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealActivity(revealX, revealY);
                        // Removing the listener after its first call stops later layout passes
                        // from replaying the reveal.
                        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            rootLayout.setVisibility(View.VISIBLE);
            subLayout.setVisibility(View.VISIBLE);
        }

        //List
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LeadConvertProducts_Adapter(this, arrayList);
        recyclerView.setAdapter(mAdapter);
        // Must run after mAdapter is created, since loading ends with
        // mAdapter.notifyDataSetChanged().
        getLeadProducts();


        // Copies the box's new state onto every product and refreshes each row; with three
        // products, ticking it sets all three checked and refreshes positions 0 to 2.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.get(i).setChecked(checkBox.isChecked());
                    mAdapter.notifyItemChanged(i);
                }
            }
        });

        mAdapter.SetOnItemClickListner(new LeadConvertProducts_Adapter.SetOnItemClick() {
            @Override
            public void onItemClick(int position) {
                // With an empty list the loop never runs, so the box ends up ticked.
                boolean isAllChecked = true;
                for (Product_Items p : arrayList) {
                    if (!p.isChecked()) {
                        isAllChecked = false;
                    }
                }
                // Setting the box's state here fires no click, so the products keep their own
                // states.
                checkBox.setChecked(isAllChecked);
            }
        });

        AppUtils.loadBottomAd(this, (LinearLayout) findViewById(R.id.banner_ad_view));
    }

    /**
     * Writes into the custom action bar's text views; when the "sub_title" extra is absent
     * getStringExtra gives null and the subtitle shows as empty.
     */
    public void setTitle(String title) {
        TextView txt_title = (TextView) findViewById(R.id.txt_actiobar_title);
        TextView txt_subtitle = (TextView) findViewById(R.id.txt_actiobar_subtitle);
        txt_title.setText(title);
        txt_subtitle.setText(getIntent().getStringExtra("sub_title"));
    }

    /**
     * Must run before any use of the four view fields, which onCreate reads right after calling
     * it.
     */
    public void initV() {
        rootLayout = findViewById(R.id.root_lead_convert);
        subLayout = findViewById(R.id.sub_lead_convert);
        checkBox = (CheckBox) findViewById(R.id.checkbox_lead_conver_select_all);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_lead_conver_products);
    }

    /**
     * Clearing the list first means repeated calls replace the rows rather than appending
     * duplicates.
     */
    public void getLeadProducts() {
        db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(DatabaseUntils.selectQuery("table_lead_product", "col_lp_lead_id", leadId, null), null);
        arrayList.clear();
        while (cursor.moveToNext()) {
            Product_Items p = new Product_Items();
            p.setId(cursor.getString(cursor.getColumnIndex("sr_id")));

            p.setName(cursor.getString(cursor.getColumnIndex("col_lp_name")));
            p.setCategory(cursor.getString(cursor.getColumnIndex("col_lp_category")));
            p.setPrice(cursor.getDouble(cursor.getColumnIndex("col_lp_price")));
            p.setUnit(cursor.getString(cursor.getColumnIndex("col_lp_unit")));
            p.setDescription(cursor.getString(cursor.getColumnIndex("col_lp_description")));
            p.setCode(cursor.getString(cursor.getColumnIndex("col_lp_product_code")));
            p.setImagePath(cursor.getString(cursor.getColumnIndex("col_lp_image")));
            p.setQty(cursor.getInt(cursor.getColumnIndex("col_lp_qty")));

            // Products already stored as converted come up ticked, so reopening the screen shows
            // the earlier choice.
            if (cursor.getInt(cursor.getColumnIndex("col_lp_converted")) == 0) {
                p.setChecked(false);
            } else {
                p.setChecked(true);
            }
            arrayList.add(p);
        }
        cursor.close();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * For example, a product priced 10 with qty 3 ticked and one priced 5 with qty 2 unticked
     * gives totalAmount 30 and isEverythingSelected false, so the lead becomes "Partially
     * Converted".
     */
    public void onLeadConvetFabClick(View v) {
        double totalAmount = 0;
        boolean isSalesOrder = false;
        boolean isEverythingSelected = true;
        for (Product_Items p : arrayList) {
            if (p.isChecked()) {
                totalAmount = totalAmount + (p.getPrice() * p.getQty());
                isSalesOrder = true;
            } else {
                isEverythingSelected = false;
            }
        }
        // An empty list or no ticked product lands here, and nothing is written.
        if (!isSalesOrder) {
            Toast toast = Toast.makeText(this, "Select at least one product", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // The lead row is matched on its sr_id against leadId.
            db = mDbHelper.getWritableDatabase();
            String selection = "sr_id = ?";
            String[] selectionArgs = {leadId};
            ContentValues cv = new ContentValues();
            cv.put("col_l_converted_amount", totalAmount);
            String text;
            if (isEverythingSelected) {
                cv.put("col_l_type", "Converted");
                text = "Lead converted";
            } else {
                cv.put("col_l_type", "Partially Converted");
                text = "Lead partially converted";
            }

            db.update(
                    "table_lead",
                    cv,
                    selection,
                    selectionArgs);
            // Every product row is written, not only the ticked ones, so unticking a product that
            // was converted earlier resets its flag to 0.
            for (Product_Items p : arrayList) {
                ContentValues cv2 = new ContentValues();
                if (p.isChecked()) {
                    cv2.put("col_lp_converted", 1);
                } else {
                    cv2.put("col_lp_converted", 0);
                }
                String selection2 = "sr_id = ?";
                String[] selectionArgs2 = {p.getId()};
                db.update(
                        "table_lead_product",
                        cv2,
                        selection2,
                        selectionArgs2);
            }
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

            // The result is set before the close animation, so it is in place when finish() runs
            // at the end.
            setResult(RESULT_OK);
            // Centre of the tapped view within its parent: getX 100 and width 56 give 100 + 28 =
            // 128.
            revealX = (int) (v.getX() + v.getWidth() / 2);
            revealY = (int) (v.getY() + v.getHeight() / 2);
            unRevealActivity();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void revealActivity(int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The radius is 1.1 times the longer side; a 1080 by 1920 root gives 2112.
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);

            // create the animator for this view (the start radius is zero)
            Animator circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, x, y, 0, finalRadius);
            // Opens over 400 ms, starting slowly and speeding up.
            circularReveal.setDuration(400);
            circularReveal.setInterpolator(new AccelerateInterpolator());

            // make the view visible and start the animation
            rootLayout.setVisibility(View.VISIBLE);
            circularReveal.start();
            // The inner layout is shown together with the start of the animation so its content
            // grows with the circle.
            subLayout.setVisibility(View.VISIBLE);
        } else {
            // Below Lollipop the method ends the activity instead; onCreate calls it only on
            // Lollipop or later.
            finish();
        }
    }

    protected void unRevealActivity() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            // Hiding the inner layout first leaves only the root's background inside the shrinking
            // circle.
            subLayout.setVisibility(View.INVISIBLE);
            float finalRadius = (float) (Math.max(rootLayout.getWidth(), rootLayout.getHeight()) * 1.1);

            Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                    rootLayout, revealX, revealY, finalRadius, 0);

            circularReveal.setDuration(400);
            circularReveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // finish() waits for the end of the animation so the circle is seen closing;
                    // the root is hidden first so it does not flash back at full size.
                    rootLayout.setVisibility(View.INVISIBLE);
                    finish();
                }
            });


            circularReveal.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the close animation instead of the default handling, finishing
        // directly below Lollipop.
        unRevealActivity();
    }

    public void onCloseClick(View v) {
        // Same centre calculation as in the conversion handler, so the circle closes toward the
        // close button.
        revealX = (int) (v.getX() + v.getWidth() / 2);
        revealY = (int) (v.getY() + v.getHeight() / 2);
        unRevealActivity();
    }
}
