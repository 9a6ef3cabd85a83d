/*
 * Lists a caller's Product_Items as RecyclerView rows with name, category, price, unit and created
 * date, showing name initials when there is no image. Tapping a row opens a details dialog with
 * edit, delete and close controls. Edit forwards the position to the listener. Delete needs a
 * confirming second tap; it then marks the product's database row deleted, removes its image file,
 * drops it from the list and reports it through onDeleted. The armed state of that confirmation is
 * the adapter field isDoubleTabOnDelete, shared by the dialog's click handler and a delayed reset.
 */
package com.telrorio.leadtracker.Adapter_Items;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.leadtracker.Class.Database;
import com.telrorio.leadtracker.Class.Helper;
import com.telrorio.leadtracker.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Products_Adapter extends RecyclerView.Adapter<Products_Adapter.ViewHolder> {

    Context context;
    /**
     * One formatter for every row and the dialog, so prices look alike in both.
     */
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);
    /**
     * The constructor swaps in the caller's list, which a delete then shrinks in place, so the
     * caller sees the removal.
     */
    List<Product_Items> itemsList = new ArrayList<>();
    SetOnItemClick setOnItemClick;
    /**
     * True from a first delete tap until either the confirming tap or the two-second reset.
     */
    boolean isDoubleTabOnDelete = false;

    public Products_Adapter(Context context, List<Product_Items> itemsList) {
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
        final Product_Items items = itemsList.get(position);

        holder.txtName.setText(items.getName());
        // Both visibilities are set in each branch because a recycled holder may carry the other
        // state.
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
        // Only the formatted price is shown, with no quantity.
        holder.txtPrice.setText(formatter.format(items.getPrice()));
        holder.txtUnit.setText(" / "+items.getUnit());
        // Date only, no time of day.
        holder.txtDate.setText(Helper.changeDateFormate(items.getCreatedOn(), "dd MMM yyyy"));

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the initials already shown; the dialog uses them only when the item has
                // no image.
                showDetails(position, holder.txtPlaceHolder.getText().toString().trim());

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

    /**
     * Builds a new dialog on each call for the item at position. Edit and delete act on that item
     * and on that position in itemsList.
     */
    public void showDetails(final int position, String pleceholder) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_product_details, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // create() comes before the listeners so their callbacks can dismiss this exact dialog.
        final AlertDialog alertDialog = builder.create();

        ImageView imgProductDetails = (ImageView) view.findViewById(R.id.img_product_details_image);
        TextView txtDetailsPlaceholder = (TextView) view.findViewById(R.id.txt_product_details_placeholder);
        TextView txtDetailsName = (TextView) view.findViewById(R.id.txt_product_details_name);
        TextView txtDetailsPrice = (TextView) view.findViewById(R.id.txt_product_details_price);
        TextView txtDetailsUnit = (TextView) view.findViewById(R.id.txt_product_details_unit);
        TextView txtDetailsCategory = (TextView) view.findViewById(R.id.txt_product_details_cateogory);
        TextView txtDetailsDescription = (TextView) view.findViewById(R.id.txt_product_details_description);
        TextView txtDetailsCreatedOn = (TextView) view.findViewById(R.id.txt_product_details_createdon);
        // These are final so the anonymous listeners below can reach them.
        final View btnEdit = view.findViewById(R.id.view_product_details_edit);
        final TextView txtDelete = (TextView) view.findViewById(R.id.view_product_details_delete);
        View viewClose = view.findViewById(R.id.view_product_details_close);

        // final so the delete handler can use the same item after the list changes.
        final Product_Items item = itemsList.get(position);
        // Each dialog starts disarmed, so a tap armed in an earlier dialog deletes nothing here.
        isDoubleTabOnDelete = false;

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
        // A null description and an empty one both read "No Description".
        txtDetailsDescription.setText((item.getDescription() == null || item.getDescription().isEmpty()) ? "No Description" : item.getDescription());
        // Adds the time of day on a 12-hour clock with an AM/PM marker, unlike the row.
        txtDetailsCreatedOn.setText(Helper.changeDateFormate(item.getCreatedOn(), "dd MMM yyyy hh:mm a"));


        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dialog is dismissed, and receives the edit control
                // as its view.
                if (setOnItemClick != null) {
                    setOnItemClick.onEditClick(position, view);
                }
                alertDialog.dismiss();
            }
        });

        // delete needs a second tap within two seconds
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDoubleTabOnDelete) {
                    isDoubleTabOnDelete = false;
                    // Each confirmed delete opens a writable connection through a new Database
                    // helper and closes it right after the update.
                    Database database = new Database(context);
                    SQLiteDatabase db = database.getWritableDatabase();
                    // A soft delete: the row stays, with delete_status set to Database.DELETE,
                    // matched on sr_id.
                    String where = "sr_id = ?";
                    String[] values = {item.getId()};
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("delete_status", Database.DELETE);
                    db.update("table_products", contentValues, where, values);
                    db.close();
                    // The file is removed only when a bitmap was loaded, using the item's stored
                    // image path.
                    if (item.getImage() != null) {
                        File file = new File(item.getImagePath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // Removes by the position captured at bind time. notifyDataSetChanged then
                    // rebinds every row, so rows after it get fresh positions in their click
                    // listeners.
                    itemsList.remove(position);
                    if (setOnItemClick != null) {
                        // The listener receives the removed item before the list is refreshed.
                        setOnItemClick.onDeleted(item);
                    }
                    notifyDataSetChanged();
                    Toast.makeText(context, Html.fromHtml("<b>" + item.getName() + "</b> deleted"), Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                    // Returning here keeps the arming code below from re-arming right after a
                    // delete.
                    return;
                }

                // First tap: the button is restyled as a confirmation prompt. The flag is a field
                // of the adapter, reset each time a dialog opens.
                if (!isDoubleTabOnDelete) {
                    txtDelete.setText("Click Once Again");
                    txtDelete.setTextColor(Color.WHITE);
                    txtDelete.setBackgroundColor(context.getResources().getColor(R.color.red));
                }
                // Arms the button. The next tap within the delay takes the delete branch above.
                isDoubleTabOnDelete = true;
                // Each first tap posts its own reset on the current thread's looper. After two
                // seconds (1000 * 2L milliseconds) the reset disarms the button and restores the
                // "Delete" label, red text and ripple background, whether or not the dialog is
                // still open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDoubleTabOnDelete = false;
                        txtDelete.setText("Delete");
                        txtDelete.setTextColor(context.getResources().getColor(R.color.red));
                        txtDelete.setBackground(context.getResources().getDrawable(R.drawable.rippel_square_red));
                    }
                }, 1000 * 2L);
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
     * onEditClick gets the position and the edit view. onDeleted gets the item after its database
     * row is marked and it is out of the list.
     */
    public interface SetOnItemClick {
        void onEditClick(int position, View view);

        void onDeleted(Product_Items item);
    }

    /**
     * Tests the lowest bit, so -3 counts as odd, since -3 & 1 is 1.
     */
    boolean isOdd(int value) {
        return (value & 1) != 0;
    }
}
