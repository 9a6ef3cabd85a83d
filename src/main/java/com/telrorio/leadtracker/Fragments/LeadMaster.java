/*
 * Lists leads from table_lead, either all of them or only those whose col_l_type equals the "TYPE"
 * argument, with an in-memory search, a sort menu and ways to add or open a lead. getData loads
 * every matching row in the chosen order into both arrayList, the full result, and arrayListTemp,
 * the list the adapter shows. The search watcher rebuilds arrayListTemp from arrayList on each
 * edit. The sort choice lives in static fields, so it is shared by every instance and kept while
 * the process lives, and onPreExecute supplies created_on DESC the first time. Activities started
 * from here use request code 1, and any RESULT_OK return triggers a reload.
 */
package com.telrorio.leadtracker.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telrorio.leadtracker.Activites.AddNewLead;
import com.telrorio.leadtracker.Activites.LeadDetails;
import com.telrorio.leadtracker.Adapter_Items.Leads_Adapter;
import com.telrorio.leadtracker.Adapter_Items.Leads_Items;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.util.ArrayList;

public class LeadMaster extends Fragment {

    Database mDbHelper;
    SQLiteDatabase db;
    private RecyclerView recyclerView;
    private EditText edtSearch;
    private View viewEmpty, viewContent, viewSort;
    private Leads_Adapter mAdapter;
    boolean searchFocus = false;
    /**
     * Full result of the last load; the search filter always starts from this list.
     */
    ArrayList<Leads_Items> arrayList = new ArrayList<>();
    /**
     * Subset currently shown by the adapter, so click positions index this list, not arrayList.
     */
    ArrayList<Leads_Items> arrayListTemp = new ArrayList<>();
    /**
     * ORDER BY text passed directly to the query; it stays null until the first getData sets the
     * default.
     */
    public static String sortByOrderQuery;
    /**
     * Menu item id matching sortByOrderQuery, used to tick the current choice when the sort popup
     * opens.
     */
    public static int lastSelectedMenuId;
    /**
     * A null value, when the arguments have no "TYPE" entry, means every lead is listed.
     */
    String leadType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lead_master, container, false);
        mDbHelper = new Database(getActivity());
        getActivity().setTitle("Master");

        leadType = getArguments().getString("TYPE");

        viewContent = rootView.findViewById(R.id.view_leads_content);
        viewEmpty = rootView.findViewById(R.id.view_leads_empty);
        edtSearch = (EditText) rootView.findViewById(R.id.edt_leads_search);
        viewSort = rootView.findViewById(R.id.view_leads_sort);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_leads);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new Leads_Adapter(getActivity(), arrayListTemp);
        recyclerView.setAdapter(mAdapter);

        new getData().execute();

        FloatingActionButton fabAdd = (FloatingActionButton) rootView.findViewById(R.id.fab_leads_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Centre of the button in its parent's coordinates: with getX() 900 and width 168,
                // 900 + 84 gives x 984. The half width uses integer division and the float sum is
                // truncated by the cast.
                int x = (int) (view.getX() + view.getWidth() / 2);
                int y = (int) (view.getY() + view.getHeight() / 2);

                Intent intent = new Intent(getActivity(), AddNewLead.class);
                intent.putExtra("X_POINTS", x);
                intent.putExtra("Y_POINTS", y);
                // onActivityResult ignores the request code and reloads whenever the result is
                // RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The query is trimmed and lower-cased, so "  Ram " becomes "ram" and matches the
                // names "Ramesh" and "Sriram".
                String searchText = s.toString().trim().toLowerCase();
                arrayListTemp.clear();
                if (searchText.length() > 0) {

                    for (Leads_Items items : arrayList) {

                        // A name match is checked first and the mobile check only runs otherwise,
                        // so a lead matching both is added once.
                        if (items.getCustomerName().toLowerCase().contains(searchText)) {
                            arrayListTemp.add(items);
                        } else if (items.getMobile().toLowerCase().contains(searchText)) {
                            arrayListTemp.add(items);
                        }
                    }
                } else {
                    // An empty or all-space query restores the full list.
                    arrayListTemp.addAll(arrayList);
                }

                // Filtering works only on the in-memory arrayList; rows changed in the database
                // appear after the next getData.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        viewSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sortByPopup();

            }
        });


        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and clears focus and is consumed by returning true;
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edtSearch.clearFocus();
                    Helper.hideSoftInput(getActivity(), edtSearch);
                    return true;
                }
                return false;
            }
        });


        mAdapter.SetOnItemClickListner(new Leads_Adapter.SetOnItemClick() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), LeadDetails.class);
                // Uses arrayListTemp because positions come from the filtered list the adapter
                // shows.
                intent.putExtra(LeadDetails.ID, arrayListTemp.get(position).getId());
                startActivityForResult(intent, 1);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Works for both the add and the details screens, since the request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            new getData().execute();
        }
    }

    /**
     * Each menu item records its id and sets a fixed ORDER BY string, then the list is reloaded in
     * that order.
     */
    public void sortByPopup() {
        PopupMenu popup = new PopupMenu(getActivity(), viewSort);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.lead_sortby_menu, popup.getMenu());

        // set previous item selected in sortBy menu
        MenuItem item = popup.getMenu().findItem(lastSelectedMenuId);
        // lastSelectedMenuId is already set here, because the first getData call in onCreateView
        // runs onPreExecute synchronously before the sort view can be tapped.
        item.setChecked(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                lastSelectedMenuId = item.getItemId();

                if (item.getItemId() == R.id.action_a_to_z) {
                    sortByOrderQuery = "col_l_cname ASC";
                } else if (item.getItemId() == R.id.action_z_to_a) {
                    sortByOrderQuery = "col_l_cname DESC";
                } else if (item.getItemId() == R.id.action_created_on_desc) {
                    sortByOrderQuery = "created_on DESC";
                } else if (item.getItemId() == R.id.action_created_on_asc) {
                    sortByOrderQuery = "created_on ASC";
                } else if (item.getItemId() == R.id.action_group_priority) {
                    // Groups leads by col_l_priority ascending and orders leads of equal priority
                    // by customer name, so two leads with the same priority appear alphabetically.
                    sortByOrderQuery = "col_l_priority ASC, col_l_cname ASC";
                }

                // An item id not matched above is still stored as the last selection, but the
                // previous order is kept for the reload.
                new getData().execute();

                return true;
            }
        });
        popup.show();
    }


    class getData extends AsyncTask<Void, Void, Void> {
        ArrayList<Leads_Items> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Because the fields are static, this default is applied only while no order has yet
            // been set in the process.
            if (sortByOrderQuery == null) {
                lastSelectedMenuId = R.id.action_created_on_desc;
                sortByOrderQuery = "created_on DESC";
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            db = mDbHelper.getReadableDatabase();

            Cursor cursor;

            // With no type every lead is returned; otherwise only rows whose col_l_type equals
            // leadType exactly.
            if (leadType == null) {
                cursor = db.query("table_lead", null, null, null, null, null, sortByOrderQuery);
            } else {
                String whereClause = "col_l_type = ?";
                String[] whereArgs = {leadType};
                cursor = db.query("table_lead", null, whereClause, whereArgs, null, null, sortByOrderQuery);
            }

            while (cursor.moveToNext()) {

                Leads_Items items = new Leads_Items();
                items.setId(cursor.getString(cursor.getColumnIndex("sr_id")));
                // The opportunity amount is read as a double; the other columns are read as
                // strings.
                items.setOpurtunityAmount(cursor.getDouble(cursor.getColumnIndex("col_l_opportunity_amount")));
                items.setSource(cursor.getString(cursor.getColumnIndex("col_l_source")));
                items.setCustomerName(cursor.getString(cursor.getColumnIndex("col_l_cname")));
                items.setCompanyName(cursor.getString(cursor.getColumnIndex("col_l_companyname")));
                items.setAddress(cursor.getString(cursor.getColumnIndex("col_l_caddress")));
                items.setCity(cursor.getString(cursor.getColumnIndex("col_l_ccity")));
                items.setMobile(cursor.getString(cursor.getColumnIndex("col_l_cmobile")));
                items.setEmail(cursor.getString(cursor.getColumnIndex("col_l_cemail")));
                items.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
                items.setPriority(cursor.getString(cursor.getColumnIndex("col_l_priority")));
                items.setAttachments(cursor.getString(cursor.getColumnIndex("col_l_photo")));
                items.setLeadType(cursor.getString(cursor.getColumnIndex("col_l_type")));
                loaded.add(items);
            }
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The displayed list is reset to every loaded row; text still in the search box is
            // applied again only when it next changes.
            arrayListTemp.clear();
            arrayList.clear();
            arrayListTemp.addAll(loaded);
            arrayList.addAll(loaded);
            mAdapter.notifyDataSetChanged();

            // arrayListTemp equals the loaded rows at this point, so the empty view means the
            // query itself returned nothing.
            if (arrayListTemp.size() == 0) {
                viewEmpty.setVisibility(View.VISIBLE);
                viewContent.setVisibility(View.GONE);
            } else {
                viewEmpty.setVisibility(View.GONE);
                viewContent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes focus from the search box whenever the fragment is paused.
        edtSearch.clearFocus();
    }
}
