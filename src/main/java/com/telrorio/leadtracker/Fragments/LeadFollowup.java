/*
 * Shows the follow-ups recorded for one lead, newest col_fu_date first, and lets the user close a
 * pending one as taken or cancelled with a note. onCreateView reads the lead id from the
 * arguments, binds the adapter to arrayList and starts getData. A tap on a row whose status is
 * "Pending" opens showOption, which passes "Taken" or "Cancel" into takeStatusNote. That dialog
 * writes the status, a timestamp and the note to the row, asks FollowUpAlertManager for the next
 * reminder and reloads. arrayList is shared by the adapter and the loader, and only onPostExecute
 * changes it.
 */
package com.telrorio.leadtracker.Fragments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.telrorio.leadtracker.Activites.LeadDetails;
import com.telrorio.leadtracker.Adapter_Items.FollowUp_Adapter;
import com.telrorio.leadtracker.Adapter_Items.FollowUp_Items;
import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.FollowUpAlertManager;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.util.ArrayList;

public class LeadFollowup extends Fragment {


    /**
     * Shown in place of the list when the lead has no follow-ups.
     */
    private View viewEmpty;
    /**
     * Lead whose follow-ups are listed; an empty string makes getData return before querying, so
     * the empty view is shown.
     */
    String leadId;
    Database mDbHelper;
    /**
     * Reassigned both by getData and by the Change handler in takeStatusNote, so it holds
     * whichever database handle was opened last.
     */
    SQLiteDatabase db;
    private RecyclerView recyclerView;
    private FollowUp_Adapter mAdapter;
    /**
     * The adapter is built on this instance and is only notified afterwards, so reloads refill it
     * with clear and addAll rather than replacing it.
     */
    ArrayList<FollowUp_Items> arrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lead_followup, container, false);

        mDbHelper = new Database(getActivity());
        // A fragment created without an arguments Bundle fails here, because getArguments() then
        // returns null.
        leadId = getArguments().getString(LeadDetails.ID);

        getActivity().setTitle("Lead Followup");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_followup);
        viewEmpty = rootView.findViewById(R.id.view_followup_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FollowUp_Adapter(getActivity(), arrayList);
        recyclerView.setAdapter(mAdapter);

        // The query runs off the main thread, so the list stays empty until onPostExecute fills
        // it.
        new getData().execute();

        mAdapter.SetOnItemClickListner(new FollowUp_Adapter.SetOnItemClick() {
            @Override
            public void onItemClick(int position) {
                // The position indexes arrayList, the same list the adapter shows; rows already
                // marked "Taken" or "Cancel" ignore taps.
                if (arrayList.get(position).getStatus().equals("Pending")) {
                    showOption(position);
                }
            }
        });


        return rootView;
    }

    /**
     * Item 0 maps to "Taken" and item 1 to "Cancel"; these exact strings end up in col_fu_status
     * and decide the note hint and the toast.
     */
    public void showOption(final int position) {

        final String[] items = {"Follow up taken", "Cancel follow up"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(Html.fromHtml("<b>Change Status</b>"));

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takeStatusNote(position, "Taken");
                } else if (which == 1) {
                    takeStatusNote(position, "Cancel");
                }
            }
        });

        builder.show();
    }


    /**
     * Lets the host reload the list; it starts the same loader as the first load.
     */
    public void refeshData() {
        new getData().execute();
    }

    /**
     * Nothing is written until Change is pressed; Cancel only dismisses the dialog. The status
     * argument picks the hint here and the toast after the update.
     */
    public void takeStatusNote(final int position, final String status) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_followup_status_note, null);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setView(view);

        final android.app.AlertDialog alertDialog = builder.create();

        final TextInputLayout inputNote = (TextInputLayout) view.findViewById(R.id.input_followup_status_note);

        final Button buttonCancel = (Button) view.findViewById(R.id.btn_followup_status_note_cancel);

        Button buttonChange = (Button) view.findViewById(R.id.btn_followup_status_note_change);

        if (status.equals("Cancel")) {
            inputNote.setHint("Cancel Note");
        } else {
            inputNote.setHint("Taken Note");
        }

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        buttonChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContentValues values = new ContentValues();
                // Stores the status, the current time as, for example, 2024-03-05 14:07:09, and
                // the trimmed note; "  called back " is saved as "called back", and a blank note
                // as an empty string.
                values.put("col_fu_status", status);
                values.put("col_fu_status_date", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                values.put("col_fu_status_note", inputNote.getEditText().getText().toString().trim());

                String whereClause = "sr_id = ?";
                // Identifies the row by the sr_id of the item at the position chosen when the
                // option menu was opened.
                String[] whereArgs = {arrayList.get(position).getId()};

                db = mDbHelper.getWritableDatabase();
                // The update runs synchronously on the main thread, so the reminder setup and the
                // reload below both see the new status.
                db.update("table_followup", values, whereClause, whereArgs);

                if (status.equals("Cancel")) {
                    Toast.makeText(LeadFollowup.this.getContext(), "Followup cancel successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LeadFollowup.this.getContext(), "Followup Taken successfully", Toast.LENGTH_SHORT).show();
                }

                alertDialog.dismiss();

                // Called after the update so that anything it reads from the follow-up table
                // already reflects this change.
                new FollowUpAlertManager(getActivity()).setUpNextFollowupReminder();

                // Reloads so the row shows its new status and stops opening the option menu.
                new getData().execute();
            }
        });
        alertDialog.show();
    }


    /**
     * Reads the follow-ups of leadId. onPostExecute fills arrayList with them, then picks between
     * the list and the empty view.
     */
    class getData extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in the background and only copied into arrayList on the main thread, so the
         * adapter's list is never touched off the UI thread.
         */
        ArrayList<FollowUp_Items> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (leadId.isEmpty())
                return null;

            db = mDbHelper.getReadableDatabase();

            String whereClause = "col_fu_lead_id = ?";
            String[] whereArgs = {leadId};
            // Orders rows by the stored col_fu_date values, largest first.
            String orderBy = "col_fu_date DESC";
            Cursor cursor = db.query("table_followup", null, whereClause, whereArgs, null, null, orderBy);

            while (cursor.moveToNext()) {

                FollowUp_Items items = new FollowUp_Items();
                // The lead id is taken from the field rather than read from the cursor.
                items.setLeadId(leadId);
                items.setId(cursor.getString(cursor.getColumnIndex("sr_id")));
                items.setAction(cursor.getString(cursor.getColumnIndex("col_fu_action")));
                items.setDate(cursor.getString(cursor.getColumnIndex("col_fu_date")));
                items.setNote(cursor.getString(cursor.getColumnIndex("col_fu_note")));
                items.setStatusNote(cursor.getString(cursor.getColumnIndex("col_fu_status_note")));
                items.setStatusDate(cursor.getString(cursor.getColumnIndex("col_fu_status_date")));
                items.setStatus(cursor.getString(cursor.getColumnIndex("col_fu_status")));
                items.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
                loaded.add(items);
            }
            // Only the cursor is closed; the database handle stays open in db.
            cursor.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            arrayList.clear();
            arrayList.addAll(loaded);
            mAdapter.notifyDataSetChanged();

            if (arrayList.size() == 0) {
                viewEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                viewEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
