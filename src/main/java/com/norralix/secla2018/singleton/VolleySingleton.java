/*
 * Builds one Volley RequestQueue for the process, created lazily under a class lock and started at
 * once. It has no response cache, and its HurlStack rewrites the address of each request just
 * before sending it.
 */
package com.norralix.secla2018.singleton;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.norralix.secla2018.api.PreferencesNorralix;

/**
 * The app's one RequestQueue, sending to the "server" preference's address when it is set.
 */
public class VolleySingleton {

    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton(final Context context) {
        HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String server = PreferencesNorralix.getServer(context);
                // The preference is read on each request, so a change applies without rebuilding
                // the queue; the regex swaps the scheme and host, port included, for its value and
                // keeps the path.
                return server.equals("") ? originalUrl : originalUrl.replaceFirst("^https?://[^/]+", server);
            }
        });
        // NoCache stores nothing, so every request goes to the network.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
        requestQueue.start();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if(instance==null){
            // The application context keeps the singleton from holding on to the calling activity.
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
