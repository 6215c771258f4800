/*
 * Checks the navigation settings screen. When locked, it shows a Locked dialog whose negative
 * button finishes the screen. When unlocked and connected, it fills its fields and check boxes
 * from the multiwii file, and it refuses to save while a field is empty. A dialog entry is clamped
 * to the field's limits, and saving sends frames 215 and 250. The helpers read a text field or a
 * check box, or press a dialog button and then drain the main looper.
 */
package com.daldarel.multiwii.ezgui.nav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.ezgui.FromLauncher;
import com.daldarel.multiwii.ezgui.cleanflight.Connected;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;
import com.daldarel.multiwii.testing.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavSettingsActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    private static String text(NavSettingsActivity nav, int id) {
        return ((TextView) nav.findViewById(id)).getText().toString();
    }

    private static boolean checked(NavSettingsActivity nav, int id) {
        return ((CheckBox) nav.findViewById(id)).isChecked();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the caller sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedTheDialogClosesIt() {
        // isUnlocked is not set in this test, unlike the test below, which sets it to true.
        NavSettingsActivity nav = new Launcher().open(R.string.NavSettings, NavSettingsActivity.class).get();
        assertEquals(nav.getString(R.string.Locked), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(nav.isFinishing());
    }

    @Test
    public void unlockedShowsTheNavConfigAndSavesIt() {
        FcStandIn fc = FromLauncher.connect(FcStandIn.load("standin/multiwii.fc"), true);
        App.getInstance().isUnlocked = true;
        NavSettingsActivity nav = FromLauncher.open(R.string.NavSettings, NavSettingsActivity.class);

        // Fields fill asynchronously, so the test waits until the radius shows 200 before reading
        // the rest.
        FcLink.runUntil(() -> text(nav, R.id.editTextWpRadius).equals("200"), 10000);
        assertEquals("0.4", text(nav, R.id.EditTextCrosstrackGain));
        assertEquals("30", text(nav, R.id.EditTextMaxNavBanking));
        assertEquals("600", text(nav, R.id.EditTextFenceRadius));
        assertTrue(checked(nav, R.id.CheckBoxEnableGPSFiltering) && checked(nav, R.id.CheckBoxEnableGpsForwardPredictionFilter)
                && checked(nav, R.id.CheckBoxNavControlsHeading) && checked(nav, R.id.CheckBoxTurnToTakeoffHeadingAtHome)
                && checked(nav, R.id.CheckBoxIgnoreThrottleDuringNavAndRTH));
        assertFalse(checked(nav, R.id.CheckBoxFlyWithTailFirst) || checked(nav, R.id.checkBoxTakeoverBaroMode));

        // an empty field: reported, nothing sent, the indicator off again
        ((EditText) nav.findViewById(R.id.EditTextLandSpeed)).setText("");
        // The empty LandSpeed field makes this save stop before anything is sent.
        Connected.menu(nav, R.id.MenuSave, true);
        assertEquals(nav.getString(R.string.Error), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) nav.findViewById(R.id.swipe_container)).isRefreshing());
        // Neither frame 215 nor frame 250 was sent.
        assertFalse(fc.received.stream().anyMatch(f -> f.id == 215 || f.id == 250));
        ((EditText) nav.findViewById(R.id.EditTextLandSpeed)).setText("100");

        // the field's dialog keeps the value within the limits in its tag (0..5000)
        nav.findViewById(R.id.editTextWpRadius).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("9000");
        // 9000 is above the upper limit of 5000, so the field is set to 5000.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("5000", text(nav, R.id.editTextWpRadius));

        // Saving is repeated until both frame 215 and frame 250 have been received.
        FcLink.tapUntil(() -> Connected.menu(nav, R.id.MenuSave, true), () -> fc.received.stream().anyMatch(f -> f.id == 215) && fc.received.stream().anyMatch(f -> f.id == 250), 10000);
        // The first frame 215 is compared byte for byte with a fixed expected payload.
        FcStandIn.Frame set = fc.received.stream().filter(f -> f.id == 215).findFirst().get();
        assertArrayEquals(new byte[]{0x2B, 1, (byte) 0x88, 0x13, (byte) 0xF4, 1, 100, 0, (byte) 0x90, 1, 100, 0, 40,
                (byte) 0xB8, 0x0B, 15, 0, 100, 0x58, 2, 60}, set.payload);
    }
}
