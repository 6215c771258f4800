/*
 * Downloads a message list from the server by POSTing the app version, parses it into OneMessage
 * objects and hands them to one registered listener. Along with the list, the listener gets a flag
 * that is true when some id is higher than the id stored in shared preferences. The response
 * arrives asynchronously through the Volley queue, so the listener must be set before
 * DownloadMessages for the result to reach it. After showing the messages, callers call
 * messagesDisplayed to store the highest id seen. The same list object is cleared and refilled on
 * each download and is returned as is by getMessages.
 */
package com.daldarel.multiwii.ezgui.messageSystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.helpers.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSystem {
    /**
     * When true, titles get a "(min-max)" app-version suffix and level-2 messages do not pop up a
     * dialog.
     */
    public boolean Admin=false;

    /**
     * Only a response whose messages_version equals this value is parsed; any other value is
     * skipped without calling the listener.
     */
    final int MESSAGES_VERSION=1;
    /**
     * Read from the app settings once, when the instance is built.
     */
    final String Message_URL=App.getInstance().settings.MessagesURL;

    private int appVersion=0;
    Context context;
    RequestQueue requestQueue;
    /**
     * Highest id seen by this instance; DownloadMessages does not reset it, so it keeps the
     * maximum across repeated downloads.
     */
    int lastMessageId=0;
    private List<OneMessage> Messages= new ArrayList<>();
    private MessageSystemListener messageSystemListener;
    private Activity activity;

    /**
     * The context serves preferences and the Volley singleton, while the activity owns any
     * critical-message dialog; appver is sent as the appversion parameter.
     */
    public MessageSystem(Context context,Activity activity,int appver) {
        this.context=context;
        this.activity=activity;
        this.appVersion=appver;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }
    /**
     * Written under key lastMessageId in the private preferences file "MessageSystem"; commit
     * writes synchronously.
     */
    private void saveLastMessageID(int id){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "MessageSystem", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("lastMessageId",id);
        editor.commit();
    }
    /**
     * Gives 0 when nothing has been saved, so on first use any id above 0 counts as new.
     */
    private int getLastSavedMessageID(){
        SharedPreferences sharedPref = context.getSharedPreferences(
                "MessageSystem", Context.MODE_PRIVATE);
        return sharedPref.getInt("lastMessageId",0);
    }

    public void DownloadMessages(){
        // Emptied at once, so getMessages returns an empty list until the response is parsed.
        Messages.clear();
        StringRequest request = new StringRequest(
                Request.Method.POST,
                Message_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject JO = new JSONObject(response);
                            // A missing field throws JSONException, which the catch below logs,
                            // and then the listener is not called.
                            int mversion=JO.getInt("messages_version");
                            if(mversion==MESSAGES_VERSION){
                                 JSONArray messages=JO.getJSONArray("messages");
                                 // A missing field in any message stops the loop; messages added
                                 // before it stay in the list, but the listener is not called.
                                 for(int i=0;i<messages.length();i++){
                                     JSONObject message=messages.getJSONObject(i);
                                     OneMessage oneMessage=new OneMessage();
                                     oneMessage.id=message.getInt("id");
                                     oneMessage.level=message.getInt("level");
                                     oneMessage.timeStamp=message.getLong("timestamp");
                                     oneMessage.duration=message.getInt("duration");
                                     oneMessage.min_app_ver=message.getInt("min_app_version");
                                     oneMessage.max_app_ver=message.getInt("max_app_version");
                                     oneMessage.title=message.getString("title");
                                     oneMessage.text=message.getString("message");
                                     if(Admin) oneMessage.title=oneMessage.title+"("+
                                             String.valueOf(oneMessage.min_app_ver)+"-"+String.valueOf(oneMessage.max_app_ver)+")";
                                     Messages.add(oneMessage);
                                     // Level 2 pops a dialog at once for non-admins, before the
                                     // listener runs, unless the screen has gone meanwhile.
                                     if(oneMessage.level==2&&!Admin&&!activity.isFinishing()&&!activity.isDestroyed()) showCriticalMessage(oneMessage.title,oneMessage.text);
                                     // Example: ids 3, 7, 5 in that order leave lastMessageId at
                                     // 7.
                                     if(oneMessage.id>lastMessageId) lastMessageId=oneMessage.id;
                                 }
                                if (messageSystemListener!=null){
                                    // Example: saved id 5 and downloaded maximum 7 give true;
                                    // saved 7 gives false. Only messagesDisplayed advances the
                                    // saved value.
                                    boolean newMessages=lastMessageId>getLastSavedMessageID();
                                    messageSystemListener.MessagesReceived(Messages,newMessages);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("appversion",String.valueOf(appVersion));
                Log.i("aaa", "getParams: ");
                return params;
            }
        };
        // Queued on the shared queue; the listeners above run later, after the request completes.
        VolleySingleton.getInstance(context).addToRequestQueue(request);

    }

    /**
     * Returns the live list rather than a copy, so a later DownloadMessages clears what the caller
     * holds.
     */
    public List<OneMessage> getMessages() {
        return Messages;
    }

    /**
     * Saves the highest id, so later downloads report new messages only for higher ids.
     */
    public void messagesDisplayed(){
        saveLastMessageID(lastMessageId);
    }

    public void setMessageSystemListener(MessageSystemListener listener){
        messageSystemListener=listener;
    }

    public interface MessageSystemListener{
        /**
         * Called after a successful parse, with the same list that getMessages returns.
         */
        public void MessagesReceived(List<OneMessage> messages,boolean newMessages);
    }

    /**
     * The text is rendered as HTML; the button does nothing beyond closing the dialog.
     */
    private void showCriticalMessage(String Title,String Messsage){
        new AlertDialog.Builder(activity)
                .setTitle(Title)
                .setMessage(Html.fromHtml(Messsage))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.drawable.ic_alert_warning)
                .show();
    }
}
