/*
 * Checks AirMapHelper against a local HTTP server that is started before each test and stopped
 * after it. Each download points the app's AirMapURL at a path on that server and calls
 * DownloadData. It then returns the first thing the listener recorded, whether a parsed answer of
 * either format or a VolleyError.
 */
package com.daldarel.multiwii.helpers.AirMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.standin.ServerStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirMapHelperTest {
    ServerStandIn server;
    /**
     * The listener appends every callback here in arrival order; download removes only the first
     * entry, so an extra callback would be read by the next call.
     */
    final List<Object> answers = new ArrayList<>();
    final AirMapHelper helper = new AirMapHelper(App.getInstance(), new AirMapHelper.AirMapHelperListener() {
        public void DataReceived(AirMapResponse r) { answers.add(r); }
        public void DataReceived(AirMapResponse2 r) { answers.add(r); }
        public void OnError(VolleyError e) { answers.add(e); }
    });

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn();
        App.getInstance().settings.AirMapURL = server.url(ServerStandIn.AIRSPACE_PATH);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    Object download(double lat, double lon) {
        helper.DownloadData(lat, lon, 1000);
        // runUntil pumps the main looper, where Volley delivers its callbacks by default; without
        // that the list would never fill.
        FcLink.runUntil(() -> !answers.isEmpty(), 5000);
        return answers.remove(0);
    }

    @Test
    public void asksTheStatusServiceAndHandsOnTheParsedAnswer() {
        AirMapResponse r = (AirMapResponse) download(48.8566, 2.34);
        assertEquals("success", r.getStatus());
        assertEquals("Red", r.data.get("advisory_color").getAsString());
        assertEquals("P 23 Paris", r.data.getAsJsonArray("advisories").get(0).getAsJsonObject().get("name").getAsString());
        // The arguments go out as latitude, longitude and buffer query parameters, in that order;
        // on failure the message shows the request actually seen.
        assertTrue(server.requests.get(0), server.requests.get(0).endsWith("?latitude=48.8566&longitude=2.34&buffer=1000"));
    }

    @Test
    public void aListAnswerGoesToTheSecondFormatAndAFailureToOnError() {
        server.addHandler("/list", (exchange, params) -> "{\"status\":\"success\",\"data\":[{\"id\":1}]}");
        App.getInstance().settings.AirMapURL = server.url("/list");
        assertEquals(1, ((AirMapResponse2) download(1, 2)).data.size());

        App.getInstance().settings.AirMapURL = server.url("/none");
        // The path has no handler, so the server answers 404, and this status reaches OnError
        // inside the VolleyError.
        assertEquals(404, ((VolleyError) download(1, 2)).networkResponse.statusCode);

        server.addHandler("/nostatus", (exchange, params) -> "{}"); // fits neither format
        App.getInstance().settings.AirMapURL = server.url("/nostatus");
        // An answer that fits neither format is still reported, through OnError, rather than
        // dropped.
        assertTrue(download(1, 2) instanceof VolleyError);
    }
}
