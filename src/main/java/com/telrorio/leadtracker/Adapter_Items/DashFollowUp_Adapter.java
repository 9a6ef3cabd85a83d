/*
 * Lists follow-ups for the dashboard, each row showing the action, when it is due, its note, when
 * it was created, and the customer's name and mobile. The due time reads "TODAY" plus the time
 * when its calendar day matches the device's current date, and the full date and time otherwise. A
 * tap on a row is passed as its position to whatever listener was last registered through
 * SetOnItemClickListner.
 */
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

public class DashFollowUp_Adapter extends RecyclerView.Adapter<DashFollowUp_Adapter.ViewHolder> {

    Context context;
    List<DashFollowUp_Items> itemsList = new ArrayList<>();
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);
    SetOnItemClick setOnItemClick;

    public DashFollowUp_Adapter(Context context, List<DashFollowUp_Items> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_dashfollowup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DashFollowUp_Items item = itemsList.get(position);

        holder.txtAction.setText(item.getAction());

        String FollowDate = item.getDate();
        // The current time is fetched in the same pattern as stored dates so that both can be cut
        // down to yyyy-MM-dd by Helper.changeDateFormate.
        String CurrentTimeStamp = Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");

        String changedFollowDate = Helper.changeDateFormate(FollowDate, "yyyy-MM-dd");
        String changedCurrentDate = Helper.changeDateFormate(CurrentTimeStamp, "yyyy-MM-dd");

        // Only the day part is compared, so any follow-up time on the current date shows as
        // "TODAY" with just hours, minutes and AM/PM.
        if (changedFollowDate.toLowerCase().equals(changedCurrentDate)) {
            holder.txtFDate.setText("TODAY " + Helper.changeDateFormate(item.getDate(), "hh:mm a"));
        } else {
            holder.txtFDate.setText(Helper.changeDateFormate(item.getDate(), "dd MMM yyyy hh:mm a"));
        }


        // A null or empty note sets an empty string, which clears text left from the previous item
        // in a recycled row.
        holder.txtNote.setText((item.getNote() != null && !item.getNote().isEmpty()) ? item.getNote() : "");
        holder.txtDate.setText("Created On " + Helper.changeDateFormate(item.getCreatedOn(), "dd MMM yyyy hh:mm a"));
        holder.txtCname.setText(item.getCustomerName());
        holder.txtCmobile.setText(item.getCustomerMobile());

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is optional, so taps do nothing until one is registered. It is read
                // at tap time, so a later registration also covers rows already bound.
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
        ImageView imgStatus;
        TextView txtAction, txtFDate, txtNote, txtDate, txtCname, txtCmobile;

        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_followup_a_main);

            imgStatus = itemView.findViewById(R.id.img_followup_a_status);

            txtAction = itemView.findViewById(R.id.txt_followup_a_action);
            txtCname = itemView.findViewById(R.id.txt_followup_a_cname);
            txtCmobile = itemView.findViewById(R.id.txt_followup_a_cmobile);
            txtFDate = itemView.findViewById(R.id.txt_followup_a_fdate);
            txtNote = itemView.findViewById(R.id.txt_followup_a_note);
            txtDate = itemView.findViewById(R.id.txt_followup_a_date);
        }
    }

    /**
     * Stores one listener, replacing any earlier one.
     */
    public void SetOnItemClickListner(SetOnItemClick onItemClick) {
        this.setOnItemClick = onItemClick;
    }

    /**
     * Receives the tapped row's position in the list given to the constructor.
     */
    public interface SetOnItemClick {
        void onItemClick(int position);
    }

    boolean isOdd(int number) {
        return (number & 1) != 0;
    }

}
