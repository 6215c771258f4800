package com.daldarel.multiwii.ezgui.advanced.storm32;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.config.DeviceListActivity;
import com.daldarel.multiwii.standin.Storm32StandIn;
import com.daldarel.multiwii.testing.FcLink;
import com.daldarel.multiwii.testing.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class Storm32Test {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    final Storm32StandIn gimbal = new Storm32StandIn();

    /** Picks the gimbal in the device list the activity opened and hands the pick back. */
    Intent pickGimbal(Activity activity) {
        // The activity must already have started the device list for a result, otherwise there is
        // no intent to take here.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ((ListView) list.findViewById(R.id.listViewPaired)).performItemClick(null, 0, 0);
        // The list's result intent carries the first paired entry, which the caller feeds to its
        // own result handler.
        return shadowOf(list).getResultIntent();
    }

    /**
     * Reads what the last TextToSpeech instance said; the tests use it to follow the connection
     * states.
     */
    static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    float[] lastAngles(int count) {
        // Waits up to 5000 ms for count triples, then returns the count-th one. So lastAngles(2)
        // returns element 1, and a stale first triple cannot satisfy it.
        FcLink.runUntil(() -> gimbal.angles.size() >= count, 5000);
        return gimbal.angles.get(count - 1);
    }

    @Test
    public void controlScreenConnectsAndSendsTheSeekbarAndStickAngles() {
        FcLink.attach(gimbal);
        ActivityController<storm32Control> control = new Launcher().open(R.string.Storm32Gimbal, storm32Control.class);
        storm32Control screen = control.get();
        // The Connect button is found as the first child of the first child of the text view's
        // parent, not by id.
        ViewGroup page = (ViewGroup) screen.findViewById(R.id.textViewStorm32).getParent();
        ((ViewGroup) page.getChildAt(0)).getChildAt(0).performClick(); // Connect
        // The picked device comes back through onActivityResult, as the system would deliver it.
        screen.onActivityResult(1, Activity.RESULT_OK, pickGimbal(screen));
        FcLink.runUntil(() -> screen.storm32.communication.Connected, 5000);
        // Both the link flag and the spoken Connected are awaited, so the later sends go over a
        // live link.
        FcLink.runUntil(() -> "Connected".equals(spoken()), 5000);

        SeekBar roll = screen.findViewById(R.id.StormseekBar2);
        roll.setProgress(30);
        // onStopTrackingTouch is called by hand because setProgress alone does not fire it.
        // Progress 30 is expected to arrive as -60 in the middle of the triple.
        shadowOf(roll).getOnSeekBarChangeListener().onStopTrackingTouch(roll);
        assertArrayEquals(new float[]{0, -60, 0}, lastAngles(1), 0);

        View stick = screen.findViewById(R.id.stickViewStorm32);
        long t = SystemClock.uptimeMillis();
        // A down touch at three quarters of the width and a quarter of the height should give 45
        // on the outer angles, while the seekbar's -60 stays.
        stick.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stick.getWidth() * 0.75f, stick.getHeight() * 0.25f, 0));
        assertArrayEquals(new float[]{45, -60, 45}, lastAngles(2), 0);
        // The text view shows the same triple that was sent.
        assertEquals("45.0 -60.0 45.0", ((TextView) screen.findViewById(R.id.textViewStorm32)).getText().toString());

        control.pause().stop().destroy(); // closed without Disconnect: the link goes with the screen
        assertFalse(screen.storm32.communication.Connected);
    }

    @Test
    public void cameraFollowSaysConnectingUntilUpThenPointsAtHeadingAndElevation() {
        FcLink.attach(gimbal);
        // CameraFollow needs only a host activity for its device pick and speech.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraFollow follow = new CameraFollow(host, App.getInstance());
        follow.SelectBTdeviceAndConnect(host);
        // OnActivityResult returns true when it handles the request code it is given.
        assertTrue(follow.OnActivityResult(host, CameraFollow.REQUEST_CONNECT_DEVICE_MULTIWII, Activity.RESULT_OK, pickGimbal(host)));
        shadowOf(Looper.getMainLooper()).runOneTask(); // the Connecting state only
        assertFalse(follow.Connected);
        assertEquals("Connecting", spoken());
        // Both flags are awaited: follow's own state and that of its storm32 link.
        FcLink.runUntil(() -> follow.Connected && follow.storm32.communication.Connected, 5000);

        follow.SetAngles(30, 20); // no start heading yet: centred
        assertArrayEquals(new float[]{0, 0, 0}, lastAngles(1), 0);
        follow.setStartHeading(10);
        follow.SetAngles(30, 20); // 360 - 30 + 10 = 340, i.e. -20
        assertArrayEquals(new float[]{-20, 0, -20}, lastAngles(2), 0);
    }
}
