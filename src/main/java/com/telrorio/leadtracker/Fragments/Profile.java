/*
 * Shows the user's profile and package details from shared preferences, lets the user edit the
 * name and company name, and can wipe the app's tables after a confirmation. onCreateView fills
 * the text views once from preferences. editProfile prefills its dialog from those text views,
 * checks the input, and then writes the new values to both the views and preferences. resetApp
 * deletes every row from seven database tables and leaves preferences unchanged.
 */
package com.telrorio.leadtracker.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.R;

public class Profile extends Fragment {

    /**
     * Filled once from preferences; txtName and txtCName also prefill the edit dialog and are
     * updated when it saves.
     */
    private TextView txtName,txtCName,txtMobile,txtAppid,txtPackage;
    private TextView txtDuration,txtExprDate,txtExprStatus,txtPlaceHolder;
    SharedPreferences sharedPreferences;
    public Profile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        getActivity().setTitle("Profile");
        sharedPreferences = SharePref.getSharePref(getActivity());
        View viewEdit = view.findViewById(R.id.view_profile_edit);
        View viewReset = view.findViewById(R.id.view_profile_reset);

        txtPlaceHolder = (TextView)view.findViewById(R.id.txt_profile_placeholder);
        txtName = (TextView)view.findViewById(R.id.txt_profile_name);
        txtCName = (TextView)view.findViewById(R.id.txt_profile_company_name);
        txtMobile = (TextView)view.findViewById(R.id.txt_profile_mobile);
        txtAppid = (TextView)view.findViewById(R.id.txt_profile_appid);

        txtPackage = (TextView)view.findViewById(R.id.txt_profile_package);
        txtDuration = (TextView)view.findViewById(R.id.txt_profile_duration);
        txtExprDate = (TextView)view.findViewById(R.id.txt_profile_expr_date);
        txtExprStatus = (TextView)view.findViewById(R.id.txt_profile_expr_status);

        txtName.setText(sharedPreferences.getString(SharePref.uName,""));
        txtCName.setText(sharedPreferences.getString(SharePref.uCompanyName,""));
        txtMobile.setText(sharedPreferences.getString(SharePref.uMobile,""));
        txtAppid.setText(sharedPreferences.getString(SharePref.uAppId,""));
        txtPackage.setText(sharedPreferences.getString(SharePref.uPackageName,""));
        // The duration is stored as a string and " Months" is appended, so a missing value shows
        // only " Months".
        txtDuration.setText(sharedPreferences.getString(SharePref.uPackageDuration,"") + " Months");

        // The stored date is read as yyyy-MM-dd and shown as dd MMM yyyy through Helper.
        txtExprDate.setText(Helper.changeDateFormate(sharedPreferences.getString(SharePref.uPackageExprDt,""),"yyyy-MM-dd","dd MMM yyyy"));
        // A missing flag reads as false, so the status shows "Active".
        txtExprStatus.setText(sharedPreferences.getBoolean(SharePref.uIsPackageExpr, false) ? "Expired" : "Active");

        // Initials of the first two words of the name
        if(!txtName.getText().toString().isEmpty()){
            // Splits on runs of whitespace after trimming; "red blue green" gives "rb".
            String[] words = txtName.getText().toString().trim().split("\\s+");
            if (words.length == 1){
                txtPlaceHolder.setText(words[0].substring(0,1));
            }else if(words.length > 1){
                txtPlaceHolder.setText(words[0].substring(0,1) + words[1].substring(0,1));
            }else {
                txtPlaceHolder.setText(txtName.getText().toString().trim().substring(0,1));
            }
        }


        viewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editProfile();
            }
        });

        viewReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetApp();
            }
        });

        return view;
    }

    public void editProfile(){
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_profile, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        // Built before the listeners are set so the buttons can close it.
        final AlertDialog alertDialog = dialogBuilder.create();

        final TextInputLayout inputUsername = (TextInputLayout)dialogView.findViewById(R.id.input_edit_profile_username);
        final TextInputLayout inputCompanyName = (TextInputLayout)dialogView.findViewById(R.id.input_edit_profile_company_name);
        Button btnCancel = (Button)dialogView.findViewById(R.id.btn_edit_profile_cancel);
        Button btnChange = (Button)dialogView.findViewById(R.id.btn_edit_profile_change);


        // Prefilled from the text views, which hold the last saved values.
        inputUsername.getEditText().setText(txtName.getText().toString().trim());
        inputCompanyName.getEditText().setText(txtCName.getText().toString().trim());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked in order, and only the first failure sets an error and takes focus; the
                // dialog stays open. A trimmed length of 25 or more is rejected, so 24 characters
                // pass.
                if (inputUsername.getEditText().getText().toString().trim().isEmpty()){
                    inputUsername.setError("Enter username");
                    inputUsername.requestFocus();
                }else if (inputUsername.getEditText().getText().toString().trim().length() >= 25){
                    inputUsername.setError("UserName must be less then 25 char ");
                    inputUsername.requestFocus();
                }else if (inputCompanyName.getEditText().getText().toString().trim().isEmpty()){
                    inputCompanyName.setError("Enter company name");
                    inputCompanyName.requestFocus();
                }else if (inputCompanyName.getEditText().getText().toString().trim().length() >= 25){
                    inputCompanyName.setError("Compant Name  must be less then 25 char");
                    inputCompanyName.requestFocus();
                }else {
                    // On success the text views update at once, so reopening the dialog shows the
                    // new values.
                    txtName.setText(inputUsername.getEditText().getText().toString().trim());
                    txtCName.setText(inputCompanyName.getEditText().getText().toString().trim());

                    // Trimmed values are stored; commit writes them synchronously before the
                    // dialog closes.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(SharePref.uName,inputUsername.getEditText().getText().toString().trim());
                    editor.putString(SharePref.uCompanyName,inputCompanyName.getEditText().getText().toString().trim());
                    editor.commit();
                    alertDialog.dismiss();

                    Toast.makeText(getActivity(), "Profile update", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.show();
    }

    public void resetApp() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(Html.fromHtml("<b>Reset App</b>"))
                .setMessage("Are you sure you want to reset your application?")
                .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // A null where clause deletes every row; the tables themselves are kept.
                        // Each table is cleared by its own call, with no transaction around them.
                        Database dbhelper = new Database(getActivity());
                        SQLiteDatabase db = dbhelper.getWritableDatabase();
                        db.delete("table_lead", null, null);
                        db.delete("table_lead_product", null, null);
                        db.delete("table_source", null, null);
                        db.delete("table_customer", null, null);
                        db.delete("table_category", null, null);
                        db.delete("table_followup", null, null);
                        db.delete("table_products", null, null);
                        // The database is closed once all seven tables are cleared, and then the
                        // toast confirms the reset.
                        db.close();
                        Toast.makeText(getActivity(), "Application reset", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel",null)
                .show();
    }
}
