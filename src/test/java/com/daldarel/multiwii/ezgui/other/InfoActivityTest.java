/*
 * Checks the information screen for two firmware families. A MultiWii controller shows the armed
 * count and time, the version, the model type, sensor and option lists, and a model picture in the
 * MultiWii table. A Betaflight controller fills the general info text, the version and the
 * firmware logo, and hides that table. The helpers read a TextView's text, or the resource id that
 * an ImageView's drawable was created from.
 */
package com.daldarel.multiwii.ezgui.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.ezgui.FromLauncher;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    private static String text(InfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private static int picture(InfoActivity info, int id) {
        // getCreatedFromResId gives the resource the drawable came from, so pictures are compared
        // by id.
        return shadowOf(((ImageView) info.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsAMultiWiiFc() {
        FromLauncher.connect(FcStandIn.load("standin/multiwii.fc"), true);
        InfoActivity info = FromLauncher.open(R.string.Information, InfoActivity.class);

        // An armed count of 42 is awaited as the sign that the info has arrived.
        FcLink.runUntil(() -> text(info, R.id.TextViewArmedCount).equals("42"), 10000);
        // 7325 s is 2 hours (7200 s), 2 minutes (120 s) and 5 seconds, shown without zero padding.
        assertEquals("2:2:5", text(info, R.id.TextViewArmedTime)); // 7325 s
        assertEquals("2.4", text(info, R.id.textViewMWVersion));
        assertEquals("Quad X", text(info, R.id.textViewModelConfiguration));
        // Each sensor and option name is followed by a space, the last one included.
        assertEquals("[ACC] [MAG] ", text(info, R.id.textViewSensors));
        assertEquals("(RxBind) (DynBalance) (NAV7) ", text(info, R.id.textViewOptions));
        assertEquals(R.drawable.marker_quadx1, picture(info, R.id.imageViewModel));
        assertEquals(View.GONE, info.findViewById(R.id.textViewInfo).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.TableLayoutInfoMultiWii).getVisibility());
    }

    @Test
    public void showsTheCleanflightFamilyDetails() {
        FromLauncher.connect(FcStandIn.load("standin/betaflight.fc"), false);
        InfoActivity info = FromLauncher.open(R.string.Information, InfoActivity.class);

        // The test waits for the identifier line, then checks the other lines of the same text.
        FcLink.runUntil(() -> text(info, R.id.textViewInfo).contains("Flight controller identifier:BTFL"), 10000);
        assertTrue(text(info, R.id.textViewInfo).contains("API version:1.40"));
        assertTrue(text(info, R.id.textViewInfo).contains("Board identifier:OBF4"));
        assertEquals("v3.5.7", text(info, R.id.textViewCleanflightVersion));
        assertEquals(R.drawable.logo_betaflight, picture(info, R.id.imageViewFirmwareLogo));
        assertEquals(View.GONE, info.findViewById(R.id.TableLayoutInfoMultiWii).getVisibility());
    }
}
