/*
 * Shows the image attachment of the lead currently open in LeadDetails, read from that class's
 * static attachment path. Both the image and the empty view start hidden, and exactly one of them
 * is then made visible.
 */
package com.telrorio.leadtracker.Fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrorio.leadtracker.Activites.LeadDetails;
import com.telrorio.leadtracker.R;

import java.io.File;

public class LeadAttachment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_lead_attachment,container,false);
        ImageView img= (ImageView)mView.findViewById(R.id.img_lead_attach);
        View emptyView = mView.findViewById(R.id.view_lead_attach_empty);
        // Both start hidden so that only the branch taken below decides which one appears.
        img.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        getArguments().getString(LeadDetails.ID);
        // A null or empty path, or a missing file, shows the empty view.
        if(LeadDetails.attachment!=null&&!LeadDetails.attachment.isEmpty()) {
            File f = new File(LeadDetails.attachment);
            if (f.exists()) {
                img.setVisibility(View.VISIBLE);
                // The whole file is decoded at full size into one bitmap on the UI thread.
                img.setImageBitmap(BitmapFactory.decodeFile(LeadDetails.attachment));
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return mView;
    }
}
