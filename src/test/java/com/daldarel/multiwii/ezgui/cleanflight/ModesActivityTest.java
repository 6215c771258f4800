package com.daldarel.multiwii.ezgui.cleanflight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.FC.FC_Mode;
import com.daldarel.multiwii.ezgui.cleanflight.modes.ModesActivity;
import com.daldarel.multiwii.ezgui.cleanflight.modes.ModesEditorActivity;
import com.daldarel.multiwii.testing.FcLink;

import java.util.List;

import io.apptik.widget.MultiSlider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModesActivityTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    @Test
    public void listsRangesWithLiveStateAndLockedWriteShowsSnackbar() {
        Connected link = new Connected();
        // ARM (box 0, bit 0 of the flags) is active in the status the Betaflight poll gets (150)
        link.fc.put(150, new byte[]{125, 0, 0, 0, 15, 0, 1, 0, 0, 0, 0, 15, 0, 3, 0});
        // The status reply is replaced before opening, so the first poll already reports ARM
        // active.
        ModesActivity a = link.open(ModesActivity.class, "Modes").get();
        ListView list = a.findViewById(R.id.listViewModes);
        // The adapter holds five entries here, while the model list in the next test holds eight
        // ranges.
        FcLink.runUntil(() -> list.getAdapter().getCount() == 5, 5000);
        // IsActive comes from a later status reply than the list does, hence a second wait.
        FcLink.runUntil(() -> ((FC_Mode) list.getAdapter().getItem(0)).IsActive, 5000);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.ModeNameTV);
        assertEquals("ARM", name.getText().toString());
        // An active mode's row is green.
        assertEquals(a.getResources().getColor(R.color.Green),
                ((ColorDrawable) list.getAdapter().getView(0, null, list).findViewById(R.id.modeRow).getBackground()).getColor());
        assertEquals("1700 - 2100", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ModeMinMaxTV)).getText().toString());
        // AUXChannelValue is filled from yet another reply, so it is awaited separately.
        FcLink.runUntil(() -> ((FC_Mode) list.getAdapter().getItem(0)).AUXChannelValue == 1000, 5000);

        Connected.menu(a, R.id.MenuWrite, false);
        assertTrue(Connected.shows(a, a.getString(R.string.FunctionLocked)));
        // 35 must not have been sent, since the locked write stops before it.
        assertFalse(link.got(35));
    }

    @Test
    public void editorAddsAndDeletesARangeInMemory() {
        Connected link = new Connected();
        ModesActivity a = link.open(ModesActivity.class, "Modes").get();
        List<FC_Mode> ranges = App.getInstance().mspProtocol.cleanflightConfig.ModeRangesCleanFlight;
        // Waits until all 8 ranges are in the shared list before editing.
        FcLink.runUntil(() -> ranges.size() == 8, 5000);

        a.findViewById(R.id.floatingActionButton).performClick();
        // The floating button starts the editor; its intent is taken from the shadow and built
        // into a real activity.
        ModesEditorActivity e = Robolectric.buildActivity(ModesEditorActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((Spinner) e.findViewById(R.id.spinnerBoxId)).setSelection(2); // HORIZON
        ((Spinner) e.findViewById(R.id.spinnerAuxChannel)).setSelection(1);
        MultiSlider range = e.findViewById(R.id.multi_range_slider);
        // Thumb values 50 and 75 must read as 1500 - 1800 in the label.
        range.getThumb(0).setValue(50);
        range.getThumb(1).setValue(75);
        assertEquals("1500 - 1800", ((TextView) e.findViewById(R.id.textViewModeRange)).getText().toString());
        // OK with a null view stores the range and finishes the editor.
        e.OKOnClick(null);
        // The new range lands in slot 5 of the shared list, with box 2, aux 1 and the label's
        // limits.
        assertEquals("Mode 5 box=2 aux=1 1500-1800", ranges.get(5).toString());
        assertTrue(e.isFinishing());

        // Opened with id 1, the editor works on range 1.
        ModesEditorActivity d = Robolectric.buildActivity(ModesEditorActivity.class,
                new android.content.Intent().putExtra("id", 1)).setup().get();
        d.DeleteOnClick(null);
        // Delete asks first; the range is cleared only after Yes.
        Connected.yes();
        assertTrue(ranges.get(1).IsEmpty());
    }

    /**
     * Connected isn't built here, so App has no box ids and the editor finishes during setup.
     */
    @Test
    public void editorClosesWhenTheBoxIdsAreNotKnown() {
        // not connected: no box ids and no ranges were received
        ModesEditorActivity e = Robolectric.buildActivity(ModesEditorActivity.class,
                new android.content.Intent().putExtra("id", 1)).setup().get();
        assertTrue(e.isFinishing());
    }
}
