/*
 * Binds a list of Package_Items to rows built from adapter_package, one row per item. Taps are
 * reported through an optional SetOnItemClick, which is set after construction with
 * setOnItemClick. The caller then looks up the package by the index it is given.
 */
package com.telrorio.leadtracker.Adapter_Items;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrorio.leadtracker.R;

import java.util.ArrayList;

/**
 * Subscription packages with name, rate and duration. A row tap is passed to the listener by
 * index.
 */
public class Package_Adapter extends RecyclerView.Adapter<Package_Adapter.ViewHolder> {

    Context context;
    /**
     * The empty list made here is replaced by the constructor's argument, so itemsList is whatever
     * list the caller passed.
     */
    ArrayList<Package_Items> itemsList = new ArrayList<>();
    SetOnItemClick setOnItemClick;

    public Package_Adapter(Context context, ArrayList<Package_Items> itemsList) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so changes the caller makes to it
        // are what the rows show once the adapter is told to refresh.
        this.itemsList = itemsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_package, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Package_Items item = itemsList.get(position);

        holder.txtName.setText(item.getpName());
        // The rupee text from resources is put in front of the rate exactly as stored, with no
        // number formatting.
        holder.txtRate.setText(context.getResources().getString(R.string.rupee) + item.getpRate());
        // The duration is stored in months, as Profile shows it.
        holder.txtDuration.setText(item.getpDuration() + " Months");

        // The listener goes on the row's main view, so a tap anywhere on it counts, and it is set
        // again on each bind.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before a listener is set is ignored.
                if (setOnItemClick != null) {
                    // position is the index captured when this row was bound. If the list changes
                    // without a rebind, the index passed on can be out of date.
                    setOnItemClick.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View mainView;
        TextView txtName, txtRate, txtDuration;

        /**
         * The view lookups are done once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_package_a_main);
            txtName = (TextView) itemView.findViewById(R.id.txt_package_a_name);
            txtRate = (TextView) itemView.findViewById(R.id.txt_package_a_rate);
            txtDuration = (TextView) itemView.findViewById(R.id.txt_package_a_duration);
        }
    }

    public void setOnItemClick(SetOnItemClick setOnItemClick) {
        this.setOnItemClick = setOnItemClick;
    }

    public interface SetOnItemClick {
        void onItemClick(int position);
    }
}
