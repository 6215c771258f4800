/*
 * Drives the parameter-list screens, Ports and Configuration, against an FcStandIn loaded from a
 * betaflight script. open connects through FcLink, waits until the FC's API version and identifier
 * are known, taps a label in the launcher and builds whatever activity that tap started. shown and
 * pick read and change rows through the list's real adapter and dialogs. save checks that a write
 * is refused until App.isUnlocked is set, then waits for frame 68. Assertions on fc.received fix
 * both the payloads sent and their order.
 */
package com.daldarel.multiwii.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.app.StartActivity;
import com.daldarel.multiwii.helpers.EZGUIActivityNG1;
import com.daldarel.multiwii.helpers.ParametersView.ParametersView;
import com.daldarel.multiwii.helpers.ParametersView.ParametersViewItem;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    /**
     * JUnit builds a new test instance for each test method, so every test loads its own fc.
     */
    private final FcStandIn fc = FcStandIn.load("standin/betaflight.fc");

    /** Connects to the stand-in, waits for its identity and opens the screen from the launcher's list. */
    private EZGUIActivityNG1 open(String label) throws Exception {
        FcLink.attach(fc).connect();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Both the API version and a non-empty identifier come from the FC's answers; only after
        // both arrive is the launcher's list read.
        FcLink.runUntil(() -> App.getInstance().mspProtocol.info.FCInfo.getAPI_Version() > 0
                && !App.getInstance().mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER().isEmpty(), 10000);
        ListView screens = start.get().findViewById(R.id.listViewScreens);
        for (int i = 0; i < screens.getCount(); i++)
            if (screens.getItemAtPosition(i).equals(label)) screens.performItemClick(null, i, i);
        Intent intent = shadowOf(start.get()).getNextStartedActivity();
        // The launcher is paused and stopped before the target is built, as happens when one
        // screen replaces another.
        start.pause().stop();
        // The class named in the intent is cast to EZGUIActivityNG1, so a label that opens any
        // other kind of activity fails here with ClassCastException.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(EZGUIActivityNG1.class), intent).setup().get();
    }

    private static String shown(Activity screen, String key) {
        ParametersView view = ((EZGUIActivityNG1) screen).getParametersView();
        ListView list = screen.findViewById(R.id.ListView_list);
        // The row is the item's index in getParametersViewItems, used directly as the adapter
        // position; an unknown key gives -1.
        int row = view.getParametersViewItems().indexOf(view.findViewItem(key));
        // A fresh row view is built from the adapter instead of reading one on screen, so rows
        // outside the visible part of the list can be read too.
        android.view.View shown = list.getAdapter().getView(row, null, list);
        Switch onOff = shown.findViewById(R.id.switchBoolean);
        // A visible Switch marks a boolean row and is reported as On or Off; any other row reports
        // its value text.
        if (onOff.getVisibility() == android.view.View.VISIBLE) return onOff.isChecked() ? "On" : "Off";
        return ((TextView) shown.findViewById(R.id.textViewValue)).getText().toString();
    }

    /** Taps a Spinner row and picks an entry in its dialog. */
    private static void pick(EZGUIActivityNG1 screen, String key, int entry) {
        ParametersView view = screen.getParametersView();
        ListView list = screen.findViewById(R.id.ListView_list);
        list.performItemClick(null, view.getParametersViewItems().indexOf(view.findViewItem(key)), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
    }

    /**
     * Payload of the last frame with this id, or null if none was received.
     */
    private byte[] sent(int id) {
        byte[] last = null;
        for (FcStandIn.Frame f : fc.received) if (f.id == id) last = f.payload;
        return last;
    }

    /**
     * Position in fc.received of the last frame with this id, or -1; comparing these positions
     * checks the order in which frames were sent.
     */
    private int lastIndexOf(int id) {
        int at = -1;
        for (int i = 0; i < fc.received.size(); i++) if (fc.received.get(i).id == id) at = i;
        return at;
    }

    private static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) titles.add(String.valueOf(shadowOf(d).getTitle()));
        return titles;
    }

    private void save(EZGUIActivityNG1 screen) throws InterruptedException {
        // Cleared so that the lock check and the order checks after a save see only this save's
        // frames.
        fc.received.clear();
        shadowOf(screen).clickMenuItem(R.id.MenuWrite);
        // A refused write has no event to wait for, so a fixed 300 ms sleep gives a wrongly sent
        // frame 250 time to arrive.
        Thread.sleep(300);
        assertEquals("Write is locked", -1, lastIndexOf(250));
        App.getInstance().isUnlocked = true;
        shadowOf(screen).clickMenuItem(R.id.MenuWrite);
        FcLink.runUntil(() -> lastIndexOf(68) >= 0, 10000);
    }

    @Test
    public void portsShowsEachPortAndSavesTheEditedOnesThenRereads() throws Exception {
        fc.put(54, new byte[]{20, 1, 0, 5, 0, 0, 0, 0, 64, 0, 5, 0, 0, 0, 1, 2, 0, 5, 4, 0, 0, 2, (byte) 129, 0, 5, 0, 0, 0}); // UART3 logs blackbox at AUTO
        EZGUIActivityNG1 screen = open("Ports (new)");
        FcLink.runUntil(() -> screen.getParametersView().findViewItem("P_MSP_RATE2") != null, 10000);
        assertEquals(36, screen.getParametersView().getParametersViewItems().size());
        assertEquals("USB VCP", screen.getParametersView().findViewItem("P_MSP20").getSeparatorTitle());
        assertEquals("On", shown(screen, "P_MSP20"));
        assertEquals("115200 (4)", shown(screen, "P_MSP_RATE20"));
        assertEquals("On", shown(screen, "P_SERIAL_RX0"));
        assertEquals("GPS (1)", shown(screen, "P_SENSOR_TYPE1"));
        assertEquals("57600 (4)", shown(screen, "P_SENSOR_RATE1"));
        assertEquals("AUTO (-1)", shown(screen, "P_PERIPHERALS_RATE2"));
        // The connected FC reports an API version for which the app raises this warning dialog.
        assertTrue(dialogTitles().contains("Firmware may be not supported")); // API 1.40

        pick(screen, "P_TELEMETRY_TYPE0", 4);
        assertEquals("LTM (4)", shown(screen, "P_TELEMETRY_TYPE0"));
        save(screen);
        // Equal to the answer put for id 54 except the ninth byte, where picking LTM ORs 16 into
        // 64.
        assertArrayEquals(new byte[]{20, 1, 0, 5, 0, 0, 0, 0, 64 | 16, 0, 5, 0, 0, 0, 1, 2, 0, 5, 4, 0, 0, 2, (byte) 129, 0, 5, 0, 0, 0}, sent(55));
        // Frame 55 goes out before 250, and 250 before 68.
        assertTrue(lastIndexOf(55) < lastIndexOf(250) && lastIndexOf(250) < lastIndexOf(68));
        // Only a frame 54 sent after the 68 counts as the reread.
        FcLink.runUntil(() -> lastIndexOf(54) > lastIndexOf(68), 10000); // reread after the reboot
    }

    @Test
    public void configurationShowsTheFcSettingsAndSavesThem() throws Exception {
        EZGUIActivityNG1 screen = open("Configuration (new)");
        ParametersView view = screen.getParametersView();
        // Waits on both a text row and an integer value, so both kinds of answer have been applied
        // before anything is checked.
        FcLink.runUntil(() -> shown(screen, "P_CRAFT_NAME").equals("QUAD5") && view.findViewItem("P_MINIMUM_THROTTLE").getValueInteger() == 1070, 10000);
        assertEquals("Quad X (3)", shown(screen, "P_MIXER"));
        assertEquals("Serial based receiver (SPEKSAT, SBUS, SUMD) (1)", shown(screen, "P_RECEIVER_MODE"));
        assertEquals("SBUS (2)", shown(screen, "P_SERIAL_RECEIVER_PROVIDER"));
        assertEquals("DSHOT300 (6)", shown(screen, "P_ESC_PROTOCOL"));
        assertEquals("3.3", shown(screen, "P_MIN_CELL_VOLTAGE"));
        assertEquals("On", shown(screen, "P_GPS"));
        // rows follow the others: VBAT off hides the cells, a digital protocol the PWM rows
        assertTrue(view.findViewItem("P_MIN_CELL_VOLTAGE").isHidden());
        assertTrue(view.findViewItem("P_MINIMUM_THROTTLE").isHidden());
        assertFalse(view.findViewItem("P_SERIAL_RECEIVER_PROVIDER").isHidden());
        pick(screen, "P_ESC_PROTOCOL", 1); // ONESHOT125, PWM not separated
        assertFalse(view.findViewItem("P_MINIMUM_THROTTLE").isHidden());
        assertFalse(view.findViewItem("P_MOTOR_PWM_SEPARETED").isHidden());
        assertTrue(view.findViewItem("P_MOTOR_PWM_FREQUENCY").isHidden());

        save(screen);
        assertArrayEquals(new byte[]{3}, sent(43));
        assertArrayEquals(new byte[]{1, 2, 0, 1, (byte) 0xE0, 1, 0, 0, 0, 0}, sent(91));
        assertArrayEquals(new byte[]{(byte) 0x2E, 4, (byte) 0xD0, 7, (byte) 0xE8, 3}, sent(222));
        assertArrayEquals(new byte[]{33, 43, 35, (byte) 0xDC, 5, 1, 1}, sent(33));
        assertArrayEquals("QUAD5".getBytes(), sent(11));
        // Frame 68 is the last one sent and 250 the one just before it, so the save ends with
        // these two frames in that order.
        assertEquals(fc.received.size() - 1, lastIndexOf(68));
        assertEquals(fc.received.size() - 2, lastIndexOf(250));
    }

    /**
     * Depth-first search for the first EditText inside v, or null if there is none.
     */
    private static EditText edit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (edit(((ViewGroup) v).getChildAt(i)) != null) return edit(((ViewGroup) v).getChildAt(i));
        return null;
    }

    @Test
    public void aBadNumberKeepsTheOldValueAndANewItemListIsShown() {
        ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        ParametersView view = screen.getParametersView();
        ListView list = screen.findViewById(R.id.ListView_list);
        list.performItemClick(null, view.getParametersViewItems().indexOf(view.findViewItem("P_CAMERA_ANGLE")), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // "-" alone cannot be parsed as a number.
        edit(dialog.getWindow().getDecorView()).setText("-");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the rejected entry the row still shows 0.
        assertEquals("0", shown(screen, "P_CAMERA_ANGLE"));

        // Replacing the items with a one-item list must reach the adapter: only the new row is
        // listed, showing its value.
        view.setParametersViewItems(new ArrayList<>(Arrays.asList(new ParametersViewItem("P_NEW", ParametersViewItem.Type.Integer, "New", "", 7, null))));
        assertEquals("7", shown(screen, "P_NEW"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void warnsWhenTheFirmwareIsUnknownButNotWhenInRange() throws Exception {
        // Opened with no FC connected, so both warnings appear.
        Robolectric.buildActivity(ConfigurationActivity.class).setup(); // not connected yet
        assertEquals(Arrays.asList("May contain bugs", "Firmware unknown"), dialogTitles());

        // Clears the record of shown dialogs so that the second check sees only what the connected
        // run shows.
        ShadowDialog.reset();
        // With this answer for id 1 the firmware is taken as known and in range, and only the "May
        // contain bugs" warning remains.
        fc.put(1, new byte[]{0, 1, 36});
        open("Ports (new)");
        assertEquals(Arrays.asList("May contain bugs"), dialogTitles());
    }
}
