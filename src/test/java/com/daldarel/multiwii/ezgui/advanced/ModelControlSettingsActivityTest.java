/*
 * Checks the model-control settings screen against App.settings. Values put into the settings
 * before opening show in its widgets. A gamepad registered with the shadow input manager makes the
 * gamepad section visible, and the axes it moves appear in the log. Pausing the screen writes the
 * edited fields back, so a freshly built Settings reads them. The second test shows that an
 * emptied refresh-rate field leaves the stored rate as it was while the other edits still save.
 */
package com.daldarel.multiwii.ezgui.advanced;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.app.settings.Settings;
import com.daldarel.multiwii.testing.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;

@RunWith(RobolectricTestRunner.class)
public class ModelControlSettingsActivityTest {

    @Test
    public void loadsAndSavesTheSettingsAndShowsTheAxesAGamepadMoves() {
        App app = App.getInstance();
        // The device needs both the gamepad and the joystick source; the motion event below
        // carries only the joystick source.
        int pad = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
        // Id 7 must match the deviceId passed to MotionEvent.obtain. Only AXIS_RZ gets a motion
        // range here, with a flat zone of 0.1 around centre.
        InputDevice gamepad = new InputDevice.Builder().setId(7).setName("pad").setDescriptor("pad-7").setSources(pad)
                .addMotionRange(MotionEvent.AXIS_RZ, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
        // Registered before the screen opens, so the screen finds a gamepad when it starts; the
        // GamePadLayout visibility check depends on it.
        shadowOf((InputManager) app.getSystemService(Context.INPUT_SERVICE)).addInputDevice(gamepad);
        // Set before opening because the screen reads these on start: the Y spinner should land on
        // position 3 and the reverse box should be checked.
        app.settings.CopterControlAuxAxisY = 3;
        app.settings.CopterControlAUXAxisY2Reverse = true;

        ActivityController<ModelControlSettingsActivity> screen = new Launcher().open(R.string.ModelControlSettings, ModelControlSettingsActivity.class);
        ModelControlSettingsActivity mcs = screen.get();
        assertEquals(3, ((Spinner) mcs.findViewById(R.id.spinnerY)).getSelectedItemPosition());
        assertTrue(((CheckBox) mcs.findViewById(R.id.checkBoxReversY)).isChecked());
        assertEquals("0;1;14;11", ((EditText) mcs.findViewById(R.id.editTextAxisMapping)).getText().toString());
        assertEquals(View.VISIBLE, mcs.findViewById(R.id.GamePadLayout).getVisibility());

        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords()};
        c[0].setAxisValue(MotionEvent.AXIS_RZ, 0.5f);
        c[0].setAxisValue(MotionEvent.AXIS_X, 0.05f); // inside the flat zone: not shown
        // After the two precisions come deviceId 7, the edge flags, the joystick source and the
        // flags, matching the registered pad.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, p, c, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(move)).setDevice(gamepad);
        // Only RZ at 0.5 reaches the log, and it is logged by its axis number, 14 being AXIS_RZ.
        mcs.dispatchGenericMotionEvent(move);
        assertEquals("Axis Number:14=0.5", ((TextView) mcs.findViewById(R.id.log)).getText().toString());

        ((CheckBox) mcs.findViewById(R.id.CheckBoxSpringBackH)).setChecked(true);
        ((EditText) mcs.findViewById(R.id.editTextRefreshRateCopterControl)).setText("250");
        // Pausing is what saves: the assertions read a new Settings built from the app, not the
        // screen's fields.
        screen.pause();
        Settings saved = new Settings(app);
        // Y2Reverse was set before opening and must survive the save alongside the newly checked
        // spring-back.
        assertTrue(saved.CopterControlAUXAxisHSpringBack && saved.CopterControlAUXAxisY2Reverse);
        assertEquals(250, saved.CopterControlAuxRefreshRate);
        assertEquals("0;1;1;0", saved.GamePadAxisRevers);
    }

    /**
     * Clearing the refresh-rate field must not write a value, so the stored rate captured before
     * opening stays.
     */
    @Test
    public void anEmptyRefreshRateKeepsTheOldOneAndTheRestIsSaved() {
        App app = App.getInstance();
        // Captured before the screen opens, so the comparison uses the value the screen loaded.
        int rate = app.settings.CopterControlAuxRefreshRate;
        ActivityController<ModelControlSettingsActivity> screen = new Launcher().open(R.string.ModelControlSettings, ModelControlSettingsActivity.class);
        ((EditText) screen.get().findViewById(R.id.editTextRefreshRateCopterControl)).setText("");
        ((EditText) screen.get().findViewById(R.id.editTextAxisMapping)).setText("1;0;14;11");
        // The pause saves; the mapping edit proves the rest of the save still ran past the empty
        // field.
        screen.pause();
        Settings saved = new Settings(app);
        assertEquals(rate, saved.CopterControlAuxRefreshRate);
        assertEquals("1;0;14;11", saved.GamePadAxisMapping);
    }
}
