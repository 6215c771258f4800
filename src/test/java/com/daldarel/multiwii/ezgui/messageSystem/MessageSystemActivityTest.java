/*
 * Checks the message screen against a local HTTP server, ServerStandIn, whose address replaces
 * MessagesURL. The list shows only the messages for this app version, a critical one is coloured
 * red and also shown as a dialog, and the last message id is stored in shared preferences. A
 * tapped row opens the message view. A second test loads html with special characters into that
 * view, and a third checks that screens gone before the download finishes show no dialog.
 */
package com.daldarel.multiwii.ezgui.messageSystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.standin.Messages;
import com.daldarel.multiwii.standin.ServerStandIn;
import com.daldarel.multiwii.testing.FcLink;
import com.daldarel.multiwii.testing.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageSystemActivityTest {
    private ServerStandIn server;

    @After
    public void stop() {
        // Stops the server after each test. Tests that start no server leave it null.
        if (server != null) server.stop();
    }

    @Test
    public void listsTheMessagesOfThisVersionPopsTheCriticalOneAndOpensOne() throws Exception {
        server = new ServerStandIn();
        // Set before the screen opens, so its download goes to the local server.
        App.getInstance().settings.MessagesURL = server.url(Messages.PATH);
        MessageSystemActivity screen = new Launcher().open(R.string.messages, MessageSystemActivity.class).get();
        ListView list = screen.findViewById(R.id.listView);
        FcLink.runUntil(() -> list.getAdapter() != null, 10000);

        // The first request line must carry appversion=1.
        assertTrue(server.requests.get(0), server.requests.get(0).contains(" appversion=1"));
        assertEquals(3, list.getAdapter().getCount()); // id 6 is for version 2 on
        // Row 2 is the critical message, and its level indicator background must be the ezgui_red
        // colour.
        View critical = list.getAdapter().getView(2, null, list);
        assertEquals("Update the app", ((TextView) critical.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(screen.getResources().getColor(R.color.ezgui_red),
                ((ColorDrawable) critical.findViewById(R.id.imageViewMessageSystemLevelIndicator).getBackground()).getColor());
        // The same critical message is also shown as an alert dialog, identified by its title.
        assertEquals("Update the app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The stored lastMessageId must be 5; the default of 0 would mean nothing was stored.
        assertEquals(5, screen.getSharedPreferences("MessageSystem", Context.MODE_PRIVATE).getInt("lastMessageId", 0));

        // Row 1 leads to an intent for the message view, which the test takes from the shadow and
        // builds itself.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        MessageSystemMessageViewActivity view = Robolectric.buildActivity(MessageSystemMessageViewActivity.class, open).setup().get();
        assertEquals("Firmware", ((TextView) view.findViewById(R.id.textViewMessageTitle)).getText().toString());
        // The page is loaded with a base URL, and its data must still contain the bold firmware
        // markup.
        assertTrue(shadowOf((android.webkit.WebView) view.findViewById(R.id.webViewMessageView)).getLastLoadDataWithBaseURL().data.contains("<b>firmware</b>"));
    }

    @Test
    public void showsAMessageWithHashPercentAndUmlautAsItIs() {
        // Percent, hash and umlaut are picked because they get escaped or cut when html travels
        // inside a URL. The loaded data must match the input unchanged.
        String html = "<p>Save 10% on the #1 prop in Zürich.</p>";
        Intent open = new Intent().putExtra("title", "Sale").putExtra("time", "now").putExtra("data", html);
        MessageSystemMessageViewActivity view = Robolectric.buildActivity(MessageSystemMessageViewActivity.class, open).setup().get();
        assertEquals(html, shadowOf((android.webkit.WebView) view.findViewById(R.id.webViewMessageView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aCriticalMessageArrivingAfterTheScreenWentAwayPopsNoDialog() throws Exception {
        server = new ServerStandIn();
        App.getInstance().settings.MessagesURL = server.url(Messages.PATH);
        // The screen is started with AppVersion 1 in its extras.
        Intent open = new Intent(App.getInstance(), MessageSystemActivity.class).putExtra("AppVersion", 1);
        ActivityController<MessageSystemActivity> left = Robolectric.buildActivity(MessageSystemActivity.class, open).create().start().resume();
        // This screen finishes before its download can complete.
        left.get().finish(); // the user backs out before the messages arrive
        ActivityController<MessageSystemActivity> rotated = Robolectric.buildActivity(MessageSystemActivity.class, open).create().start().resume();
        // This instance is destroyed after resuming, as happens on rotation.
        rotated.pause().stop().destroy(); // the screen is rotated: this instance goes, a new one downloads again
        ListView leftList = left.get().findViewById(R.id.listView), rotatedList = rotated.get().findViewById(R.id.listView);
        // Both lists get adapters, so both downloads completed, yet no dialog may have been shown.
        FcLink.runUntil(() -> leftList.getAdapter() != null && rotatedList.getAdapter() != null, 10000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
