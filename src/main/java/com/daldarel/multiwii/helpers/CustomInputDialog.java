package com.daldarel.multiwii.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldarel.multiwii.R;

/**
 * Edits a field in a dialog. The field's tag "min;max;step;precision[;name]" (see
 * Functions.GetTextFieldProperties) gives the title; the value entered is kept within min..max
 * and written back with the tag's number of decimals.
 */
public class CustomInputDialog {

    public static void ShowCustomDialogOnClick(View v, Activity activity) {
        final TextView field = (TextView) v;
        final Functions.TextFieldProperties properties = Functions.GetTextFieldProperties(field);
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(field.getText());

        new AlertDialog.Builder(activity)
                .setTitle(properties.name)
                .setView(input)
                .setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        float value;
                        try {
                            value = Float.parseFloat(input.getText().toString().replace(",", "."));
                        } catch (NumberFormatException e) {
                            return; // nothing entered: the field keeps its value
                        }
                        value = Math.max(properties.min_t, Math.min(properties.max_t, value));
                        field.setText(Functions.FormatFloat(value, properties.precision_t));
                    }
                })
                .setNegativeButton(activity.getString(R.string.Cancel), null)
                .show();
    }
}
