package com.daldarel.multiwii;

import static org.junit.Assert.*;
import android.support.v7.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void starts() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals("MSP Configurator", a.getString(a.getResources().getIdentifier("app_name", "string", "com.daldarel.multiwii")));
        assertNotNull(a.getSupportActionBar());
    }
}
