/*
 * Binds item_lead rows to the LeadNM list it was given, showing full name, company, position and
 * email, and passes the tapped LeadNM to the OnItemClickListener. The static bind fills any
 * item_lead view, so DetailAttendeeActivity reuses it for its single attendee.
 */
package com.norralix.secla2018.LeadsNM;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.secla2018.R;

import java.util.ArrayList;

/**
 * Rows over the very list it is given: the caller refills that list and notifies.
 */
public class LeadsAdapter extends RecyclerView.Adapter<LeadsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(LeadNM item);
    }

    private final Context context;
    private final ArrayList<LeadNM> leads;
    private final OnItemClickListener listener;

    public LeadsAdapter(Context context, ArrayList<LeadNM> leads, OnItemClickListener listener) {
        this.context = context;
        this.leads = leads;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lead, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LeadNM lead = leads.get(position);
        bind(holder.itemView, lead.getName()+" "+lead.getLast_name(), lead.getCompany(), lead.getPosition(), lead.getEmail());
        // A new listener is set on each bind, so a recycled row reports the lead it shows now, not
        // the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(lead);
            }
        });
    }

    @Override
    public int getItemCount() {
        return leads.size();
    }

    /** Fills the views of an item_lead layout. */
    public static void bind(View view, String name, String company, String position, String email) {
        ((TextView) view.findViewById(R.id.lead_name)).setText(name);
        ((TextView) view.findViewById(R.id.lead_company)).setText(company);
        ((TextView) view.findViewById(R.id.lead_position)).setText(position);
        ((TextView) view.findViewById(R.id.lead_email)).setText(email);
    }

    /**
     * Keeps no view references; bind looks the views up by id each time a row is bound.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View view) {
            super(view);
        }
    }
}
