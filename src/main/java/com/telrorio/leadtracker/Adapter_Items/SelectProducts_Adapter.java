package com.telrorio.leadtracker.Adapter_Items;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Product rows to pick from, shown as the product catalogue shows them. A row tap is passed to the
 * listener by index into the list the adapter was built on, instead of opening the details.
 */
public class SelectProducts_Adapter extends Products_Adapter {

    SetOnItemClick setOnPickClick;

    public SelectProducts_Adapter(Context context, List<Product_Items> itemsList) {
        super(context, itemsList);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setOnPickClick != null) {
                    setOnPickClick.onItemClick(position);
                }
            }
        });
    }

    public void SetOnItemClickListner(SetOnItemClick setOnItemClick) {
        this.setOnPickClick = setOnItemClick;
    }

    public interface SetOnItemClick {
        void onItemClick(int position);
    }
}
