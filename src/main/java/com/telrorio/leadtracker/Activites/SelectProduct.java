/*
 * Shows the stored products in a searchable, sortable list and returns the tapped product's fields
 * to the caller. A getData task queries non-deleted rows from table_products in the current sort
 * order on a background thread. It then replaces both the full list and the filtered list that the
 * adapter shows. Typing in the search box rebuilds the filtered list from the full one, and the
 * sort popup changes the shared order clause and reloads. A successful add through AddNewProduct
 * also reloads, and tapping a row returns that product's fields with RESULT_OK.
 */
package com.telrorio.leadtracker.Activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telrorio.leadtracker.Adapter_Items.Product_Items;
import com.telrorio.leadtracker.Adapter_Items.SelectProducts_Adapter;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectProduct extends AppCompatActivity
{
    private RecyclerView recyclerView;
    private SelectProducts_Adapter mAdapter;
    private View viewSort;
    boolean searchFocus = false;
    /**
     * The full set from the last load; search filtering reads from it and never changes it.
     */
    ArrayList<Product_Items> arrayList = new ArrayList<>();
    /**
     * The filtered subset actually bound to the adapter; row positions reported by the adapter
     * index into this list.
     */
    ArrayList<Product_Items> arrayListTemp = new ArrayList<>();
    SQLiteDatabase db;
    Database mDbHelper;
    private EditText edtSearch;

    /**
     * Static, so the chosen sort order and checked menu item outlive this activity and apply the
     * next time it opens in the same process.
     */
    public static String sortByOrderQuery;
    public static int lastSelectedMenuId;


    /**
     * Extra keys for the result intent; the caller reads the selected product back under these
     * names.
     */
    public static final String PRODUCT_CODE = "product_code";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String DESCRIPTION = "description";
    public static final String PRICE = "price";
    public static final String UNIT = "unit";
    public static final String CATEGORY = "category";
    public static final String IMAGE = "image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setTitle("Select Product");

        mDbHelper = new Database(this);
        edtSearch = (EditText) findViewById(R.id.edt_products_search);
        viewSort = findViewById(R.id.view_products_sort);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_product);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter holds arrayListTemp itself, so filtering and reloads change that list in
        // place and then notify, instead of swapping adapters.
        mAdapter = new SelectProducts_Adapter(SelectProduct.this, arrayListTemp);
        recyclerView.setAdapter(mAdapter);
        new getData().execute();

        FloatingActionButton fabAdd = (FloatingActionButton) findViewById(R.id.fab_products_add);
        fabAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Centre of the button in its parent's coordinates, e.g. an x of 900 and a width
                // of 160 give 980; it is sent to AddNewProduct as X_POINTS and Y_POINTS.
                int x = (int) (view.getX() + view.getWidth() / 2);
                int y = (int) (view.getY() + view.getHeight() / 2);

                Intent intent = new Intent(SelectProduct.this, AddNewProduct.class);
                intent.putExtra("X_POINTS", x);
                intent.putExtra("Y_POINTS", y);
                // Request 1; onActivityResult below reloads on RESULT_OK regardless of the request
                // code.
                startActivityForResult(intent, 1);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Matching is a case-insensitive substring test on name, then category, then code.
                // The else-if chain adds a product at most once even when several fields match,
                // e.g. "tea" picks up a product named "Green Tea" on the name test alone.
                String query = s.toString().trim().toLowerCase();
                arrayListTemp.clear();
                if (query.length() > 0) {
                    for (Product_Items temp : arrayList)
                    {
                        if (temp.getName().toLowerCase().contains(query))
                        {
                            arrayListTemp.add(temp);
                        }
                        else if (temp.getCategory().toLowerCase().contains(query))
                        {
                            arrayListTemp.add(temp);
                        }
                        else if (temp.getCode().toLowerCase().contains(query))
                        {
                            arrayListTemp.add(temp);
                        }
                    }
                } else {
                    // Blank or whitespace-only text shows every loaded product again.
                    arrayListTemp.addAll(arrayList);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {}
        });

        viewSort.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sortByPopup();
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done on the keyboard only drops focus and hides the keyboard; filtering has
                // already happened as the text changed.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    edtSearch.clearFocus();
                    Helper.hideSoftInput(SelectProduct.this, edtSearch);
                    return true;
                }
                return false;
            }
        });
        mAdapter.SetOnItemClickListner(new SelectProducts_Adapter.SetOnItemClick()
        {

            @Override
            public void onItemClick(int position)
            {
                // Reuses the launching intent as the result, so any extras the caller sent come
                // back along with the product fields.
                Intent intent=getIntent();
                intent.putExtra(ID,arrayListTemp.get(position).getId());
                intent.putExtra(NAME,arrayListTemp.get(position).getName());
                intent.putExtra(PRICE,arrayListTemp.get(position).getPrice());
                intent.putExtra(CATEGORY,arrayListTemp.get(position).getCategory());
                intent.putExtra(UNIT,arrayListTemp.get(position).getUnit());
                intent.putExtra(PRODUCT_CODE,arrayListTemp.get(position).getCode());
                intent.putExtra(DESCRIPTION,arrayListTemp.get(position).getDescription());
                intent.putExtra(IMAGE,arrayListTemp.get(position).getImagePath());
                setResult(RESULT_OK,intent);
                finish();
                overridePendingTransition(R.anim.enter_left_right, R.anim.exit_left_right);
            }
        });
    }

    public void setTitle(String title)
    {
        TextView txtTitle = (TextView) findViewById(R.id.txt_actiobar_title);
        txtTitle.setText(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful add triggers a reload; a cancel leaves the list and the current filter
        // as they are.
        if (resultCode == Activity.RESULT_OK)
        {
            new getData().execute();
        }
    }
    public void sortByPopup()
    {
        PopupMenu popup = new PopupMenu(SelectProduct.this, viewSort);
        popup.getMenuInflater().inflate(R.menu.product_sortby_menu, popup.getMenu());
        // lastSelectedMenuId is already set when this runs, because execute() calls onPreExecute
        // on the UI thread during onCreate, before any click can arrive.
        popup.getMenu().findItem(lastSelectedMenuId).setChecked(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The assignment records the tapped id even when no case matches; in that case the
                // previous order clause is kept and the data is still reloaded.
                switch (lastSelectedMenuId = item.getItemId()) {
                    case R.id.action_a_to_z: {
                        // Each string is passed verbatim as the ORDER BY clause of the query in
                        // doInBackground; the category option sorts by category first and then by
                        // name within each category.
                        sortByOrderQuery = "col_c_name ASC";
                        break;
                    }
                    case R.id.action_z_to_a: {
                        sortByOrderQuery = "col_c_name DESC";
                        break;
                    }
                    case R.id.action_low_to_high: {
                        sortByOrderQuery = "col_c_price ASC";
                        break;
                    }
                    case R.id.action_high_to_low: {
                        sortByOrderQuery = "col_c_price DESC";
                        break;
                    }
                    case R.id.action_created_on_desc: {
                        sortByOrderQuery = "created_on DESC";
                        break;
                    }
                    case R.id.action_created_on_asc: {
                        sortByOrderQuery = "created_on ASC";
                        break;
                    }
                    case R.id.action_group_category: {
                        sortByOrderQuery = "col_p_category ASC, col_c_name ASC";
                        break;
                    }
                }
                // Reloads from the database in the new order rather than re-sorting the in-memory
                // lists.
                new getData().execute();
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping focus here means the search field does not come back focused when the screen
        // resumes.
        edtSearch.clearFocus();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Plays the same exit animation as the close button and row selection.
        finish();
        overridePendingTransition(R.anim.enter_left_right, R.anim.exit_left_right);
    }

    public void onCloseClick(View view)
    {
        finish();
        overridePendingTransition(R.anim.enter_left_right, R.anim.exit_left_right);
    }

    // Loads all non-deleted products in the current sort order
    class getData extends AsyncTask<Void, Void, Void>
    {
        /**
         * Rows are gathered in the task's own list, so the shared lists are only touched on the UI
         * thread in onPostExecute.
         */
        ArrayList<Product_Items> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The first load in the process defaults to newest first and marks the matching menu
            // item for the popup.
            if (sortByOrderQuery == null)
            {
                lastSelectedMenuId = R.id.action_created_on_desc;
                sortByOrderQuery = "created_on DESC";
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // A readable handle is fetched on every load and kept in the shared db field.
            db = mDbHelper.getReadableDatabase();

            Cursor mCursor;
            // Only rows whose delete_status equals Database.AVAILABLE are listed, with that value
            // bound as a string argument.
            String[] selectionArgs = {String.valueOf(Database.AVAILABLE)};
            String selection="delete_status = ?";
            mCursor = db.query("table_products", null, selection, selectionArgs, null, null, sortByOrderQuery);

            while (mCursor.moveToNext())
            {
                Product_Items product = new Product_Items();
                product.setId(mCursor.getString(mCursor.getColumnIndex("sr_id")));
                product.setName(mCursor.getString(mCursor.getColumnIndex("col_c_name")));
                product.setCategory(mCursor.getString(mCursor.getColumnIndex("col_p_category")));
                product.setPrice(mCursor.getDouble(mCursor.getColumnIndex("col_c_price")));
                product.setUnit(mCursor.getString(mCursor.getColumnIndex("col_c_unit")));
                product.setDescription(mCursor.getString(mCursor.getColumnIndex("col_c_description")));
                product.setCode(mCursor.getString(mCursor.getColumnIndex("col_c_product_code")));
                product.setCreatedOn(mCursor.getString(mCursor.getColumnIndex("created_on")));
                product.setImagePath(mCursor.getString(mCursor.getColumnIndex("col_p_image")));
                // The image path is kept as stored; the bitmap is decoded here, on the background
                // thread, only when a path exists, and decodeFile gives null if the file cannot be
                // decoded.
                if (mCursor.getString(mCursor.getColumnIndex("col_p_image")) != null) {
                    product.setImage(BitmapFactory.decodeFile(mCursor.getString(mCursor.getColumnIndex("col_p_image"))));
                }
                loaded.add(product);
            }
            mCursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both lists are rebuilt from scratch on each load, on the UI thread, so results show
            // the full list until the search text changes again.
            arrayListTemp.clear();
            arrayList.clear();
            arrayListTemp.addAll(loaded);
            arrayList.addAll(loaded);
            mAdapter.notifyDataSetChanged();
        }
    }
}
