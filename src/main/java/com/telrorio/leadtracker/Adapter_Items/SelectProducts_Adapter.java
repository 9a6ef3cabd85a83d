package com.telrorio.leadtracker.Adapter_Items;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Product rows to pick from, laid out as the product catalogue. A row tap is passed to the
 * listener by index into the list the adapter was built on.
 */
public class SelectProducts_Adapter extends RecyclerView.Adapter<SelectProducts_Adapter.ViewHolder> {

    Context context;
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);
    List<Product_Items> itemsList = new ArrayList<>();
    SetOnItemClick setOnItemClick;

    public SelectProducts_Adapter(Context context, List<Product_Items> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_products, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Product_Items items = itemsList.get(position);

        holder.txtName.setText(items.getName());
        // Without a bitmap the initials of the first two words stand in for the image.
        if (items.getImage() == null) {
            holder.imgProduct.setVisibility(View.GONE);
            holder.txtPlaceHolder.setVisibility(View.VISIBLE);
            String[] temp = items.getName().split(" ");
            if (temp.length > 1) {
                holder.txtPlaceHolder.setText(temp[0].substring(0, 1) + temp[1].substring(0, 1));
            } else {
                holder.txtPlaceHolder.setText(items.getName().substring(0, 1));
            }
        } else {
            holder.imgProduct.setVisibility(View.VISIBLE);
            holder.txtPlaceHolder.setVisibility(View.GONE);
            holder.imgProduct.setImageBitmap(items.getImage());
        }

        holder.txtCategory.setText(items.getCategory());
        holder.txtPrice.setText(formatter.format(items.getPrice()));
        holder.txtUnit.setText(" / " + items.getUnit());
        holder.txtDate.setText(Helper.changeDateFormate(items.getCreatedOn(), "dd MMM yyyy"));

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (setOnItemClick != null) {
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
        ImageView imgProduct;
        TextView txtPlaceHolder, txtName, txtCategory, txtPrice, txtUnit, txtDate;

        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_product_a_main);
            imgProduct = (ImageView) itemView.findViewById(R.id.image_product_a);
            txtPlaceHolder = (TextView) itemView.findViewById(R.id.txt_product_a_plash_holder);
            txtName = (TextView) itemView.findViewById(R.id.txt_product_a_name);
            txtCategory = (TextView) itemView.findViewById(R.id.txt_product_a_category);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_product_a_price);
            txtUnit = (TextView) itemView.findViewById(R.id.txt_product_a_unit);
            txtDate = (TextView) itemView.findViewById(R.id.txt_product_a_date);
        }
    }

    public void SetOnItemClickListner(SetOnItemClick setOnItemClick) {
        this.setOnItemClick = setOnItemClick;
    }

    public interface SetOnItemClick {
        void onItemClick(int position);
    }
}
