/*
 * Binds a caller's list of Leads_Items to RecyclerView rows showing opportunity amount, source,
 * customer name, address, mobile and created date, with the row background colored by priority.
 * Row taps are forwarded as positions to a listener registered through SetOnItemClickListner.
 * While no listener is set, taps do nothing.
 */
package com.telrorio.leadtracker.Adapter_Items;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Leads_Adapter extends RecyclerView.Adapter<Leads_Adapter.ViewHolder> {

    Context context;
    /**
     * Shared by every row, so all amounts follow the same Helper pattern.
     */
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);
    /**
     * The constructor replaces this default with the caller's list, held by reference.
     */
    List<Leads_Items> itemsList = new ArrayList<>();
    SetOnItemClick setOnItemClick;
    boolean isDoubleTabOnDelete = false;

    public Leads_Adapter(Context context, List<Leads_Items> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView, not the inflater, adds the row to parent.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_leads, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Leads_Items items = itemsList.get(position);

        // Html.fromHtml renders the tags, so only the formatted amount appears bold after the
        // plain label.
        holder.txtProduct.setText(Html.fromHtml("Opportunity Amount <b>"+formatter.format(items.getOpurtunityAmount())+"</b>"));
        holder.txtSource.setText(items.getSource());
        holder.txtName.setText(items.getCustomerName());
        // An empty address drops the separator too: address "" with city "Springfield" gives
        // "Springfield", while "12 Main St" with "Springfield" gives "12 Main St, Springfield".
        String customerAddress = ((items.getAddress().isEmpty())?"":items.getAddress()+", ")+items.getCity();
        holder.txtAddress.setText(customerAddress);
        holder.txtMobile.setText(items.getMobile());
        // Date only, no time of day, through Helper's reformatting of the stored value.
        holder.txtDate.setText(Helper.changeDateFormate(items.getCreatedOn(),"dd MMM yyyy"));

        // set priority colors
        if(items.getPriority().equals("Low")){
            holder.mainView.setBackgroundColor(context.getResources().getColor(R.color.priority_low));
        }else if(items.getPriority().equals("Medium")){
            holder.mainView.setBackgroundColor(context.getResources().getColor(R.color.priority_medium));
        }else if(items.getPriority().equals("High")){
            holder.mainView.setBackgroundColor(context.getResources().getColor(R.color.priority_high));
        }else{
            holder.mainView.setBackgroundColor(Color.WHITE);
        }

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so a listener registered after binding still
                // receives taps.
                if (setOnItemClick != null) {
                    // Sends the position captured when this row was bound.
                    setOnItemClick.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Holds the row's views, found once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View mainView;
        TextView txtProduct,txtSource,txtName,txtAddress,txtMobile,txtDate;

        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_lead_a_main);
            txtProduct = (TextView) itemView.findViewById(R.id.txt_lead_a_product);
            txtSource = (TextView) itemView.findViewById(R.id.txt_lead_a_source);
            txtName = (TextView) itemView.findViewById(R.id.txt_lead_a_cname);
            txtAddress = (TextView) itemView.findViewById(R.id.txt_lead_a_address);
            txtMobile = (TextView) itemView.findViewById(R.id.txt_lead_a_mobile);
            txtDate = (TextView) itemView.findViewById(R.id.txt_lead_a_date);

        }
    }



    /**
     * Replaces any earlier listener.
     */
    public void SetOnItemClickListner(SetOnItemClick setOnItemClick) {
        this.setOnItemClick = setOnItemClick;
    }

    public interface SetOnItemClick {
        void onItemClick(int position);
    }

    /**
     * Checks the lowest bit, so negatives work as well: -3 & 1 is 1.
     */
    boolean isOdd(int value) {
        return (value & 1) != 0;
    }
}
