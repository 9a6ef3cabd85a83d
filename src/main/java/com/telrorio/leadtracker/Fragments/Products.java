/*
 * Shows the product rows of a local SQLite table that are not marked deleted, in a RecyclerView
 * with a live text filter and a sort menu. A background task loads the rows in the order named by
 * a static ORDER BY string and fills two lists: arrayList holds every loaded row, and
 * arrayListTemp holds what the adapter shows. Typing rebuilds arrayListTemp from arrayList.
 * Picking a sort option, or coming back from the add/edit screen with RESULT_OK, runs the load
 * again. An empty result swaps the content view for the empty view.
 */
package com.telrorio.leadtracker.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telrorio.leadtracker.Activites.AddNewProduct;
import com.telrorio.leadtracker.Adapter_Items.Product_Items;
import com.telrorio.leadtracker.Adapter_Items.Products_Adapter;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.util.ArrayList;

public class Products extends Fragment {

    /**
     * Created in onCreateView; each getData run asks it for a readable database.
     */
    Database mDbHelper;
    SQLiteDatabase db;
    /**
     * getData.onPostExecute shows one of viewContent and viewEmpty and hides the other; viewSort
     * is the anchor and trigger for the sort popup.
     */
    private View viewContent, viewEmpty,viewSort;
    private EditText edtSearch;
    private RecyclerView recyclerView;
    private Products_Adapter mAdapter;
    /**
     * Static, so one clause is shared by every instance and outlives the fragment's view; it stays
     * null until the first load, where onPreExecute sets the default. It is passed straight to the
     * query as its orderBy argument.
     */
    public static String sortByOrderQuery ;
    /**
     * Menu id of the current sort choice, checked when the popup opens; it is always set together
     * with sortByOrderQuery.
     */
    public static int lastSelectedMenuId ;
    boolean searchFocus = false;
    /**
     * Every row from the last load; the search filter reads from this list and never writes to it.
     */
    ArrayList<Product_Items> arrayList = new ArrayList<>();
    /**
     * The one list object given to the adapter, so it is only cleared and refilled in place, never
     * reassigned.
     */
    ArrayList<Product_Items> arrayListTemp = new ArrayList<>();
    public Products() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_products, container, false);
        getActivity().setTitle("Product");

        mDbHelper = new Database(getActivity());

        viewContent = view.findViewById(R.id.view_products_content);
        viewEmpty = view.findViewById(R.id.view_products_empty);
        edtSearch = (EditText)view.findViewById(R.id.edt_products_search);
        viewSort = view.findViewById(R.id.view_products_sort);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_product);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new Products_Adapter(getActivity(),arrayListTemp);
        recyclerView.setAdapter(mAdapter);

        // Started before the listeners below are attached; its results reach the lists later, on
        // the main thread.
        new getData().execute();

        FloatingActionButton fabAdd = (FloatingActionButton) view.findViewById(R.id.fab_products_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Centre of the button in its parent's coordinates, sent as X_POINTS and Y_POINTS;
                // for example getX 900 and width 168 give x = 900 + 84 = 984.
                int x = (int)(view.getX()+view.getWidth()/2);
                int y = (int)(view.getY()+view.getHeight()/2);
                Intent intent = new Intent(getActivity(),AddNewProduct.class);
                intent.putExtra("X_POINTS",x);
                intent.putExtra("Y_POINTS",y);
                // Request code 1; onActivityResult reloads on RESULT_OK without checking the
                // request code.
                startActivityForResult(intent,1);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Trimmed and lower-cased, so a query of only spaces counts as empty and shows
                // every row.
                String strLowCase = charSequence.toString().trim().toLowerCase();
                arrayListTemp.clear();
                if (strLowCase.length() > 0) {
                    // Name, then category, then code are tested in an else-if chain, so a row that
                    // matches several fields is added once; "tab" matches the name "Tablet" and
                    // the category is never checked.
                    for (Product_Items item : arrayList) {
                        if (item.getName().toLowerCase().contains(strLowCase)) {
                            arrayListTemp.add(item);
                        } else if (item.getCategory().toLowerCase().contains(strLowCase)) {
                            arrayListTemp.add(item);
                        } else if (item.getCode().toLowerCase().contains(strLowCase)) {
                            arrayListTemp.add(item);
                        }
                    }
                } else {
                    arrayListTemp.addAll(arrayList);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        viewSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByPopup();
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action is handled; other actions return false so default handling
                // goes on.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    edtSearch.clearFocus();
                    Helper.hideSoftInput(getActivity(), edtSearch);
                    return true;
                }
                return false;
            }
        });


        mAdapter.SetOnItemClickListner(new Products_Adapter.SetOnItemClick() {
            @Override
            public void onEditClick(int position, View view) {
                int x = (int)(view.getX()+view.getWidth()/2);
                int y = (int)(view.getY()+view.getHeight()/2);
                Intent intent = new Intent(getActivity(),AddNewProduct.class);
                intent.putExtra("X_POINTS",x);
                intent.putExtra("Y_POINTS",y);
                // The position indexes arrayListTemp, the list on screen, so the ID matches the
                // tapped row even while a filter is active.
                intent.putExtra("ID",arrayListTemp.get(position).getId());
                startActivityForResult(intent,1);
            }

            @Override
            public void onDeleted(Product_Items item) {
                // The adapter removed it from arrayListTemp; the full list must lose it too, or
                // the next search shows it again.
                arrayList.remove(item);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == getActivity().RESULT_OK){
            new getData().execute();
        }
    }

    /**
     * onPreExecute runs on the main thread and sets the default sort, doInBackground queries into
     * its own list, and onPostExecute copies that list into the shared lists on the main thread. A
     * new instance is made for every load, so loaded always starts empty.
     */
    class getData extends AsyncTask<Void,Void,Void>{
        /**
         * Only the background thread fills this list; the shared lists are left alone until
         * onPostExecute, so the adapter never sees a half-filled list.
         */
        ArrayList<Product_Items> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // First load in the process: newest first, with the matching menu item recorded so the
            // popup can check it.
            if (sortByOrderQuery == null){
                lastSelectedMenuId = R.id.action_created_on_desc;
                sortByOrderQuery = "created_on DESC";
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            db = mDbHelper.getReadableDatabase();
            String where = "delete_status = ?";
            // Keeps only rows whose delete_status equals Database.AVAILABLE.
            String[] whereArgs = {String.valueOf(Database.AVAILABLE)};
            // A null column list returns every column; the order comes from the static clause.
            Cursor cursor = db.query("table_products", null, where, whereArgs, null, null, sortByOrderQuery);

            while (cursor.moveToNext()) {
                Product_Items items = new Product_Items();
                items.setId(cursor.getString(cursor.getColumnIndex("sr_id")));
                items.setName(cursor.getString(cursor.getColumnIndex("col_c_name")));
                items.setCategory(cursor.getString(cursor.getColumnIndex("col_p_category")));
                items.setPrice(cursor.getDouble(cursor.getColumnIndex("col_c_price")));
                items.setUnit(cursor.getString(cursor.getColumnIndex("col_c_unit")));
                items.setDescription(cursor.getString(cursor.getColumnIndex("col_c_description")));
                items.setCode(cursor.getString(cursor.getColumnIndex("col_c_product_code")));
                items.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
                items.setImagePath(cursor.getString(cursor.getColumnIndex("col_p_image")));

                // The image column holds a file path; a null path leaves the item without a
                // bitmap, and decoding runs here, off the main thread.
                if (cursor.getString(cursor.getColumnIndex("col_p_image")) != null){
                    Bitmap bitmap = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("col_p_image")));
                    items.setImage(bitmap);
                }
                loaded.add(items);
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both lists are cleared before the fresh rows are added, so a reload replaces the
            // data rather than appending to it.
            arrayListTemp.clear();
            arrayList.clear();
            arrayListTemp.addAll(loaded);
            arrayList.addAll(loaded);
            mAdapter.notifyDataSetChanged();

            // Chooses between the empty view and the content from the row count just loaded.
            if (arrayListTemp.size() == 0){
                viewEmpty.setVisibility(View.VISIBLE);
                viewContent.setVisibility(View.GONE);
            }else {
                viewEmpty.setVisibility(View.GONE);
                viewContent.setVisibility(View.VISIBLE);
            }
        }
    }

    public void sortByPopup(){
        PopupMenu popupMenu = new PopupMenu(getActivity(), viewSort);
        popupMenu.getMenuInflater().inflate(R.menu.product_sortby_menu, popupMenu.getMenu());
        // Checks the item from the last choice, or the default set by the first load.
        popupMenu.getMenu().findItem(lastSelectedMenuId).setChecked(true);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int id = menuItem.getItemId();
                lastSelectedMenuId = id;

                // Maps each menu id to an ORDER BY clause; an id not listed keeps the previous
                // clause but is still recorded and still triggers a reload.
                if(id == R.id.action_a_to_z) {
                    sortByOrderQuery = "col_c_name ASC";
                }else if(id == R.id.action_z_to_a) {
                    sortByOrderQuery = "col_c_name DESC";
                }else if(id == R.id.action_low_to_high) {
                    sortByOrderQuery = "col_c_price ASC";
                }else if(id == R.id.action_high_to_low) {
                    sortByOrderQuery = "col_c_price DESC";
                }else if(id == R.id.action_created_on_desc) {
                    sortByOrderQuery = "created_on DESC";
                }else if(id == R.id.action_created_on_asc) {
                    sortByOrderQuery = "created_on ASC";
                }else if(id == R.id.action_group_category) {
                    // Groups rows by category, with rows in the same category ordered by name.
                    sortByOrderQuery = "col_p_category ASC, col_c_name ASC";
                }

                new getData().execute();
                return true;
            }
        });
        popupMenu.show();
    }


    @Override
    public void onPause() {
        super.onPause();
        edtSearch.clearFocus();
    }
}
