package com.daldarel.multiwii.ezgui.aux_pid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.ezgui.cleanflight.Connected;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.ezgui.FromLauncher;
import com.daldarel.multiwii.helpers.FilePickerActivity;
import com.daldarel.multiwii.helpers.Folders;
import com.daldarel.multiwii.helpers.SerializeObjectsClass;
import com.daldarel.multiwii.standin.FcStandIn;
import com.daldarel.multiwii.testing.FcLink;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AUXActivityNEWTest {
    @Rule
    public final FcLink.Closer closer = new FcLink.Closer();

    /**
     * Reads one checkbox. Table row mode + 2 holds the mode, since the first two rows come before
     * any mode, and the box is found by its column number as a string tag: box(aux, 0, 2) reads
     * row 2, tag "2".
     */
    private static boolean box(AUXActivityNEW aux, int mode, int column) {
        TableRow row = (TableRow) ((TableLayout) aux.findViewById(R.id.table_layout)).getChildAt(mode + 2);
        return ((CheckBox) row.findViewWithTag(String.valueOf(column))).isChecked();
    }

    private static FcStandIn.Frame last(FcStandIn fc, int id) {
        FcStandIn.Frame found = null;
        // Scans every received frame and keeps overwriting found, so the last frame with that id
        // wins; returns null when none came.
        for (FcStandIn.Frame f : fc.received) if (f.id == id) found = f;
        return found;
    }

    @Test
    public void showsTheBoxesAndLiveStateAndSavesThem() {
        // The true flag picks the MultiWii family in the launcher before connecting.
        FcStandIn fc = FromLauncher.connect(FcStandIn.load("standin/multiwii.fc"), true);
        AUXActivityNEW aux = FromLauncher.open(R.string.SetCheckboxes, AUXActivityNEW.class);

        // 113: ARM on AUX1 high, ANGLE on AUX2 middle, GPS HOME on AUX3 high (one word per mode)
        FcLink.runUntil(() -> box(aux, 0, 2), 10000);
        assertTrue(box(aux, 1, 4) && box(aux, 2, 5) && box(aux, 5, 8) && box(aux, 6, 7));
        // Column 0 stays unchecked for modes 0 and 3.
        assertFalse(box(aux, 0, 0) || box(aux, 3, 0));
        // 101: only ANGLE is active; 105: AUX1 is low
        FcLink.runUntil(() -> ((TextView) aux.findViewById(R.id.AUX1L)).getBackground() != null
                && ((ColorDrawable) aux.findViewById(R.id.AUX1L).getBackground()).getColor() == aux.getColor(R.color.Carrot), 10000);
        TableLayout table = aux.findViewById(R.id.table_layout);
        // Row 3 is mode 1, ANGLE, coloured green as the only active mode; row 2, ARM, is red.
        assertEquals(aux.getColor(R.color.Green), ((ColorDrawable) table.getChildAt(3).findViewById(R.id.textViewName).getBackground()).getColor());
        assertEquals(aux.getColor(R.color.Red), ((ColorDrawable) table.getChildAt(2).findViewById(R.id.textViewName).getBackground()).getColor());

        // BARO on AUX4 low, then Save: 203 with the words, then 250
        ((CheckBox) ((TableRow) table.getChildAt(5)).findViewWithTag("9")).setChecked(true);
        // tapUntil repeats the save and its Yes until both a 203 and a 250 frame are recorded or
        // 10000 ms pass.
        FcLink.tapUntil(() -> Connected.menu(aux, R.id.MenuSaveCheckbox, true), () -> last(fc, 203) != null && last(fc, 250) != null, 10000);
        // The last 203 payload is compared byte for byte, so every box, the new BARO one included,
        // must go out in the same order.
        assertArrayEquals(new byte[]{4, 0, 16, 0, 32, 0, 0, 2, 0, 0, 0, 1, (byte) 128, 0}, last(fc, 203).payload);
        FcLink.runUntil(() -> box(aux, 3, 9), 10000); // read back after the save
    }

    @Test
    public void savesTheBoxesToAFileAndOpensIt() {
        FromLauncher.connect(FcStandIn.load("standin/multiwii.fc"), true);
        AUXActivityNEW aux = FromLauncher.open(R.string.SetCheckboxes, AUXActivityNEW.class);
        FcLink.runUntil(() -> box(aux, 0, 2), 10000);

        aux.onOptionsItemSelected(new RoboMenuItem(R.id.MenuSaveFileAUX));
        // Save to file asks for a name in a dialog whose view is the text field.
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) shadowOf(name).getView()).setText("quad");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted, so the file exists before the model is changed.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing ARM's box in the model after saving lets the load below prove that it restores
        // the file's value.
        App.getInstance().mspProtocol.pidAux.AUXCheckbox[0][2] = false;

        aux.onOptionsItemSelected(new RoboMenuItem(R.id.MenuOpenFileAUX));
        // Open file starts the file picker for a result; the same intent is reused later to
        // deliver the answer.
        Intent pick = shadowOf(aux).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // The first entry is picked; the assertion below shows it is the quad.aux just written.
        shadowOf((android.widget.ListView) shadowOf(picker).getContentView()).performItemClick(0);
        assertEquals("quad.aux", shadowOf(picker).getResultIntent().getStringExtra("fileName"));
        ((CheckBox) ((TableRow) ((TableLayout) aux.findViewById(R.id.table_layout)).getChildAt(2)).findViewWithTag("2")).setChecked(false);
        // The row 2 box was unchecked in the view just before this, so both the view and the model
        // must come back checked from the file.
        shadowOf(aux).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertTrue(box(aux, 0, 2));
        assertTrue(App.getInstance().mspProtocol.pidAux.AUXCheckbox[0][2]);
    }

    @Test
    public void aFileWithOtherFlightModesIsRefused() {
        FromLauncher.connect(FcStandIn.load("standin/multiwii.fc"), true);
        AUXActivityNEW aux = FromLauncher.open(R.string.SetCheckboxes, AUXActivityNEW.class);
        FcLink.runUntil(() -> box(aux, 0, 2), 10000);
        Boolean[] one = new Boolean[12]; // a file saved with a single flight mode
        java.util.Arrays.fill(one, true);
        // Written straight into the AUX folder, so the screen's open path finds it by name.
        SerializeObjectsClass.SerializeObject(new Boolean[][]{one}, Folders.FULL_PATH_TO_MWI_AUX_FOLDER + "/one.aux");

        aux.onOptionsItemSelected(new RoboMenuItem(R.id.MenuOpenFileAUX));
        // Skips the picker and hands the screen a result naming one.aux.
        shadowOf(aux).receiveResult(shadowOf(aux).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("fileName", "one.aux"));
        // A file with one mode, against the FC's several, is refused with an Error dialog.
        assertEquals(aux.getString(R.string.Error), shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        Connected.menu(aux, R.id.MenuSaveCheckbox, true); // sends the boxes read from the FC
        // The FC's boxes survive both the refused load and the save.
        FcLink.runUntil(() -> box(aux, 0, 2), 10000);
    }

    @Test
    public void oneFlightModeOnExtendedAux() {
        FcStandIn fc = FcStandIn.load("standin/multiwii.fc");
        fc.put(100, new byte[]{(byte) 240, 3, 0, 0x35, 0, 0, 0x70}); // capabilities with extended AUX
        // There is only one mode name, so the table has a single mode row.
        fc.put(116, "ARM;".getBytes());
        fc.put(113, new byte[]{0, 0, 0x10, 0}); // AUX3 position 5 of 6: bit 20
        FromLauncher.connect(fc, true);
        AUXActivityNEW aux = FromLauncher.open(R.string.SetCheckboxes, AUXActivityNEW.class);

        // Column 20 is the bit set in the 113 reply, read on the extended layout.
        FcLink.runUntil(() -> box(aux, 0, 20), 10000);
        // The extended layout adds the AUX36 view.
        assertNotNull(aux.findViewById(R.id.AUX36));
        FcLink.tapUntil(() -> Connected.menu(aux, R.id.MenuSaveCheckbox, true), () -> last(fc, 203) != null, 10000);
        // The written payload equals the 113 reply, so the bit goes back where it was read.
        assertArrayEquals(new byte[]{0, 0, 0x10, 0}, last(fc, 203).payload);
    }
}
