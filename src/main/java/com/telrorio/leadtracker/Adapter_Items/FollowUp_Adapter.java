/*
 * Lists follow-ups with their action, due time, note and creation date, styled by status. Due
 * times on the device's current calendar day read "TODAY" plus the time, and other days show the
 * full date and time. Three exact, case-sensitive status strings pick the badge background, icon
 * and details block: "Pending", "Taken" and "Cancel". Row taps are passed as positions to the
 * listener set through SetOnItemClickListner.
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

public class FollowUp_Adapter extends RecyclerView.Adapter<FollowUp_Adapter.ViewHolder> {

    Context context;
    List<FollowUp_Items> itemsList = new ArrayList<>();
    DecimalFormat formatter = new DecimalFormat(Helper.SHOW_NUMBER_FORMATE);
    SetOnItemClick setOnItemClick;

    public FollowUp_Adapter(Context context, List<FollowUp_Items> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_followup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FollowUp_Items item = itemsList.get(position);

        holder.txtAction.setText(item.getAction());

        String FollowDate = item.getDate();
        // The current time is taken in the same pattern as stored dates so that both can be cut
        // down to yyyy-MM-dd and compared.
        String CurrentTimeStamp = Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");

        String changedFollowDate = Helper.changeDateFormate(FollowDate, "yyyy-MM-dd");
        String changedCurrentDate = Helper.changeDateFormate(CurrentTimeStamp, "yyyy-MM-dd");

        // Only the day part is compared, so any time on today's date shows as "TODAY" with hours,
        // minutes and AM/PM.
        if (changedFollowDate.toLowerCase().equals(changedCurrentDate)) {
            holder.txtFDate.setText("TODAY " + Helper.changeDateFormate(item.getDate(), "hh:mm a"));
        } else {
            holder.txtFDate.setText(Helper.changeDateFormate(item.getDate(), "dd MMM yyyy hh:mm a"));
        }


        // An empty string is set for a missing note so a recycled row does not keep the previous
        // item's note.
        holder.txtNote.setText((item.getNote() != null && !item.getNote().isEmpty()) ? item.getNote() : "");
        holder.txtDate.setText("Created On " + Helper.changeDateFormate(item.getCreatedOn(), "dd MMM yyyy hh:mm a"));

        // Each branch sets the background, icon and details visibility itself because holders are
        // reused across items. A status other than these three sets none of these views.
        if (item.getStatus().equals("Pending")) {
            holder.viewStatus.setBackground(context.getResources().getDrawable(R.drawable.bg_followup_pending_round));
            holder.imgStatus.setImageResource(R.drawable.ic_schedued);
            // A pending follow-up has no outcome yet, so the block with the outcome note and date
            // is hidden.
            holder.viewStatusDetails.setVisibility(View.GONE);
        } else if (item.getStatus().equals("Taken")) {
            holder.viewStatus.setBackground(context.getResources().getDrawable(R.drawable.bg_followup_taken_round));
            holder.imgStatus.setImageResource(R.drawable.ic_white_check_24dp);
            // Taken and Cancel share the same details block and differ only in the labels, the
            // background and the icon.
            holder.viewStatusDetails.setVisibility(View.VISIBLE);
            holder.txtStatusNoteTitle.setText("Taken Note: ");
            holder.txtStatusDateTitle.setText("Taken Date ");
            // A missing status note clears the field. The status date is formatted like the
            // creation date.
            holder.txtStatusNote.setText((item.getStatusNote() != null && !item.getStatusNote().isEmpty()) ? item.getStatusNote() : "");
            holder.txtStatusDate.setText(Helper.changeDateFormate(item.getStatusDate(), "dd MMM yyyy hh:mm a"));
        } else if (item.getStatus().equals("Cancel")) {
            holder.viewStatus.setBackground(context.getResources().getDrawable(R.drawable.bg_followup_cancel_round));
            holder.imgStatus.setImageResource(R.drawable.ic_followup_cancel_cross);
            holder.viewStatusDetails.setVisibility(View.VISIBLE);
            holder.txtStatusNoteTitle.setText("Cancel Note: ");
            holder.txtStatusDateTitle.setText("Cancel Date ");
            holder.txtStatusNote.setText((item.getStatusNote() != null && !item.getStatusNote().isEmpty()) ? item.getStatusNote() : "");
            holder.txtStatusDate.setText(Helper.changeDateFormate(item.getStatusDate(), "dd MMM yyyy hh:mm a"));
        }

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is optional and read at tap time, so taps are ignored until one is
                // set.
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


    /**
     * Looks up every view once per holder so binding only sets text, images and visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View mainView, viewStatus, viewStatusDetails;
        ImageView imgStatus;
        TextView txtAction, txtFDate, txtNote, txtStatusNoteTitle, txtStatusNote, txtStatusDateTitle, txtStatusDate, txtDate;

        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_followup_a_main);

            viewStatus = itemView.findViewById(R.id.view_followup_a_status);
            viewStatusDetails = itemView.findViewById(R.id.view_followup_a_status_details);
            imgStatus = itemView.findViewById(R.id.img_followup_a_status);

            txtAction = itemView.findViewById(R.id.txt_followup_a_action);
            txtFDate = itemView.findViewById(R.id.txt_followup_a_fdate);
            txtNote = itemView.findViewById(R.id.txt_followup_a_note);
            txtStatusNoteTitle = itemView.findViewById(R.id.txt_followup_a_statusnote_title);
            txtStatusNote = itemView.findViewById(R.id.txt_followup_a_statusnote);
            txtStatusDateTitle = itemView.findViewById(R.id.txt_followup_a_statusdate_title);
            txtStatusDate = itemView.findViewById(R.id.txt_followup_a_statusdate);
            txtDate = itemView.findViewById(R.id.txt_followup_a_date);
        }
    }

    /**
     * Stores one listener, replacing any earlier one.
     */
    public void SetOnItemClickListner(SetOnItemClick onItemClick) {
        this.setOnItemClick = onItemClick;
    }

    public interface SetOnItemClick {
        void onItemClick(int position);
    }

    boolean isOdd(int number) {
        return (number & 1) != 0;
    }

}
