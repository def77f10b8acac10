/*
 * Shows the user's badge. The attendee is read from the local database by an id kept in
 * preferences, and the photo, name and company are filled in from that record. The fragment then
 * asks the server for a public QR string, saves it in preferences and renders it to a bitmap off
 * the main thread. When the request fails, the saved string is rendered instead, and a no-internet
 * toast appears only if nothing was ever saved. Views are found through the activity in
 * onActivityCreated, after onCreateView has inflated the layout.
 */
package com.norralix.secla2018.Leads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.secla2018.R;
import com.norralix.secla2018.api.PreferencesNorralix;
import com.norralix.secla2018.dao.AttendeeDAOImplem;
import com.norralix.secla2018.dao.DAOFactory;
import com.norralix.secla2018.model.Attendee;
import com.norralix.secla2018.singleton.VolleySingleton;
import com.norralix.secla2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMyBadgeFragment extends Fragment {

    private ImageView qr, photo;
    private TextView name, company;
    private FrameLayout frameLayout;
    private LinearLayout linearLayout;
    private EventDatabase eventDatabase;
    private Attendee attendee;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private int brightness=0;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // This is needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and nothing is inflated, so the items added by the activity or other
        // fragments are hidden here.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This only inflates; the views are looked up in onActivityCreated through the activity
        // once the layout is in place.
        return inflater.inflate(R.layout.fragment_map_my_badge, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        photo = getActivity().findViewById(R.id.my_badge_photo);
        qr = getActivity().findViewById(R.id.my_badge_qr);
        name = getActivity().findViewById(R.id.my_badge_name);
        company = getActivity().findViewById(R.id.my_badge_company);
        frameLayout = getActivity().findViewById(R.id.frame_layout_my_badge);
        // The background uses the same preference color that the leads screen uses for its button
        // tint.
        frameLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        linearLayout = getActivity().findViewById(R.id.linear_layout_my_badge);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // The attendee id is kept as text in preferences, so a non-numeric value makes parseInt
        // throw here.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())));
        // An id of 0 means there is no local record; the badge stays blank and no QR is requested.
        if(attendee.getId()!=0){

            // An empty image URL skips Picasso and leaves the photo view as it was inflated.
            if(!attendee.getImg().equals("")) {
                Picasso.with(getActivity()).load(attendee.getImg()).into(photo);
            }
            name.setText(attendee.getName()+" "+attendee.getLastName());
            company.setText(attendee.getCompany());
            getQrPublic();

        }

    }



    private void getQrPublic(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The answer may arrive after the fragment is detached, so parsing, which
                        // saves preferences and may toast, needs an attached activity.
                        if(isAdded() && getActivity()!=null) {

                            try {
                                parseJSONgetQrPublic(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(isAdded()&& getActivity()!=null) {
                            // As a fallback, the last QR string saved by parseJSONgetQrPublic is
                            // rendered. The toast appears only if no string was ever saved.
                            if(PreferencesNorralix.getQR(getActivity()).equals("")){

                                Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();

                            }else{

                                new generateQR().execute(PreferencesNorralix.getQR(getActivity()));

                            }
                        }

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_get_qr_public");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;

            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void parseJSONgetQrPublic(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String name_error = jsonObject.getString("error_name");
        // All three keys are read before error is checked, so a refusal without result throws and
        // its error_name is not shown. result is taken as text and parsed again, so it must hold
        // an object with a qr field.
        String result = jsonObject.getString("result");
        if(error==0){
            JSONObject result_object = new JSONObject(result);
            String qr = result_object.getString("qr");
            // The string is saved before rendering so that the error path of getQrPublic can
            // redraw the badge without the network.
            PreferencesNorralix.setQR(getActivity(), qr);
            new generateQR().execute(qr);

        }else{
            Toast.makeText(getActivity(), name_error, Toast.LENGTH_SHORT).show();
        }


    }



    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Turns the QR text into a bitmap off the main thread; each set module of the matrix becomes a
     * black pixel and every other pixel is white.
     */
    private class generateQR extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = null;
            try {
                // A 512 by 512 matrix is requested, so the loop below makes 262,144 setPixel
                // calls.
                matrix = writer.encode(strings[0], BarcodeFormat.QR_CODE, 512, 512);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            int width = matrix != null ? matrix.getWidth() : 0;
            int height = matrix != null ? matrix.getHeight() : 0;
            // RGB_565 has no alpha channel, and the black and white pixels written below do not
            // need one.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This runs on the main thread, the only place the image view is touched.
            qr.setImageBitmap(bitmap);
        }
    }

}
