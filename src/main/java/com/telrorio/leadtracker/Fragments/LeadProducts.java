/*
 * Shows the products linked to one lead from table_lead_product, sorted by product name, each with
 * its image decoded from a stored file path. onCreateView reads the lead id from the arguments,
 * binds the adapter to arrayList and starts getData. refreshProducts lets the host run the same
 * load again, for example after products change. getData builds the items off the main thread into
 * its own list and swaps them into arrayList in onPostExecute, so the adapter's list only changes
 * on the UI thread.
 */
package com.telrorio.leadtracker.Fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrorio.leadtracker.Activites.LeadDetails;
import com.telrorio.leadtracker.Adapter_Items.LeadProducts_Adapter;
import com.telrorio.leadtracker.Adapter_Items.Product_Items;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.R;

import java.util.ArrayList;

public class LeadProducts extends Fragment {

    String leadId;
    Database mDbHelper;
    SQLiteDatabase db;
    private RecyclerView recyclerView;
    private LeadProducts_Adapter mAdapter;
    /**
     * The adapter is built on this instance, so reloads refill it in place rather than replacing
     * it.
     */
    ArrayList<Product_Items> arrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lead_products, container, false);

        getActivity().setTitle("LeadProdct");

        mDbHelper = new Database(getActivity());
        // The lead id comes from the arguments under LeadDetails.ID; without an arguments Bundle
        // getArguments() returns null and this call fails.
        leadId = getArguments().getString(LeadDetails.ID);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_lead_product);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new LeadProducts_Adapter(getActivity(), arrayList);
        recyclerView.setAdapter(mAdapter);


        new getData().execute();

        return rootView;
    }


    /**
     * Starts a fresh loader; each call replaces the whole list once its query finishes.
     */
    public void refreshProducts() {
        new getData().execute();
    }

    class getData extends AsyncTask<Void, Void, Void> {
        ArrayList<Product_Items> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {

            db = mDbHelper.getReadableDatabase();
            String whereClause = "col_lp_lead_id = ?";
            String[] whereArgs = {leadId};
            String orderby = "col_lp_name ASC";
            // Only rows whose col_lp_lead_id equals leadId are read, ordered by name ascending.
            Cursor cursor = db.query("table_lead_product", null, whereClause, whereArgs, null, null, orderby);

            while (cursor.moveToNext()) {

                Product_Items items = new Product_Items();
                items.setId(cursor.getString(cursor.getColumnIndex("sr_id")));
                items.setName(cursor.getString(cursor.getColumnIndex("col_lp_name")));
                items.setCategory(cursor.getString(cursor.getColumnIndex("col_lp_category")));
                items.setPrice(cursor.getDouble(cursor.getColumnIndex("col_lp_price")));
                items.setUnit(cursor.getString(cursor.getColumnIndex("col_lp_unit")));
                items.setDescription(cursor.getString(cursor.getColumnIndex("col_lp_description")));
                items.setCode(cursor.getString(cursor.getColumnIndex("col_lp_product_code")));
                items.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
                items.setImagePath(cursor.getString(cursor.getColumnIndex("col_lp_image")));
                items.setQty(cursor.getInt(cursor.getColumnIndex("col_lp_qty")));

                // A col_lp_converted value of 0 leaves the item unchecked, and any other value,
                // such as 1, marks it checked.
                if (cursor.getInt(cursor.getColumnIndex("col_lp_converted")) == 0) {
                    items.setChecked(false);
                } else {
                    items.setChecked(true);
                }

                // A null path skips decoding and leaves the item without a bitmap.
                // BitmapFactory.decodeFile returns null when the file cannot be decoded, and it
                // decodes at full size on this background thread.
                if (cursor.getString(cursor.getColumnIndex("col_lp_image")) != null) {
                    Bitmap bitmapImage = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("col_lp_image")));
                    items.setImage(bitmapImage);
                }

                loaded.add(items);
            }
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, so the adapter sees the old list until this swap and is
            // notified right after it.
            arrayList.clear();
            arrayList.addAll(loaded);
            mAdapter.notifyDataSetChanged();
        }
    }


}
