/*
 * Maps a tagged cell's range onto NumberPicker indexes 0..n, where index i stands for min +
 * i*step. The text helper turns an index into the shown string, both for the picker rows and for
 * the value written back. The text written back is what EZGUIActivity.GetTextTV later parses.
 */
package com.daldarel.multiwii.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldarel.multiwii.R;

/**
 * Click listener for tagged number cells ("min;max;step;precision[;name]"): it offers the values
 * from min to max in steps, starting at the shown one, and on OK writes the picked value with
 * precision decimals and a dot, and marks the cell as edited.
 */
public class NumberPickerNew implements View.OnClickListener {
    private final Activity activity;

    public NumberPickerNew(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final TextView TV = (TextView) v;
        final Functions.TextFieldProperties p = Functions.GetTextFieldProperties(TV);
        // When no properties come back, the click does nothing.
        if (p == null) return;
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        // min 0, max 2 and step 0.1 give (2 - 0) / 0.1 = 20, so the picker offers indexes 0..20,
        // which is 21 values.
        picker.setMaxValue(Math.round((p.max_t - p.min_t) / p.step_t));
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return text(p, i);
            }
        });
        try {
            float shown = Float.parseFloat(TV.getText().toString().replace(",", "."));
            // With min 0 and step 0.05, a shown value of 0.45 gives index 9.
            picker.setValue(Math.round((shown - p.min_t) / p.step_t));
        } catch (NumberFormatException e) {
            // Text that isn't a number starts the picker at min.
            picker.setValue(0);
        }
        new AlertDialog.Builder(activity)
                .setTitle(p.name)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TV.setText(text(p, picker.getValue()));
                        // The edited background stays until SetTextTVandClearBackground sets
                        // table_cell_bg again after a read.
                        TV.setBackgroundResource(R.drawable.table_cell_bg_edited);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static String text(Functions.TextFieldProperties p, int index) {
        // Any comma becomes a dot, so the text parses the same way in onClick and in GetTextTV.
        return Functions.FormatFloat(p.min_t + index * p.step_t, p.precision_t).replace(",", ".");
    }
}
