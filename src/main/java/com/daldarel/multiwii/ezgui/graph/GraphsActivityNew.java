/*
 * Live sensor plotting screen: a Handler-driven loop polls the flight controller over MSP and
 * appends the latest raw IMU and altitude readings to up to four line charts. onCreate shows only
 * the charts whose sensors the board reports and sets them up through initGraph; onResume starts
 * the loop and onPause stops it. Each tick first processes replies already received, plots them if
 * the link is up, then requests fresh MSP_ALTITUDE and MSP_RAW_IMU data, so each plotted value
 * comes from a request sent on an earlier tick. addEntry creates one data set per axis on first
 * use and keeps the view scrolled to the newest samples.
 */
package com.daldarel.multiwii.ezgui.graph;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.Random;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_ALTITUDE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RAW_IMU;

public class GraphsActivityNew extends AppCompatActivity {

    App app;
    private LineChart mChart1, mChart2, mChart3, mChart4;
    Handler mHandler = new Handler();
    Random rnd = new Random();
    /**
     * Set by onPause so the update loop stops re-posting itself; cleared again in onResume before
     * the loop is restarted.
     */
    private boolean killme = false;

    private Runnable update = new Runnable() {
        @Override
        public void run() {
            // Consumes replies to the requests sent at the end of the previous tick before
            // anything is plotted.
            app.mspProtocol.ReadAndProcessData();
            if ( app.mspProtocol.communication.Connected) {

                // Acc, Mag and Baro charts get data only when the board reports that sensor, the
                // same flags onCreate used to decide which charts to set up; the gyro chart is
                // always set up and always plotted.
                if (app.mspProtocol.info.Sensors.ACC)
                    addEntry(mChart1, new int[]{app.mspProtocol.imu.ax, app.mspProtocol.imu.ay, app.mspProtocol.imu.az}, new String[]{"ax", "ay", "az"});

                addEntry(mChart2, new int[]{app.mspProtocol.imu.gx, app.mspProtocol.imu.gy, app.mspProtocol.imu.gz}, new String[]{"gx", "gy", "gz"});

                if (app.mspProtocol.info.Sensors.MAG)
                    addEntry(mChart3, new int[]{app.mspProtocol.imu.magx, app.mspProtocol.imu.magy, app.mspProtocol.imu.magz}, new String[]{"magx", "magy", "magz"});


                if (app.mspProtocol.info.Sensors.BARO) {
                    // Altitude in metres is scaled by ten and truncated to int, giving decimetre
                    // steps: 12.34 m plots as 123.
                    addEntry(mChart4, new int[]{(int) (app.mspProtocol.imu.alt_m * 10.0f)}, new String[]{"Alt"});
                }
            }
                // Sent on every tick, connected or not, so the link keeps being polled even when
                // nothing was plotted.
                app.mspProtocol.SendMultipleMSPWithoutPayload(new int[]{MSP_ALTITUDE, MSP_RAW_IMU});


            // The interval is read from the current profile on each tick, so a profile change
            // takes effect on the next one.
            if (!killme)
                mHandler.postDelayed(this, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graphs_layout);
        app = (App) getApplication();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().hide();

        mChart1 = (LineChart) findViewById(R.id.chart1);
        mChart2 = (LineChart) findViewById(R.id.chart2);
        mChart3 = (LineChart) findViewById(R.id.chart3);
        mChart4 = (LineChart) findViewById(R.id.chart4);

        initGraph(mChart2,"Gyro");

        // A chart hidden here is never given LineData; the update loop checks the same sensor flag
        // before plotting to it.
        if(app.mspProtocol.info.Sensors.ACC) {
            mChart1.setVisibility(View.VISIBLE);
            initGraph(mChart1,"Acc");
        }
        else
            mChart1.setVisibility(View.GONE);

        if(app.mspProtocol.info.Sensors.MAG){
            mChart3.setVisibility(View.VISIBLE);
            initGraph(mChart3,"Mag");
        }
        else
            mChart3.setVisibility(View.GONE);

        if(app.mspProtocol.info.Sensors.BARO) {
            mChart4.setVisibility(View.VISIBLE);
            initGraph(mChart4,"Baro");
        }
        else
            mChart4.setVisibility(View.GONE);


    }

    /**
     * Gives the chart an empty LineData so addEntry has something to append to, hides the x axis
     * (its labels are only timestamps) and the right y axis, leaving every series on the left
     * axis.
     */
    private void initGraph(LineChart mChart, String description) {

        mChart.setNoDataTextDescription(getString(R.string.NotEnoughInformation));

        LineData data = new LineData();

        mChart.setData(data);

        mChart.setDescription(description);

        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        XAxis xl = mChart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setSpaceBetweenLabels(5);
        xl.setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);

        // Lets the y axis fit the data range instead of always including zero, so small swings
        // around a large offset stay visible.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
    }


    /**
     * Appends one sample per series at a new x position; series i takes sensorData[i], so
     * sensorData and names must have the same length and keep the same order on every call for a
     * chart.
     */
    private void addEntry(LineChart mChart, int[] sensorData, String[] names) {

        LineData data = mChart.getData();
        if (data != null) {

            // One x label per call, shared by all series of the chart; the timestamp string serves
            // only as a label.
            data.addXValue(String.valueOf(System.currentTimeMillis()));
            for (int i = 0; i < sensorData.length; i++) {


                LineDataSet set;


                set = data.getDataSetByIndex(i);

                // create a new data set on first use
                if (set == null) {
                    int color = Color.BLACK;
                    // Series colour follows its index: 0 red, 1 green, 2 blue, any further index
                    // black.
                    switch (i) {
                        case 0:
                            color = Color.RED;
                            break;
                        case 1:
                            color = Color.GREEN;
                            break;
                        case 2:
                            color = Color.BLUE;
                            break;
                    }
                    set = createSet(color, names[i]);

                    data.addDataSet(set);
                }

                // The x index is the set's own entry count, so series stay aligned with the shared
                // labels as long as every call supplies all of them. The view then shows at most
                // 120 points and scrolls to the newest: with 300 x values it moves to x 179.
                data.addEntry(new Entry(sensorData[i], set.getEntryCount()), i);

                // let the chart know it's data has changed
                mChart.notifyDataSetChanged();

                // limit the number of visible entries
                mChart.setVisibleXRangeMaximum(120);

                // move to the latest entry
                mChart.moveViewToX(data.getXValCount() - 121);
            }
        }
    }

    /**
     * Builds a left-axis line series drawn as a plain 2-pixel line, with circles and value labels
     * turned off; the remaining settings are styling only.
     */
    private LineDataSet createSet(int col, String name) {

        LineDataSet set = new LineDataSet(null, name);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(col);
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(2f);
        set.setDrawCircles(false);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }

    @Override
    protected void onResume() {
        super.onResume();
        killme = false;
        // Short delay before the first tick; later ticks use the profile refresh rate.
        mHandler.postDelayed(update, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending callback and setting killme together stop the loop while the
        // activity is not in the foreground.
        mHandler.removeCallbacks(update);
        killme = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding anything, so the menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Never consumes a selection.
        return false;
    }

}
