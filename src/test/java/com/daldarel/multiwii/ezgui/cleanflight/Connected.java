package com.daldarel.multiwii.ezgui.cleanflight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.app.StartActivity;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher linked to the Betaflight stand-in, polling until it knows the FC and its modes. */
public class Connected {
    public final FcStandIn fc = FcStandIn.load("standin/betaflight.fc");
    private final ActivityController<StartActivity> launcher;

    public Connected() {
        FcLink.attach(fc).connect();
        launcher = Robolectric.buildActivity(StartActivity.class).setup();
        App app = App.getInstance();
        FcLink.runUntil(() -> app.mspProtocol.FirmwareEquals("BTFL") && app.mspProtocol.pidAux.ModesNames.length > 0
                && app.mspProtocol.pidAux.BoxIDPermanent != null, 10000);
    }

    /** Opens the screen listed under label in the launcher, as a tap on it does. */
    public <T extends Activity> ActivityController<T> open(Class<T> screen, String label) {
        ListView list = launcher.get().findViewById(R.id.listViewScreens);
        int i = 0;
        while (!list.getItemAtPosition(i).equals(label)) i++;
        list.performItemClick(null, i, i);
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        launcher.pause();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Ids of the frames with a payload the stand-in got (the SET commands), in first-sent order. */
    public String sets() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (FcStandIn.Frame f : fc.received) if (f.payload.length > 0) ids.add(f.id);
        return ids.toString().replaceAll("[\\[\\],]", "");
    }

    public boolean got(int id) {
        return fc.received.stream().anyMatch(f -> f.id == id);
    }

    /** Whether a view of the activity's window shows text (e.g. a Snackbar's). */
    public static boolean shows(Activity a, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(a.getWindow().getDecorView(), text);
    }

    private static boolean find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (find(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Picks a menu item, and Yes when a confirm dialog opens. */
    public static void menu(Activity a, int item, boolean confirm) {
        a.onOptionsItemSelected(new RoboMenuItem(item));
        if (confirm) yes();
    }

    /** Answers Yes in the dialog on screen. */
    public static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
