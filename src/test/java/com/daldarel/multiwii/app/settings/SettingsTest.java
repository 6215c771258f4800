/*
 * Saves settings through one Settings object and reads them through a second one on the same
 * application. Values must survive the round trip, and a saved refresh rate of zero must not come
 * back as zero.
 */
package com.daldarel.multiwii.app.settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void savedSettingsAreReadBackAndRefreshRateIsNeverZero() {
        Settings s = new Settings(RuntimeEnvironment.getApplication());
        s.profiles.getCurrentProfile().MapZoomLevel = 7;
        // Zero is saved on purpose; the read-back must give a positive rate.
        s.profiles.getCurrentProfile().RefreshRate = 0;
        s.GamePadAxisMapping = "1;0;14;11";
        s.SaveSettings(true);

        Settings t = new Settings(RuntimeEnvironment.getApplication());
        assertEquals(7, t.profiles.getCurrentProfile().MapZoomLevel);
        assertEquals("1;0;14;11", t.GamePadAxisMapping);
        assertTrue(t.profiles.getCurrentProfile().RefreshRate > 0);
    }
}
