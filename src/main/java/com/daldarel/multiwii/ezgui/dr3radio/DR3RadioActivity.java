/*
 * Shows live link-quality readings from a telemetry radio reported over MSP, as a status text
 * block, two progress bars and a scrolling four-line graph. onCreate builds the views and the four
 * series. onResume starts a self-rescheduling Runnable on the main-thread Handler that processes
 * pending protocol data and sends the standard requests at the current profile's refresh rate. It
 * also registers a listener that, on each MSP_RADIO reply, refreshes the text and bars and appends
 * one point to every series. onPause cancels the loop and unregisters the listener, so the two
 * lifecycle methods must stay paired.
 */
package com.daldarel.multiwii.ezgui.dr3radio;

import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Functions;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RADIO;

public class DR3RadioActivity extends AppCompatActivity {
    App app;
    Handler mHandler = new Handler();
    /**
     * Set in onPause so the update Runnable stops reposting itself, and cleared in onResume before
     * the loop restarts.
     */
    private boolean killme = false;
    TextView TVStatus;
    ProgressBar LocalRssiPB;
    ProgressBar RemoteRssiPB;

    /**
     * X coordinate for graph points; it rises by one per MSP_RADIO reply, so the x axis counts
     * samples rather than time.
     */
    private long time = 0;
    private GraphView graphView;
    GraphViewSeries seriesLocalRSSI;
    GraphViewSeries seriesLocalNoise;
    GraphViewSeries seriesRemoteRSSI;
    GraphViewSeries seriesRemoteNoise;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Functions.SetAnimation(this);
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        setContentView(R.layout.dr3radio_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getSupportActionBar().setTitle(getString(R.string.dr3Radio));

        TVStatus=(TextView) findViewById(R.id.textView3drradioStatus);
        LocalRssiPB=(ProgressBar) findViewById(R.id.progressBarLocalRSSI);
        RemoteRssiPB=(ProgressBar) findViewById(R.id.progressBarRemoteRSSI);

        // init graph
        graphView = new LineGraphView(this.getApplicationContext(), "");
        graphView.setScrollable(true);
        // Since x counts samples, the viewport shows 100 samples at a time.
        graphView.setViewPort(1, 100);
        graphView.setScalable(true);
        // Fixes the Y axis at 0 to 180 instead of letting it autoscale to the data.
        graphView.setManualYAxisBounds(180, 0);

        graphView.setShowLegend(true);
        graphView.setLegendAlign(GraphView.LegendAlign.TOP);
        graphView.setLegendWidth(300);


        LinearLayout layout = (LinearLayout) findViewById(R.id.graphviewNav);
        layout.addView(graphView);

        // Each series starts with one point at the origin; real samples begin at x=1 because time
        // is incremented before the first append.
        seriesLocalRSSI = new GraphViewSeries("Local RSSI", null,
                new GraphViewData[]{new GraphView.GraphViewData(0, 0)});
        seriesLocalRSSI.getStyle().color = Color.RED;
        seriesLocalNoise = new GraphViewSeries("Local Noise", null,
                new GraphViewData[]{new GraphView.GraphViewData(0, 0)});
        seriesLocalNoise.getStyle().color = Color.CYAN;

        seriesRemoteRSSI = new GraphViewSeries("Remote RSSI", null,
                new GraphViewData[]{new GraphView.GraphViewData(0, 0)});
        seriesRemoteRSSI.getStyle().color = Color.YELLOW;
        seriesRemoteNoise = new GraphViewSeries("Remote Noise", null,
                new GraphViewData[]{new GraphView.GraphViewData(0, 0)});
        seriesRemoteNoise.getStyle().color = Color.BLUE;


        graphView.getGraphViewStyle().setGridColor(Color.BLACK);
        // The x values are only sample counters, so their labels are hidden.
        graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.TRANSPARENT);
        graphView.getGraphViewStyle().setVerticalLabelsColor(Color.BLACK);


        graphView.addSeries(seriesLocalRSSI);
        graphView.addSeries(seriesLocalNoise);
        graphView.addSeries(seriesRemoteRSSI);
        graphView.addSeries(seriesRemoteNoise);
    }




    /**
     * Each tick processes incoming data before sending new requests, then reposts itself with the
     * delay read fresh from the current profile, so a changed refresh rate applies on the next
     * cycle.
     */
    private Runnable update = new Runnable() {
        @Override
        public void run() {
            app.mspProtocol.ReadAndProcessData();
            app.mspProtocol.SendStandardRequests();
            if (!killme) mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        killme = false;
        // The first tick runs after one refresh interval, not immediately.
        mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);

        // Only MSPExecuted does work here, and only for MSP_RADIO; the frame, CRC error and LTM
        // callbacks do nothing.
        app.mspProtocol.setOnMSPExecutedListener(this, new ProtocolMainClass.MSPListener() {
            @Override
            public void MSPExecuted(int MSP) {
                if (MSP == MSP_RADIO) {
                    // Cleared first so the seven appended label/value lines replace the previous
                    // reply's text instead of accumulating.
                    TVStatus.setText("");
                    TVStatus.append(Functions.displayValue("3DR RxErrors", app.mspProtocol.radio.msp3DRRadioClass.RxErrors));
                    TVStatus.append(Functions.displayValue("3DR FixedErrors", app.mspProtocol.radio.msp3DRRadioClass.FixedErrors));
                    TVStatus.append(Functions.displayValue("3DR LocalRssi", app.mspProtocol.radio.msp3DRRadioClass.LocalRssi));
                    TVStatus.append(Functions.displayValue("3DR RemRssi", app.mspProtocol.radio.msp3DRRadioClass.RemRssi));
                    TVStatus.append(Functions.displayValue("3DR TxBuf", app.mspProtocol.radio.msp3DRRadioClass.TxBuf));
                    TVStatus.append(Functions.displayValue("3DR Noise", app.mspProtocol.radio.msp3DRRadioClass.LocalNoise));
                    TVStatus.append(Functions.displayValue("3DR RemNoise", app.mspProtocol.radio.msp3DRRadioClass.RemNoise));

                    // ProgressBar clamps each value to its range of 0 to its max.
                    LocalRssiPB.setProgress(app.mspProtocol.radio.msp3DRRadioClass.LocalRssi);
                    RemoteRssiPB.setProgress(app.mspProtocol.radio.msp3DRRadioClass.RemRssi);

                    // appendData scrolls to the end and keeps at most 500 points per series,
                    // dropping the oldest. For example, after 600 replies each series holds x from
                    // 101 to 600, and the viewport shows the last 100 of them.
                    time++;
                    seriesLocalRSSI.appendData(new GraphViewData(time, app.mspProtocol.radio.msp3DRRadioClass.LocalRssi), true, 500);
                    seriesLocalNoise.appendData(new GraphViewData(time, app.mspProtocol.radio.msp3DRRadioClass.LocalNoise), true, 500);
                    seriesRemoteRSSI.appendData(new GraphViewData(time, app.mspProtocol.radio.msp3DRRadioClass.RemRssi), true, 500);
                    seriesRemoteNoise.appendData(new GraphViewData(time, app.mspProtocol.radio.msp3DRRadioClass.RemNoise), true, 500);
                }
            }

            @Override
            public void MSPFrameReceived(MSPDecode.MSPFrame frame) {

            }

            @Override
            public void MSPCRCError(int MSP) {

            }

            @Override
            public void LTM(int LTM) {

            }
        });
    }

	
	 private double getRandom(double low, double high) {
        return Math.random() * (high - low) + low;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removing the queued callback stops the next tick, and killme keeps any tick from
        // reposting afterwards.
        mHandler.removeCallbacks(update);
        killme = true;
        // Unregistering stops reply handling from updating this activity's views while it is
        // paused.
        app.mspProtocol.UnregisterOnMSPExecutedListener();
    }

}
