/*
 * Queries an airspace status service for one point and passes the parsed reply to a listener.
 * DownloadData builds a query from latitude, longitude and a buffer radius and prefixes it with a
 * base URL from the application's settings. It then queues a GET request with a key header on a
 * shared Volley queue. The reply is parsed first as AirMapResponse and, if that throws, as
 * AirMapResponse2. Results reach the listener asynchronously, after DownloadData has returned.
 */
package com.daldarel.multiwii.helpers.AirMap;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.helpers.VolleySingleton;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AirMapHelper {
    //properties
    private AirMapHelperListener airMapHelperListener;
    private Context context;

    private final String API_KEY = "YOUR_AIRMAP_API_KEY";
    private final String API_URL = "https://api.airmap.com/status/v2/point";

    /**
     * Each DataReceived overload receives one parsed reply format; OnError receives both network
     * errors and wrapped parse failures.
     */
    public interface AirMapHelperListener {
        void DataReceived(AirMapResponse airmapResponse);
        void DataReceived(AirMapResponse2 airmapResponse2);
        void OnError(VolleyError volleyError);
    }

    /**
     * The context's getApplicationContext() must be the App class, because DownloadData casts it.
     * A null listener makes every result be dropped.
     */
    public AirMapHelper(Context context,AirMapHelperListener airMapHelperListener){
        this.context = context;
        this.airMapHelperListener = airMapHelperListener;
    }

    public void DownloadData(double latitude, double longitude, int radius){
        // For example, latitude 45.5, longitude 9.2 and radius 500 give
        // "?latitude=45.5&longitude=9.2&buffer=500".
        String URL = "?latitude="+String.valueOf(latitude).replace(",",".")+"&longitude="+String.valueOf(longitude).replace(",",".")+"&buffer="+String.valueOf(radius);
        // The query is appended directly, so the base URL from settings must not already carry a
        // query string.
        URL = ((App) context.getApplicationContext()).settings.AirMapURL+URL;

        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            Log.d("aaa","onResponse: \n"+response);
                Gson gson = new Gson();

                try {
                    AirMapResponse airmapResponse = gson.fromJson(response,AirMapResponse.class);
                    // A status other than "success" reports nothing, neither data nor error. A
                    // null status throws here and so falls through to the second format.
                    if(airMapHelperListener != null && airmapResponse.getStatus().equals("success")){
                        airMapHelperListener.DataReceived(airmapResponse);
                    }
                } catch (Exception e) {
                    // Fall back to the second response format
                    try {
                        AirMapResponse2 airmapResponse = gson.fromJson(response,AirMapResponse2.class);
                        // In this second attempt a null status throws into the catch below, which
                        // turns it into an OnError call.
                        if(airMapHelperListener != null && airmapResponse.getStatus().equals("success")){
                            airMapHelperListener.DataReceived(airmapResponse);
                        }
                    } catch (Exception e2) {
                        if(airMapHelperListener != null){
                            // The parse exception is wrapped so that listeners handle a single
                            // error type for every failure.
                            airMapHelperListener.OnError(new VolleyError(e2));
                        }
                    }
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(airMapHelperListener != null){
                    airMapHelperListener.OnError(error);
                }
            }
        }){
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> mHeaders = new HashMap<String, String>();
                mHeaders.put("X-API-Key", API_KEY);
                return mHeaders;
            }
        };


        // Queuing returns at once; the listeners above run when the request completes.
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
