/*
 * Drives the real launcher and device-list activities under Robolectric against an FcStandIn
 * reached through FcLink, and dumps the visible view tree as text at three points. The FC table is
 * attached before the launcher is built. The device list is built from the very intent the
 * launcher started, so its result can be handed back to the launcher.
 */
package com.daldarel.multiwii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.app.StartActivity;
import com.daldarel.multiwii.config.DeviceListActivity;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app: the launcher in Robolectric, the FC stand-in (table from -Dfc=..., by default
 * standin/betaflight.fc; -Dfamily=1 for a MultiWii table) as the BLE device; connects through the
 * device list as a user would, waits for data and prints what the screen shows. Not part of the
 * test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        FcLink.attach(FcStandIn.load(System.getProperty("fc", "standin/betaflight.fc")));
        // setup() runs create, start and resume, so the launcher is on screen before any click.
        ActivityController<StartActivity> launcher = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = launcher.get();
        App app = (App) start.getApplication();
        // -Dfamily=1 picks the launcher's second FC family (MultiWii) before connecting, as a user would.
        ((Spinner) start.findViewById(R.id.spinnerFcFamily)).setSelection(Integer.getInteger("family", 0));
        // A pause and resume after the selection runs the launcher's lifecycle callbacks again
        // with the chosen family in place.
        launcher.pause().resume();
        print("Launcher", start);

        start.findViewById(R.id.buttonConnect).performClick();
        // The connect button starts the device list for a result; Robolectric records that intent
        // instead of launching it.
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        print("Device list", devices);
        ((ListView) devices.findViewById(R.id.listViewPaired)).performItemClick(null, 0, 0);
        // Hands the device list's result intent, which carries the picked address, back to the
        // launcher as RESULT_OK.
        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(devices).getResultIntent());

        // Waits up to 20 s for whichever the chosen family fills: a non-empty FC identifier or a
        // MultiWiiVersion above 0.
        FcLink.runUntil(() -> !app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER().isEmpty() || app.mspProtocol.info.MultiWiiVersion > 0, 20000);
        long end = System.currentTimeMillis() + 3000; // some rounds of the rotating requests
        FcLink.runUntil(() -> System.currentTimeMillis() > end, 10000);
        print("Launcher, connected", start);
        // VBat is in tenths of a volt, so 164 prints as 16.4 V.
        System.out.println("FC: battery " + app.mspProtocol.battery.VBat / 10f + " V, " + app.mspProtocol.gps.GPS_numSat
                + " satellites, altitude " + app.mspProtocol.imu.alt_m + " m, modes " + String.join(";", app.mspProtocol.pidAux.ModesNames));
    }

    private static void print(String title, Activity activity) {
        System.out.println("=== " + title + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with its
     * children. ListView and Spinner are tested before ViewGroup, so their rows come from the
     * adapter or the selection instead of being walked as children. A CompoundButton is a
     * TextView, so it prints its text with [on] or [off] added.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getClass().getSimpleName();
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println(indent + name + " (" + list.getAdapter().getCount() + " items)");
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                System.out.println(indent + "  - " + String.valueOf(list.getAdapter().getItem(i)).replace("\n", " "));
        } else if (view instanceof Spinner) {
            System.out.println(indent + name + ": " + ((Spinner) view).getSelectedItem() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(indent + name + ": " + ((TextView) view).getText().toString().replace("\n", " | ") + state);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
