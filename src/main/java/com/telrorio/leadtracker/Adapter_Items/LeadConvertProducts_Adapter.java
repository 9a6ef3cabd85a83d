/*
 * Lists a lead's products so the user can pick which ones to carry into a conversion. The
 * selection is kept in each Product_Items object's checked flag rather than in the adapter, so it
 * survives scrolling and the caller can read it from its own list. A tap flips that flag, redraws
 * the row, and then tells the registered listener which position changed.
 */
package com.telrorio.leadtracker.Adapter_Items;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LeadConvertProducts_Adapter extends RecyclerView.Adapter<LeadConvertProducts_Adapter.ViewHolder> {

    Context context;
    List<Product_Items> itemsList = new ArrayList<>();
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);
    SetOnItemClick setOnItemClick;

    public LeadConvertProducts_Adapter(Context context, List<Product_Items> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_leadconvert_products, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Product_Items item = itemsList.get(position);
        // The name is set plainly first and replaced below by "name (code)" only when the code is
        // not null and not empty.
        holder.txtName.setText(item.getName());
        holder.txtCategory.setText(item.getCategory());

        if (item.getCode() != null && !item.getCode().isEmpty()) {
            holder.txtName.setText(item.getName() + " (" + item.getCode() + ")");
        }

        // Shows the quantity times the price in Helper's number pattern. For example, quantity 2
        // gives "2 x " followed by the formatted price.
        holder.txtPrice.setText(item.getQty() + " x " + formatter.format(item.getPrice()));
        holder.txtUnit.setText(" / " + item.getUnit());

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Toggles the flag on the item itself, so the change is visible through the
               // caller's list.
               if(item.isChecked()){
                   item.setChecked(false);
               }else{
                   item.setChecked(true);
               }
               // Redrawing this row runs the binding below again, which applies the highlight for
               // the new state.
               notifyItemChanged(position);

                // The listener runs after the flag has been flipped, so it sees the new selection.
                if (setOnItemClick != null) {
                    setOnItemClick.onItemClick(position);
                }

            }
        });


        // Both branches set the visibility and the background because a recycled holder may still
        // carry the look of a previously checked or unchecked item.
        if(item.isChecked()){
            holder.viewChecked.setVisibility(View.VISIBLE);
            holder.mainView.setBackgroundColor(context.getResources().getColor(R.color.colorAccentTrans));
        }else{
            holder.viewChecked.setVisibility(View.GONE);
            holder.mainView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        View mainView, viewChecked;
        TextView txtName, txtPrice, txtUnit, txtCategory;

        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_lead_convert_produc_a_main);

            viewChecked = itemView.findViewById(R.id.view_lead_convert_produc_a_checked);

            txtName = itemView.findViewById(R.id.txt_lead_convert_produc_a_name);

            txtPrice = itemView.findViewById(R.id.txt_lead_convert_produc_a_price);

            txtUnit = itemView.findViewById(R.id.txt_lead_convert_produc_a_unit);

            txtCategory = itemView.findViewById(R.id.txt_lead_convert_produc_a_category);
        }
    }


    /**
     * Stores one listener, replacing any earlier one. It is read at each tap, so a null listener
     * just skips the callback.
     */
    public void SetOnItemClickListner(SetOnItemClick onItemClick) {
        this.setOnItemClick = onItemClick;
    }

    public interface SetOnItemClick {
        void onItemClick(int position);
    }


}
