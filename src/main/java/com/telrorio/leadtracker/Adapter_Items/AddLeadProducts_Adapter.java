/*
 * Shows the products picked for a lead and lets the user edit or drop each one. Each row shows the
 * name, the code if there is one, the quantity times the price, and the unit. The adapter works on
 * the list handed to its constructor, so removals and quantity changes land in the caller's list.
 * Tapping a row opens changeQty for that position, and tapping the remove view deletes the entry.
 */
package com.telrorio.leadtracker.Adapter_Items;

import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AddLeadProducts_Adapter extends RecyclerView.Adapter<AddLeadProducts_Adapter.ViewHolder> {

    Context context;
    /**
     * The empty list here is replaced in the constructor by the caller's list, and every later
     * change goes to that shared reference.
     */
    List<Product_Items> itemsList = new ArrayList<>();
    /**
     * Prices are shown with the number pattern from Helper, so every row uses the same format.
     */
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);

    public AddLeadProducts_Adapter(Context context, List<Product_Items> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_addlead_products, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The name is set first and overwritten below only when a code exists, so a rebound row
        // never keeps the previous item's label.
        Product_Items item = itemsList.get(position);
        holder.txtName.setText(item.getName());

        // A code is added only when it is not null and not empty. For example, name "Pen" with
        // code "P1" reads "Pen (P1)", while an empty code leaves just "Pen".
        if (item.getCode() != null && !item.getCode().isEmpty()) {
            holder.txtName.setText(item.getName() + " (" + item.getCode() + ")");
        }

        // A quantity of 3 shows as "3 x " followed by the price in Helper's pattern, and the unit
        // is set in a separate view.
        holder.txtPrice.setText(item.getQty() + " x " + formatter.format(item.getPrice()));
        holder.txtUnit.setText(" / " + item.getUnit());

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was last bound.
                changeQty(position);
            }
        });

        holder.viewRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is removed from the shared list, then notifyDataSetChanged rebinds
                // every row so each row's listeners capture its new position.
                itemsList.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        View mainView, viewRemove;
        TextView txtName, txtPrice, txtUnit;

        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_add_lead_product_a_main);

            viewRemove = itemView.findViewById(R.id.img_add_lead_product_a_remove);

            txtName = itemView.findViewById(R.id.txt_add_lead_product_a_name);

            txtPrice = itemView.findViewById(R.id.txt_add_lead_product_a_price);

            txtUnit = itemView.findViewById(R.id.txt_add_lead_product_a_unit);
        }
    }


    /**
     * Opens a dialog prefilled with the row's current quantity. Empty input, zero and more than
     * nine digits get an error on the field and the dialog stays open. Any other value is stored on the item and only that
     * row is redrawn.
     */
    public void changeQty(final int position) {
        // The view is inflated without a parent because it becomes the dialog's content instead of
        // joining a list.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_product_qty, null);
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        // The dialog is built before the listeners are set so both buttons can dismiss it.
        final android.app.AlertDialog alertDialog = builder.create();

        final TextInputLayout inputQty = view.findViewById(R.id.input_change_qty);
        Button btnCancel = view.findViewById(R.id.btn_change_qty_cancel);
        Button btnChange = view.findViewById(R.id.btn_change_qty_change);

        inputQty.getEditText().setText("" + itemsList.get(position).getQty());
        // The cursor is placed after the prefilled quantity so typing continues from the end.
        inputQty.getEditText().setSelection(inputQty.getEditText().getText().toString().trim().length());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: empty, too long, then zero. The length check comes
                // before parseInt, so at most nine digits are parsed (999999999), which fits in an
                // int.
                if (inputQty.getEditText().getText().toString().trim().isEmpty()) {
                    inputQty.setError("Enter Qty");
                } else if (inputQty.getEditText().getText().toString().trim().length() > 9) {
                    inputQty.setError("Qty too large");
                } else if (Integer.parseInt(inputQty.getEditText().getText().toString().trim()) == 0) {
                    inputQty.setError("Zero not valid");
                } else {
                    int qty = Integer.parseInt(inputQty.getEditText().getText().toString().trim());

                    itemsList.get(position).setQty(qty);

                    notifyItemChanged(position);

                    alertDialog.dismiss();
                }
            }
        });


        alertDialog.show();
    }


}
