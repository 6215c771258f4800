/*
 * Edits the settings that map a gamepad or phone motion onto a model's four auxiliary control
 * axes, and shows live joystick input to help fill in the mapping. onResume copies app.settings
 * into the widgets, and onPause copies the widgets back and saves, so the settings object is the
 * only state shared with the rest of the app. Joystick motion events go from onGenericMotionEvent
 * to processJoystickInput, which writes an off-center axis number and value into LogTV. Any
 * gamepad or joystick device found at resume reveals the GamePadLayout section.
 */
package com.daldarel.multiwii.ezgui.advanced;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.ezgui.advanced.gameInput.InputManagerCompat;
import com.daldarel.multiwii.helpers.Functions;

public class ModelControlSettingsActivity extends AppCompatActivity implements InputManagerCompat.InputDeviceListener{
    /**
     * Compat wrapper that lists input devices; it is resumed and paused together with the activity
     * in onResume and onPause.
     */
    private InputManagerCompat mInputManager;
    App app;
    /**
     * Spinners are saved as their selected position index in app.settings, so reordering a
     * spinner's entries changes what a saved index means.
     */
    Spinner XS,YS,ZS,HS,MotionSensorModeS;
    CheckBox ReversXCB,ReversYCB,ReversZCB,ReversHCB;
    CheckBox SpringBackXCB,SpringBackYCB,SpringBackZCB,SpringBackHCB;
    EditText RefreshRateET,AxisMappingET,AxisReversET;
    TextView LogTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App)getApplication();
        setContentView(R.layout.model_control_settings_layout);
        XS = (Spinner)findViewById(R.id.spinnerX);
        YS = (Spinner)findViewById(R.id.spinnerY);
        ZS = (Spinner)findViewById(R.id.spinnerZ);
        HS = (Spinner)findViewById(R.id.spinnerH);
        MotionSensorModeS = (Spinner)findViewById(R.id.spinnerMotionSensorMode);
        ReversXCB = (CheckBox)findViewById(R.id.checkBoxReversX);
        ReversYCB = (CheckBox)findViewById(R.id.checkBoxReversY);
        ReversZCB = (CheckBox)findViewById(R.id.checkBoxReversZ);
        ReversHCB = (CheckBox)findViewById(R.id.CheckBoxReversH);
        SpringBackXCB = (CheckBox)findViewById(R.id.checkBoxSpringBackX);
        SpringBackYCB = (CheckBox)findViewById(R.id.checkBoxSpringBackY);
        SpringBackZCB = (CheckBox)findViewById(R.id.checkBoxSpringBackZ);
        SpringBackHCB = (CheckBox)findViewById(R.id.CheckBoxSpringBackH);
        RefreshRateET = (EditText)findViewById(R.id.editTextRefreshRateCopterControl);
        LogTV = (TextView)findViewById(R.id.log);
        AxisMappingET = (EditText)findViewById(R.id.editTextAxisMapping);
        AxisReversET = (EditText)findViewById(R.id.editTextAxisRevers);
        // The listener is registered with a null handler, and its three callbacks below are empty,
        // so devices are detected only by findControllers at each resume.
        mInputManager = InputManagerCompat.Factory.getInputManager(getApplicationContext());
        mInputManager.registerInputDeviceListener(this, null);
    }
    /**
     * Writes every widget back into app.settings and saves, then pauses the input manager.
     * RefreshRateET is parsed as a decimal int; other text keeps the old refresh rate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        app.settings.CopterControlAuxAxisX = XS.getSelectedItemPosition();
        app.settings.CopterControlAuxAxisY = YS.getSelectedItemPosition();
        app.settings.CopterControlAuxAxisZ = ZS.getSelectedItemPosition();
        app.settings.CopterControlAuxAxisH = HS.getSelectedItemPosition();
        app.settings.CopterControlAUXAxisXReverse = ReversXCB.isChecked();
        app.settings.CopterControlAUXAxisY2Reverse = ReversYCB.isChecked();
        app.settings.CopterControlAUXAxisZReverse = ReversZCB.isChecked();
        app.settings.CopterControlAUXAxisHReverse = ReversHCB.isChecked();
        app.settings.CopterControlAUXAxisXSpringBack = SpringBackXCB.isChecked();
        app.settings.CopterControlAUXAxisYSpringBack = SpringBackYCB.isChecked();
        app.settings.CopterControlAUXAxisZSpringBack = SpringBackZCB.isChecked();
        app.settings.CopterControlAUXAxisHSpringBack = SpringBackHCB.isChecked();
        app.settings.CopterControlAuxUseMotionSensorMode = MotionSensorModeS.getSelectedItemPosition();
        try {
            app.settings.CopterControlAuxRefreshRate = Integer.parseInt(RefreshRateET.getText().toString());
        } catch (NumberFormatException e) {
            // not a number: the old refresh rate is kept
        }
        app.settings.GamePadAxisMapping = AxisMappingET.getText().toString();
        app.settings.GamePadAxisRevers = AxisReversET.getText().toString();
        // Saving comes after every field is written so the stored copy holds this screen's edits;
        // the input manager is paused last.
        app.settings.SaveSettings(true);
        mInputManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores each widget from app.settings, the reverse of onPause, so a field added to one
        // method has to be added to the other as well.
        XS.setSelection(app.settings.CopterControlAuxAxisX);
        YS.setSelection(app.settings.CopterControlAuxAxisY);
        ZS.setSelection(app.settings.CopterControlAuxAxisZ);
        HS.setSelection(app.settings.CopterControlAuxAxisH);
        ReversXCB.setChecked(app.settings.CopterControlAUXAxisXReverse);
        ReversYCB.setChecked(app.settings.CopterControlAUXAxisY2Reverse);
        ReversZCB.setChecked(app.settings.CopterControlAUXAxisZReverse);
        ReversHCB.setChecked(app.settings.CopterControlAUXAxisHReverse);
        SpringBackXCB.setChecked(app.settings.CopterControlAUXAxisXSpringBack);
        SpringBackYCB.setChecked(app.settings.CopterControlAUXAxisYSpringBack);
        SpringBackZCB.setChecked(app.settings.CopterControlAUXAxisZSpringBack);
        SpringBackHCB.setChecked(app.settings.CopterControlAUXAxisHSpringBack);
        MotionSensorModeS.setSelection(app.settings.CopterControlAuxUseMotionSensorMode);
        RefreshRateET.setText(String.valueOf(app.settings.CopterControlAuxRefreshRate));
        // Empty mapping or reverse strings get semicolon-separated defaults written into
        // app.settings itself, so they are saved by the next onPause even if the user changes
        // nothing.
        if(app.settings.GamePadAxisMapping.isEmpty()){
            app.settings.GamePadAxisMapping = "0;1;14;11";
        }
        if(app.settings.GamePadAxisRevers.isEmpty()){
            app.settings.GamePadAxisRevers = "0;1;1;0";
        }
        AxisMappingET.setText(app.settings.GamePadAxisMapping);
        AxisReversET.setText(app.settings.GamePadAxisRevers);
        // Devices are scanned after the input manager resumes; every resume rescans, so the log
        // lines repeat for each controller already attached.
        mInputManager.onResume();
        findControllers();
    }
    @SuppressLint("NewApi")
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean handled = false;
        // Only joystick-source moves are consumed: batched samples are replayed oldest first by
        // history index, then index -1 takes the current sample. Any other event goes to the
        // superclass.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) ==
                InputDevice.SOURCE_JOYSTICK
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                processJoystickInput(event, i);
            }
            processJoystickInput(event, -1);
            handled = true;
        }
        if (!handled) {
            handled = super.onGenericMotionEvent(event);
        }
        return handled;
    }

    /**
     * Returns the axis value for the current sample (historyPos below 0) or a batched one, or 0
     * when the device reports no range for the axis or the value lies within the flat dead zone.
     * With flat 0.1, a reading of 0.05 gives 0 and -0.3 gives -0.3.
     */
    @SuppressLint("NewApi")
    private static float getCenteredAxis(MotionEvent event,
                                         InputDevice device, int axis, int historyPos) {
        final InputDevice.MotionRange range =
                device.getMotionRange(axis, event.getSource());
        if (range != null) {
            final float flat = range.getFlat();
            final float value =
                    historyPos < 0 ? event.getAxisValue(axis):
                            event.getHistoricalAxisValue(axis, historyPos);
            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }
    @Override public void onInputDeviceAdded(int deviceId) {
    }
    @Override public void onInputDeviceChanged(int deviceId) {
    }
    @Override public void onInputDeviceRemoved(int deviceId) {
    }
    /**
     * Checks each input device's source bits and calls controllersFound for any with the gamepad
     * or joystick flag set; several matches repeat the log but only make the same layout visible
     * again.
     */
    void findControllers() {
        int[] deviceIds = mInputManager.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = mInputManager.getInputDevice(deviceId);
            int sources = dev.getSources();
            if (
                    ((sources & InputDevice.SOURCE_GAMEPAD)
                            == InputDevice.SOURCE_GAMEPAD)
                            || ((sources & InputDevice.SOURCE_JOYSTICK)
                            == InputDevice.SOURCE_JOYSTICK)) {

                controllersFound(deviceId);
            }
        }
    }
    void controllersFound(int deviceId){
        log("Gamepad FOUND");
        log(getControllerName(deviceId));
        findViewById(R.id.GamePadLayout).setVisibility(View.VISIBLE);
    }
    /**
     * Returns the stable descriptor on Jelly Bean and later and the display name before that, or
     * null when no device has this id.
     */
    @SuppressLint("NewApi")
    String getControllerName(int deviceId) {
        InputDevice dev = InputDevice.getDevice(deviceId);
        String t = null;
        if (dev != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                t = dev.getDescriptor();
            } else {
                t = dev.getName();
            }
        }
        return t;
    }
    /**
     * Scans axis ids 0 to 49 and overwrites LogTV for each off-center one, so only the
     * highest-numbered moving axis stays shown. If axes 1 and 14 are both deflected, the text ends
     * with axis 14's value. Across a batch, the current sample is processed last and wins.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void processJoystickInput(MotionEvent event,
                                      int historyPos) {
        InputDevice mInputDevice = event.getDevice();

        // Show the number and value of every axis that is off center
        for(int ii=0;ii<50;ii++){
            if(getCenteredAxis(event, mInputDevice, ii, historyPos)!=0){
                LogTV.setText("Axis Number:"+String.valueOf(ii)+"="+ String.valueOf(getCenteredAxis(event, mInputDevice, ii, historyPos)));
            }
        }
    }
    void log(String t){
        Log.d("EZ-GUI",t);
    }
    /**
     * Click handler with the View signature that a layout onClick attribute needs; it opens the
     * gamepad mapping section of the online manual.
     */
    public void gamepadmappingHelpOnClick(View v){
        Functions.OpenWEBPage(this, "http://docs.example/manual/controlling-a-model-from-the-ez-gui/#gamepadmapping");
    }

}
