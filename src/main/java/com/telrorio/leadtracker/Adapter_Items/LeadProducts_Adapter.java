/*
 * Binds a caller's list of Product_Items to RecyclerView rows that show name, category, quantity
 * times price, unit, and a marker that appears only for checked items. An item with no image shows
 * initials built from its name instead. Tapping a row opens a read-only details dialog. The row
 * passes its current placeholder text to the dialog, so the dialog shows the same initials. The
 * list is held by reference, so changes the caller makes to it show up once the adapter is
 * notified.
 */
package com.telrorio.leadtracker.Adapter_Items;

import android.app.AlertDialog;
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

public class LeadProducts_Adapter extends RecyclerView.Adapter<LeadProducts_Adapter.ViewHolder> {

    Context context;
    /**
     * One formatter serves every row and the dialog, so all prices follow the same Helper pattern.
     */
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);
    /**
     * The constructor always replaces this default with the caller's list, so rows reflect
     * whatever that list holds.
     */
    List<Product_Items> itemsList = new ArrayList<>();
    SetOnItemClick setOnItemClick;
    boolean isDoubleTabOnDelete = false;

    public LeadProducts_Adapter(Context context, List<Product_Items> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent with attachToRoot false: its layout params come from
        // the parent, but RecyclerView itself attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_leadproducts, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // position is the index at bind time; it is final so the click listener below can capture
        // it.
        final Product_Items items = itemsList.get(position);

        holder.txtName.setText(items.getName());
        // Both visibilities are set in each branch because holders are recycled and may still
        // carry the other state from an earlier item.
        if (items.getImage() == null) {
            holder.imgProduct.setVisibility(View.GONE);
            holder.txtPlaceHolder.setVisibility(View.VISIBLE);
            // One word gives its first letter. Two or more words, split on runs of whitespace, give
            // the first letters of the first two, so "Steel Pipe Large" shows "SP".
            String[] temp = items.getName().trim().split("\\s+");
            if (temp.length == 1) {
                holder.txtPlaceHolder.setText(temp[0].substring(0, 1));
            } else if (temp.length > 1) {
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
        // The quantity is printed as is, before the formatted unit price, so a quantity of 3 shows
        // as "3 x " followed by the formatted price.
        holder.txtPrice.setText(items.getQty() + " x " + formatter.format(items.getPrice()));
        holder.txtUnit.setText(" / " + items.getUnit());
        // Both branches set visibility, since a recycled holder may still show the marker left by
        // a checked item.
        if (items.isChecked()) {
            holder.viewConverted.setVisibility(View.VISIBLE);
        } else {
            holder.viewConverted.setVisibility(View.GONE);
        }

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the initials already on screen instead of rebuilding them. When the
                // item has an image, this text may be stale, but the dialog then shows the image
                // and ignores it.
                showDetails(position, holder.txtPlaceHolder.getText().toString().trim());

            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View mainView, viewConverted;
        ImageView imgProduct;
        TextView txtPlaceHolder, txtName, txtCategory, txtPrice, txtUnit;

        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_product_a_main);
            imgProduct = (ImageView) itemView.findViewById(R.id.image_product_a);
            txtPlaceHolder = (TextView) itemView.findViewById(R.id.txt_product_a_plash_holder);
            txtName = (TextView) itemView.findViewById(R.id.txt_product_a_name);
            txtCategory = (TextView) itemView.findViewById(R.id.txt_product_a_category);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_product_a_price);
            txtUnit = (TextView) itemView.findViewById(R.id.txt_product_a_unit);
            viewConverted = itemView.findViewById(R.id.view_product_a_converted);
        }
    }

    /**
     * Builds and shows a fresh dialog for the item at position, read from itemsList at call time.
     * pleceholder is displayed only when that item has no image.
     */
    public void showDetails(final int position, String pleceholder) {

        // Inflated with a null parent because the dialog, not a view group, becomes the container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_product_details, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        ImageView imgProductDetails = (ImageView) view.findViewById(R.id.img_product_details_image);
        TextView txtDetailsPlaceholder = (TextView) view.findViewById(R.id.txt_product_details_placeholder);
        TextView txtDetailsName = (TextView) view.findViewById(R.id.txt_product_details_name);
        TextView txtDetailsPrice = (TextView) view.findViewById(R.id.txt_product_details_price);
        TextView txtDetailsUnit = (TextView) view.findViewById(R.id.txt_product_details_unit);
        TextView txtDetailsCategory = (TextView) view.findViewById(R.id.txt_product_details_cateogory);
        TextView txtDetailsDescription = (TextView) view.findViewById(R.id.txt_product_details_description);
        TextView txtDetailsCreatedOn = (TextView) view.findViewById(R.id.txt_product_details_createdon);
        View btnEdit = view.findViewById(R.id.view_product_details_edit);
        TextView txtDelete = (TextView) view.findViewById(R.id.view_product_details_delete);
        View viewClose = view.findViewById(R.id.view_product_details_close);
        // details are read-only here, so the edit/delete bar is hidden
        view.findViewById(R.id.view_product_details_edit_delete).setVisibility(View.GONE);

        Product_Items item = itemsList.get(position);

        // The same image-or-initials switch as the row, using the initials passed in.
        if (item.getImage() == null) {
            imgProductDetails.setVisibility(View.GONE);
            txtDetailsPlaceholder.setVisibility(View.VISIBLE);
            txtDetailsPlaceholder.setText(pleceholder);

        } else {
            imgProductDetails.setVisibility(View.VISIBLE);
            txtDetailsPlaceholder.setVisibility(View.GONE);
            imgProductDetails.setImageBitmap(item.getImage());
        }

        txtDetailsName.setText(item.getName());
        txtDetailsPrice.setText(formatter.format(item.getPrice()));
        txtDetailsUnit.setText(" / " + item.getUnit());
        txtDetailsCategory.setText(item.getCategory());
        // A null description and an empty one both show "No Description".
        txtDetailsDescription.setText((item.getDescription() == null || item.getDescription().isEmpty()) ? "No Description" : item.getDescription());
        // Unlike the row, this pattern adds the time of day on a 12-hour clock with an AM/PM
        // marker.
        txtDetailsCreatedOn.setText(Helper.changeDateFormate(item.getCreatedOn(), "dd MMM yyyy hh:mm a"));


        // Close is the only control this dialog gives a listener.
        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

    }


    /**
     * Stores the callback, replacing any earlier one.
     */
    public void SetOnItemClickListner(SetOnItemClick setOnItemClick) {
        this.setOnItemClick = setOnItemClick;
    }

    /**
     * Callback contract for edit requests, carrying the row position and the view that was tapped.
     */
    public interface SetOnItemClick {
        void onEditClick(int position, View view);
    }


    /**
     * Tests the lowest bit, which also works for negatives: -3 & 1 is 1, so isOdd(-3) is true.
     */
    boolean isOdd(int value) {
        return (value & 1) != 0;
    }
}
