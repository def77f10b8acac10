/*
 * Has no layout of its own: onCreate opens the ZXing scanner and onActivityResult receives its
 * answer. A scanned code is posted as a lead_add form through the shared Volley queue, with the
 * event id and token from PreferencesNorralix; parseJSONaddLead then stores the returned id in the
 * local lead table and sets RESULT_OK. Every path ends in finish(): a cancelled scan, a network
 * error, a server error or a reply that is not the expected JSON. setResult is called only on
 * success, so in the other cases the caller gets Android's default RESULT_CANCELED.
 */
package com.norralix.secla2018.Leads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.norralix.secla2018.R;
import com.norralix.secla2018.api.PreferencesNorralix;
import com.norralix.secla2018.dao.DAOFactory;
import com.norralix.secla2018.singleton.VolleySingleton;
import com.norralix.secla2018.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a badge's QR code and posts it as lead_add; the new lead is stored and the result is OK.
 */
public class AddLeadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for a request code that is not the scanner's, and null
        // contents for a cancelled scan; both finish without a request.
        if(result!=null && result.getContents()!=null){
            addLead(result.getContents());
        }else{
            finish();
        }
    }

    private void addLead(final String qr){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONaddLead(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs whether the parse stored a lead, toasted an error or threw.
                        finish();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(AddLeadActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                        finish();

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {

                // Volley form-encodes this map as the POST body; with nothing stored, the event
                // goes as "0" and the token as an empty string.
                Map<String, String> params = new HashMap<>();
                params.put("action", "lead_add");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(AddLeadActivity.this)));
                params.put("token", PreferencesNorralix.getToken(AddLeadActivity.this));
                params.put("qr", qr);
                return params;

            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    private void parseJSONaddLead(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        // getInt and getString throw JSONException when a key is missing, which the response
        // listener catches; error 0 means success, and result.id is the id that goes into the lead
        // table.
        int error = jsonObject.getInt("error");
        String name_error = jsonObject.getString("error_name");
        if(error==0){
            Lead lead = new Lead();
            lead.setId(jsonObject.getJSONObject("result").getInt("id"));
            new DAOFactory().createLeadsDAOImplem().insert(lead, EventDatabase.getInstance(this));
            setResult(RESULT_OK);
        }else{
            Toast.makeText(this, name_error, Toast.LENGTH_SHORT).show();
        }

    }
}
