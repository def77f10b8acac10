/*
 * Shows the current event's scanned leads as a list and lets the user add a lead or export them
 * all. On creation it posts a request for the lead ids. A background task then stores the ids in
 * the local lead table and builds display rows from the attendees found locally. If the request
 * fails, the rows are rebuilt from the lead table instead. Each task collects its rows in its own
 * list and changes the adapter's list only on the main thread. Tapping a row opens the attendee's
 * details, the button opens AddLeadActivity, and each resume after the first reloads the list from
 * the local table.
 */
package com.norralix.secla2018.Leads;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.secla2018.CustomView.SimpleDividerItemDecoration;
import com.norralix.secla2018.DetailAttendeeActivity;
import com.norralix.secla2018.LeadsNM.LeadNM;
import com.norralix.secla2018.LeadsNM.LeadsAdapter;
import com.norralix.secla2018.R;
import com.norralix.secla2018.api.PreferencesNorralix;
import com.norralix.secla2018.dao.AttendeeDAOImplem;
import com.norralix.secla2018.dao.DAOFactory;
import com.norralix.secla2018.model.Attendee;
import com.norralix.secla2018.singleton.VolleySingleton;
import com.norralix.secla2018.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLeadsFragment extends Fragment {

    private RecyclerView recyclerView;
    private LeadsAdapter leadsAdapter;
    private LinearLayoutManager layoutManager;
    private EventDatabase eventDatabase;
    private LeadsDAOImplem leadsDAOImplem;
    private DAOFactory daoFactory;
    /**
     * Lead ids from the last load, cleared and refilled from background tasks and never shown
     * directly.
     */
    private ArrayList<Lead> leadArrayList = new ArrayList<>();
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * Handed to LeadsAdapter at construction. Refreshes change this list in place on the main
     * thread and then notify the adapter, rather than replacing it.
     */
    private ArrayList<LeadNM> scanAttendeeArrayList = new ArrayList<>();
    private FloatingActionButton scan_lead;
    private SpinKitView spinKitView;
    /**
     * Set to false right after the view is built, so the first onResume skips a reload that
     * getLeads already covers.
     */
    private boolean update;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, neither onPrepareOptionsMenu nor onOptionsItemSelected is called for this
        // fragment, and the export item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first drops items added by the activity or other fragments, so only the
        // menu_leads items show; this runs each time the menu is prepared.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_leads,menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_leads, container, false);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        leadsDAOImplem = daoFactory.createLeadsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        scan_lead = view.findViewById(R.id.scan_lead_button);
        spinKitView = view.findViewById(R.id.spin_kit_leads);
        recyclerView = view.findViewById(R.id.recycler_leads);
        leadsAdapter = new LeadsAdapter(getActivity(), scanAttendeeArrayList, new LeadsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LeadNM item) {

                // This class treats an attendee id of 0 as "not found locally", and such an item
                // opens nothing.
                if(item.getAttendee().getId()!=0){

                    ArrayList<Attendee> attendees = new ArrayList<>();
                    attendees.clear();
                    attendees.add(item.getAttendee());
                    // The detail screen gets a one-element list, index 0 into it, and a single
                    // flag of 1.
                    Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                    Bundle extras = new Bundle();
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", attendees);
                    intent.putExtra("single",1);
                    intent.putExtras(extras);
                    startActivity(intent);

                }

            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(leadsAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        scan_lead.setBackgroundTintList(ColorStateList.valueOf(PreferencesNorralix.getColor(getActivity())));
        scan_lead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddLeadActivity.class);
                // 741 is the request code for this launch; when the user comes back, onResume
                // reloads the list from the local table.
                startActivityForResult(intent, 741);
            }
        });
        // getLeads runs once per view creation, and update is cleared after it so the onResume
        // that follows does not start a second load.
        getLeads();
        update = false;
        return view;
    }


    /**
     * Posts lead_get_all with the event id and token. An answer with no error replaces the local
     * table, and its rows replace the shown list on the main thread.
     */
    private void getLeads(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The callback only hands over the text; parsing and the database writes
                        // run in parseLeads off the main thread.
                        new parseLeads().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The answer can arrive after the fragment is detached, when getActivity
                        // has no activity, so the toast is guarded.
                        if(isAdded()) {
                            Toast.makeText(getActivity(),R.string.no_internet,Toast.LENGTH_SHORT).show();
                        }
                        // When the request fails, the spinner is hidden here and the list is
                        // rebuilt from whatever the lead table already holds.
                        spinKitView.setVisibility(View.GONE);
                        new updateLeads().execute();


                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {

                // The event id and token are read from preferences when Volley builds the body,
                // not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("action", "lead_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;

            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }


    /**
     * Expects {"error": int, "error_name": string, "results": [int, ...]}, where each result is an
     * attendee id. getString makes "error_name" mandatory even though its value is unused. Every
     * id is stored as a lead, but a row is shown only if the attendee exists locally. For example,
     * results [12, 40] with only 12 known locally stores two leads and shows one row. A non-zero
     * error adds nothing, so the list stays empty.
     */
    private void parseJSONgetLeads(String response, ArrayList<LeadNM> rows) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        // A missing or non-integer error throws here, before anything is deleted, so the local
        // table is kept and parseLeads shows an empty list.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        if(error==0){

            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // The delete comes after results is read, so an answer without a results array keeps
            // the old table. Past this point the table holds only the ids inserted below.
            leadsDAOImplem.delete(eventDatabase);
            for(int i = 0; i<jsonArray.length(); i++){

                // A non-integer entry throws partway through, which leaves the leads stored and
                // rows built so far; parseLeads then shows those rows.
                int id = jsonArray.getInt(i);
                Lead lead = new Lead();
                lead.setId(id);
                // leadArrayList was cleared by parseLeads before this call, so it ends up holding
                // exactly the ids of this answer.
                leadArrayList.add(lead);
                leadsDAOImplem.insert(lead, eventDatabase);

                LeadNM leadNM = new LeadNM();
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, id);
                // The lead is stored even when the attendee is unknown, so a later local reload
                // through updateLeads shows it once that attendee exists in the database.
                if(attendee.getId()!=0){

                    leadNM.setName(attendee.getName());
                    leadNM.setLast_name(attendee.getLastName());
                    leadNM.setCompany(attendee.getCompany());
                    leadNM.setPosition(attendee.getPosition());
                    leadNM.setEmail(attendee.getContactmail());
                    leadNM.setId(attendee.getId());
                    leadNM.setAttendee(attendee);
                    rows.add(leadNM);

                }

            }
        }

    }



    @Override
    public void onResume() {
        super.onResume();

        // This is true on every resume after the first. For example, returning from
        // AddLeadActivity or DetailAttendeeActivity reloads the rows from the local table, not
        // from the server.
        if(update==true) {
            new updateLeads().execute();
        }

        update=true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.export_leads){

            // Only the positive button triggers the export; Cancel just closes the dialog.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            exportLeads();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:

                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Export my contacts").setMessage("You will receive the file with all contacts scanned in your email").setPositiveButton("Accept", dialogClickListener)
              .setNegativeButton("Cancel", dialogClickListener).show();

        }
        // The super result is returned even when the export item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts lead_export. The server emails the file; a refusal shows its error_name.
     */
    private void exportLeads(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A malformed answer is only printed, so the user sees nothing.
                            parseJSONexportLeads(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // This uses the same detached-fragment guard as getLeads before showing
                        // the toast.
                        if(isAdded()) {
                            Toast.makeText(getActivity(),getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "lead_export");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;

            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Reads "error" and "error_name" and shows the name of a non-zero error. If either is absent,
     * the JSONException is caught and printed by the caller.
     */
    private void parseJSONexportLeads(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String name_error = jsonObject.getString("error_name");
        if(error!=0 && isAdded()){
            Toast.makeText(getActivity(), name_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds both lists from the local lead table, with the same local-attendee filter as
     * parseJSONgetLeads. The adapter's list is only changed on the main thread.
     */
    private class updateLeads extends AsyncTask<String, String, String> {

        /**
         * This list belongs to the task instance, so two overlapping reloads cannot mix their rows
         * before the swap in onPostExecute.
         */
        private final ArrayList<LeadNM> rows = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

            // The list is cleared before it is refilled from the lead table, so repeated reloads
            // do not pile up ids.
            leadArrayList.clear();
            leadArrayList.addAll(leadsDAOImplem.select(eventDatabase));
            for(Lead lead : leadArrayList){

                LeadNM leadNM = new LeadNM();
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, lead.getId());
                if(attendee.getId()!=0){

                    leadNM.setName(attendee.getName());
                    leadNM.setLast_name(attendee.getLastName());
                    leadNM.setCompany(attendee.getCompany());
                    leadNM.setPosition(attendee.getPosition());
                    leadNM.setEmail(attendee.getContactmail());
                    leadNM.setId(attendee.getId());
                    leadNM.setAttendee(attendee);
                    rows.add(leadNM);

                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            scanAttendeeArrayList.clear();
            scanAttendeeArrayList.addAll(rows);
            // Unlike parseLeads, this skips the notify when no adapter has been built.
            if(leadsAdapter!=null) {
                leadsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Background half of getLeads. It parses the answer into the lead table and a private row list
     * off the main thread, then swaps the rows in and hides the spinner.
     */
    private class parseLeads extends AsyncTask<String, String, String> {

        private final ArrayList<LeadNM> rows = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {

            // This is cleared before parsing because parseJSONgetLeads only appends, and ids from
            // an earlier load would otherwise remain.
            leadArrayList.clear();
            try {
                // strings[0] is the raw answer passed by execute(response). On a JSONException,
                // rows keeps whatever was added before the failure, possibly nothing, and that is
                // what gets shown.
                parseJSONgetLeads(strings[0], rows);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            scanAttendeeArrayList.clear();
            scanAttendeeArrayList.addAll(rows);
            leadsAdapter.notifyDataSetChanged();
            // On the success path the spinner stays visible until here; the failure path hides it
            // in getLeads.
            spinKitView.setVisibility(View.GONE);
        }

    }

}
