/*
 * Polls a flight controller over MSP for motor outputs (and servo outputs on some frame types),
 * draws them as horizontal bars, and can drive the motors from a seek bar. A Runnable posted on a
 * Handler does this work on each tick. It processes received data and redraws the chart. If the
 * checkbox is ticked, it builds eight motor commands from the spinner and seek bar and sends them
 * as MSP_SET_MOTOR. It then requests MSP_MOTOR and reposts itself at the profile refresh rate.
 * onResume starts this loop and onPause stops it, while pausing, stopping or unticking sends a
 * resting command whose value depends on the 3D feature flag.
 */
package com.daldarel.multiwii.ezgui.motors;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.helpers.Functions;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_FEATURE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MOTOR;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MOTOR;

public class MotorsActivity extends AppCompatActivity {
    App app;
    Spinner SPmotor;
    CheckBox CBEnableControl;
    SeekBar SBMotorPower;
    /**
     * Taken from feature 12 of the controller config, and false until that read succeeds. It picks
     * the resting motor value and the chart's middle limit line.
     */
    boolean is3DEnabled;
    protected HorizontalBarChart mChart;
    private Typeface tf;
    /**
     * Set in onPause and cleared in onResume. A run already under way checks it before reposting,
     * so it cannot reschedule itself after the pause.
     */
    private boolean killme=false;
    Handler mHandler = new Handler();
    MyValueFormatter formatter = new MyValueFormatter();

    /**
     * Eight motor command values, reused across ticks. While control is enabled, every entry is
     * rewritten before each send.
     */
    int[] motorsControl = {1000,1000,1000,1000,1000,1000,1000,1000};

    private Runnable update = new Runnable() {
        @Override
        public void run() {
            // Handles replies received since the last tick, including the previous tick's
            // MSP_MOTOR answer, so the chart shows the latest values.
            app.mspProtocol.ReadAndProcessData();
            setChartData();
            // Throws while the feature list is not yet loaded; the earlier value is then kept.
            try{
                // feature 12 is the 3D feature
                is3DEnabled = app.mspProtocol.cleanflightConfig.getFeature(12).State;
            }catch (Exception e){
                //no need to do anything
            }
            if (CBEnableControl.isChecked()) {
                // Spinner positions 0 to 7 select one motor, and any higher position drives all
                // eight.
                int selectedMotor = SPmotor.getSelectedItemPosition();
                // On protocol 1230 the seek bar's 0..1000 range is mapped onto
                // mincommand..maxthrottle. Other protocols add the raw progress to 1000 instead.
                if (app.settings.profiles.getCurrentProfile().Protocol==1230) {
                    if (selectedMotor<8) {
                        for (int i = 0; i < 8; i++) {
                            // Unselected motors get the resting value: mincommand normally, or
                            // neutral3d when 3D is on.
                            if (!is3DEnabled) motorsControl[i] = app.mspProtocol.radio.mincommand;
                            else motorsControl[i] = app.mspProtocol.cleanflightConfig.neutral3d;
                        }
                        // The selected motor is mapped from mincommand upward even in 3D mode.
                        motorsControl[selectedMotor] = Functions.map(SBMotorPower.getProgress(), 0, 1000, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.maxthrottle);
                    }
                    else { // all motors selected.
                        for (int i = 0; i < 8; i++) {
                            motorsControl[i] = Functions.map(SBMotorPower.getProgress(), 0, 1000, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.maxthrottle);
                        }
                    }
                }
                else{
                    if (selectedMotor<8) { // one motor
                        for (int i = 0; i < 8; i++) {
                            motorsControl[i] = 1000;
                        }
                        // A progress of 250 gives 1250 for the selected motor, while all the
                        // others sit at 1000.
                        motorsControl[selectedMotor] = SBMotorPower.getProgress() + 1000;
                    }
                    else{ // all motors
                        for (int i = 0; i < 8; i++) {
                            motorsControl[i] = SBMotorPower.getProgress() + 1000;
                        }
                    }
                }
                // Sent on every tick while the box stays ticked, so the motors keep receiving a
                // current command.
                SendRequestMSP_SET_MOTOR(motorsControl);
            }
            // Asks for fresh motor values, whose reply is processed at the start of the next tick.
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_MOTOR);
            // The delay is read from the current profile on every tick, so a changed refresh rate
            // applies without restarting.
            if (!killme) mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };

    /**
     * Packs the first eight values as two bytes each, low byte first, giving a 16-byte payload.
     * For example, 1500 (0x05DC) becomes 0xDC then 0x05. Bits above 16 are dropped, and the array
     * must hold at least eight entries.
     */
    public void SendRequestMSP_SET_MOTOR(int[] motor8) {
        ArrayList<Character> payloads = new ArrayList<>();
        for (int i = 0; i < 8;i++){
            payloads.add((char) (motor8[i] & 0xFF));
            payloads.add((char) ((motor8[i] >> 8) & 0xFF));
        }
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_MOTOR, new Payload().setPayload(payloads)));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate.
        Functions.SetAnimation(this);
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        setContentView(R.layout.motor_layout);

        getSupportActionBar().setTitle(getString(R.string.Motors));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SPmotor = (Spinner) findViewById(R.id.spinnerSelectMotor);
        CBEnableControl = (CheckBox) findViewById(R.id.checkBoxEnableMotorControl);
        SBMotorPower = (SeekBar) findViewById(R.id.seekBarMotorPower);

        // If the feature list is not available yet, MSP_FEATURE is requested so a later tick can
        // read it. The flag stays false for chart setup.
        try{
            is3DEnabled = app.mspProtocol.cleanflightConfig.getFeature(12).State;
        }catch (Exception e){
            app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_FEATURE);
        }

        // Runs after the 3D read because the limit lines depend on that flag.
        prepareChart();

        // In 3D mode the seek bar starts at the neutral position, mapped back into its 0..1000
        // range.
        if (is3DEnabled) {
            SBMotorPower.setProgress(Functions.map(app.mspProtocol.cleanflightConfig.neutral3d,
                    app.mspProtocol.radio.mincommand, app.mspProtocol.radio.maxthrottle,
                    0, 1000));
            Log.d("aaa", "onCreate: seekbar " + String.valueOf(app.mspProtocol.cleanflightConfig.neutral3d-1000));
        }

    // With the panel hidden, no listener is attached. The runnable and onPause still read the
    // checkbox.
    if (!app.mspProtocol.info.multi_Capability.DynBalCapable) { // if Dyn balance not supported we dont display the widget.
        findViewById(R.id.LinearLayoutMotorControl).setVisibility(View.GONE);
    }else {
        CBEnableControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unticking sends the resting command at once, because the runnable stops sending
                // commands as soon as the box is unchecked.
                if (!isChecked) { // if false
                    if (!is3DEnabled) {
                        int[] tmp = {app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand};
                        SendRequestMSP_SET_MOTOR(tmp);
                    } else {
                        int[] tmp = {app.mspProtocol.cleanflightConfig.neutral3d, app.mspProtocol.cleanflightConfig.neutral3d, app.mspProtocol.cleanflightConfig.neutral3d, app.mspProtocol.cleanflightConfig.neutral3d, app.mspProtocol.cleanflightConfig.neutral3d, app.mspProtocol.cleanflightConfig.neutral3d, app.mspProtocol.cleanflightConfig.neutral3d, app.mspProtocol.cleanflightConfig.neutral3d};
                        SendRequestMSP_SET_MOTOR(tmp);
                    }
                }
            }
        });
    }
    }

    @Override
    protected void onPause() {
        // Unchecking before the loop stops fires the listener, when one is attached, which sends
        // the resting command.
        CBEnableControl.setChecked(false);
        super.onPause();
        // removeCallbacks drops a pending post, and killme covers a run that is already executing.
        mHandler.removeCallbacks(update);
        killme = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The seek bar returns to 0 even in 3D mode, where onCreate had set it to neutral.
        SBMotorPower.setProgress(0);
        CBEnableControl.setChecked(false);
        // Sends the resting command directly, so it goes out even when no checkbox listener was
        // attached.
        if (!is3DEnabled) {
            int[] tmp = {app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand, app.mspProtocol.radio.mincommand};
            SendRequestMSP_SET_MOTOR(tmp);
        }
        else {
            int[] tmp = {app.mspProtocol.cleanflightConfig.neutral3d,app.mspProtocol.cleanflightConfig.neutral3d,app.mspProtocol.cleanflightConfig.neutral3d,app.mspProtocol.cleanflightConfig.neutral3d,app.mspProtocol.cleanflightConfig.neutral3d,app.mspProtocol.cleanflightConfig.neutral3d,app.mspProtocol.cleanflightConfig.neutral3d,app.mspProtocol.cleanflightConfig.neutral3d};
            SendRequestMSP_SET_MOTOR(tmp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        killme = false;
        // Each resume posts exactly one update, which onPause then removes.
        mHandler.postDelayed(update,app.settings.profiles.getCurrentProfile().RefreshRate);
    }

    void prepareChart(){
        // Sets up the chart once; setChartData later only swaps in new data.
        mChart = (HorizontalBarChart) findViewById(R.id.chartMotorsAndServos);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        mChart.getLegend().setEnabled(false);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTypeface(tf);
        xl.setDrawAxisLine(true);
        xl.setDrawGridLines(true);
        xl.setGridLineWidth(0.3f);

        YAxis yl = mChart.getAxisLeft();
        yl.setTypeface(tf);
        yl.setDrawAxisLine(true);
        yl.setDrawGridLines(false);
        yl.setGridLineWidth(.3f);
        // A fixed 900..2100 range keeps the axis from rescaling as values change on each tick.
        yl.setStartAtZero(false);
        yl.setAxisMaxValue(2100);
        yl.setAxisMinValue(900);
        yl.setValueFormatter(formatter);
        // Three reference lines are drawn: low command, middle, and maximum throttle. The middle
        // line is midrc normally, or the 3D neutral value when 3D is on.
        if (!is3DEnabled) {
            yl.addLimitLine(new LimitLine(app.mspProtocol.radio.mincommand));       // MIN
            yl.addLimitLine(new LimitLine(app.mspProtocol.cleanflightConfig.rxConfig_midrc));      // MID
            yl.addLimitLine(new LimitLine(app.mspProtocol.radio.maxthrottle));       // MAX
        }
        else{
            yl.addLimitLine(new LimitLine(app.mspProtocol.radio.mincommand)); //MIN = THROTTLE DOWN 3D MODE
            yl.addLimitLine(new LimitLine(app.mspProtocol.cleanflightConfig.neutral3d));
            yl.addLimitLine(new LimitLine(app.mspProtocol.radio.maxthrottle));
        }

        // The right axis uses the same fixed range and formatter, so both axes show the same
        // scale.
        YAxis yr = mChart.getAxisRight();
        yr.setTypeface(tf);
        yr.setDrawAxisLine(true);
        yr.setDrawGridLines(false);
        yr.setStartAtZero(false);
        yr.setAxisMaxValue(2100);
        yr.setAxisMinValue(900);
        yr.setValueFormatter(formatter);

    }
    /**
     * Rebuilds the bar data from the latest motor and servo arrays on each tick.
     */
    private void setChartData() {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        boolean displayServos = false;

        // Only these multiType values also show servos; any other value leaves servos off the
        // chart.
        switch (app.mspProtocol.info.multiType){
            case 1:
                displayServos = true;
                break;
            case 4:
                displayServos = true;
                break;
            case 5:
                displayServos = true;
                break;
            case 8:
                displayServos = true;
                break;
            case 14:
                displayServos=true;
                break;
            case 20:
                displayServos=true;
                break;
            case 21:
                displayServos=true;
                break;
        }

        if (displayServos){ // display servos too
            // Entries are added from the highest index down. Each bar's x index is its position in
            // xVals, so labels and bars stay paired. Servos reading 0 or less are skipped.
            for (int i=app.mspProtocol.motors_Servos.servo.length-1;i>=0;i--) {
                if (app.mspProtocol.motors_Servos.servo[i] >0) {
                    xVals.add("Servo" + String.valueOf(i + 1));
                    yVals1.add(new BarEntry( (app.mspProtocol.motors_Servos.servo[i]), xVals.size()-1));

                }
            }
        }
        // Every motor slot is added, including those reading zero.
        for (int i=app.mspProtocol.motors_Servos.mot.length-1;i>=0;i--) {
            xVals.add("Motor" + String.valueOf(i + 1));
            yVals1.add(new BarEntry( (app.mspProtocol.motors_Servos.mot[i]), xVals.size()-1));
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "motors and servos");
        set1.setValueFormatter(formatter);

        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        // Data is replaced only when there is something to show, but the chart is redrawn every
        // time.
        if (yVals1.size() > 0) mChart.setData(data);
        mChart.invalidate();

    }


    /**
     * Formats axis and bar values as whole numbers using the "#" pattern. For example, 1499.6 is
     * shown as "1500".
     */
    public class MyValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("#");
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    }
}
