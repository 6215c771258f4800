/*
 * Lists the server messages. onCreate builds a MessageSystem with the app version taken from the
 * launching intent and registers a listener that fills the ListView when the response arrives. It
 * then starts the download. Tapping a row opens the detail screen with that message's title, HTML
 * text and formatted time.
 */
package com.daldarel.multiwii.ezgui.messageSystem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldarel.multiwii.R;

import java.text.DateFormat;
import java.util.List;

public class MessageSystemActivity extends AppCompatActivity {
    ListView LV;
    MessageSystem messageSystem;
    int appVersion=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagesystem_activity_main);
        getSupportActionBar().setTitle(R.string.messages);
        LV = (ListView) findViewById(R.id.listView);
        LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into the MessageSystem list, which matches the
                // rows because the adapter was built on that same list object.
                startActivity(new Intent(MessageSystemActivity.this,MessageSystemMessageViewActivity.class)
                        .putExtra("title",messageSystem.getMessages().get(position).title)
                        .putExtra("data",messageSystem.getMessages().get(position).text)
                        .putExtra("time",DateFormat.getDateTimeInstance().format(messageSystem.getMessages().get(position).timeStamp)));

            }
        });
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // getInt yields 0 when the AppVersion extra is absent, the same as the field's
            // default.
            appVersion=bundle.getInt("AppVersion");
            Log.i("aaab", "onCreate: "+String.valueOf(appVersion));
        }

        // The application context serves preferences and the queue, while this activity is passed
        // as the owner of any dialog window.
        messageSystem=new MessageSystem(getApplicationContext(),this,appVersion);
        messageSystem.setMessageSystemListener(new MessageSystem.MessageSystemListener() {
            @Override
            public void MessagesReceived(List<OneMessage> messages, boolean newMessages) {
                LV.setAdapter(new MessagesArrayAdapter(MessageSystemActivity.this, messages));
                // The highest id is stored only when something new was found, so the next visit
                // reports new messages only if a higher id appears.
                if(newMessages) messageSystem.messagesDisplayed();
            }
        });
        messageSystem.DownloadMessages();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
