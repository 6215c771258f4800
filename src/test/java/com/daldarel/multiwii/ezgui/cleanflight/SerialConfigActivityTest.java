/*
 * Drives the serial-port list screen and its port editor through Robolectric. The list fills from
 * a connected link, and a tapped row opens the editor for that port. The editor's save changes the
 * FC_UART object that the list adapter hands back. The test then checks that the write menu on a
 * locked app only shows a snackbar and sends no frame, and that the editor closes itself when no
 * port has the id it was started with.
 */
package com.daldarel.multiwii.ezgui.cleanflight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.core.FC.FC_UART;
import com.daldarel.multiwii.ezgui.cleanflight.serials.SerialConfigActivity;
import com.daldarel.multiwii.ezgui.cleanflight.serials.SerialEditorActivity;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialConfigActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    @Test
    public void listsPortsEditsOneInMemoryAndLockedWriteShowsSnackbar() {
        Connected link = new Connected();
        SerialConfigActivity a = link.open(SerialConfigActivity.class, "Ports").get();
        ListView list = a.findViewById(R.id.listViewSerials);
        // The adapter fills asynchronously once the ports arrive, so the test polls for up to 5000
        // ms until there are four rows before it reads any of them.
        FcLink.runUntil(() -> list.getAdapter().getCount() == 4, 5000);
        assertEquals("USB VCP", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.SerialNameTV)).getText().toString());
        assertEquals("MSP 115200", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.SerialFunctionsTV)).getText().toString());
        assertEquals("GPS 57600", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.SerialFunctionsTV)).getText().toString());

        // Row 2 holds UART2. The click only records an intent to start the editor, so the test
        // takes that intent from the shadow and builds the editor itself.
        list.performItemClick(null, 2, 2);
        SerialEditorActivity e = Robolectric.buildActivity(SerialEditorActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("UART2", ((TextView) e.findViewById(R.id.UARTNameTV)).getText().toString());
        assertTrue(((CheckBox) e.findViewById(R.id.GPSCB)).isChecked());
        assertEquals("57600", ((Spinner) e.findViewById(R.id.GPSBaudrateS)).getSelectedItem());
        ((CheckBox) e.findViewById(R.id.MSPCB)).setChecked(true);
        ((Spinner) e.findViewById(R.id.MSPBaudrateS)).setSelection(0);
        // SetOnClick saves into memory only. The change shows up through the list adapter's item
        // 2, which is the object checked next.
        e.SetOnClick(null);
        FC_UART port = (FC_UART) list.getAdapter().getItem(2);
        assertTrue(port.isMSPCB() && port.isGPSCB());
        assertEquals(1, port.msp_baudrateIndex); // 9600

        Connected.menu(a, R.id.MenuWrite, false);
        assertTrue(Connected.shows(a, a.getString(R.string.FunctionLocked)));
        // No frame with id 55 reached the link, so the locked write stopped before anything was
        // sent.
        assertFalse(link.got(55));
    }

    @Test
    public void editorClosesWhenNoPortHasTheId() {
        // Id 20 is passed while this test opens no link at all, so no port matches and the editor
        // must finish during setup.
        SerialEditorActivity e = Robolectric.buildActivity(SerialEditorActivity.class,
                new android.content.Intent().putExtra("id", 20)).setup().get();
        assertTrue(e.isFinishing());
    }
}
