/*
 * Shows one message from the intent extras title, time and data. The title and time go into text
 * views, and the data string is shown as an HTML page in a WebView.
 */
package com.daldarel.multiwii.ezgui.messageSystem;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldarel.multiwii.R;

public class MessageSystemMessageViewActivity extends AppCompatActivity {
    WebView webView;
    TextView MessageTitleTV,TimeTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_system_message_view);
        getSupportActionBar().setTitle(getString(R.string.messages));
        webView=(WebView)findViewById(R.id.webViewMessageView);
        MessageTitleTV=(TextView)findViewById(R.id.textViewMessageTitle);
        TimeTV=(TextView)findViewById(R.id.textViewMessageSystemTime);
        // The hardware layer is requested only on KitKat (API 19) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        }
        Bundle bundle=getIntent().getExtras();
        // Without extras, the views keep their layout defaults.
        if(bundle!=null){
            MessageTitleTV.setText(bundle.getString("title"));
            TimeTV.setText(bundle.getString("time"));
            // Loaded as it is, so '#', '%' and non-ASCII text in the HTML stay readable.
            webView.loadDataWithBaseURL(null, bundle.getString("data"), "text/html", "UTF-8", null);
        }

    }
}
