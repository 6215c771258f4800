/*
 * Draws one list row per parameter item, reusing recycled row views when offered. A recycled row
 * keeps whatever the previous item left, so every pass resets the switch, value text, edit icon,
 * description, separator and name. These are set afresh from the item's type, description,
 * separator title and hidden flag. The shown value text comes from the item's getValueString, and
 * the switch state comes from getValueSwitch.
 */
package com.daldarel.multiwii.helpers.ParametersView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.daldarel.multiwii.R;

import java.util.List;

public class ParametersViewCustomAdapter extends ArrayAdapter<ParametersViewItem> {

    public ParametersViewCustomAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public ParametersViewCustomAdapter(Context context, int resource, List<ParametersViewItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a row from an earlier call, and inflating only when it is null avoids
        // creating a view per item while scrolling.
        View tempView = convertView;
        if (tempView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            tempView = vi.inflate(R.layout.parametrs_view_item_layout, null);

        }
        ParametersViewItem parametersViewItem = getItem(position);
        if (parametersViewItem != null) {
            TextView nameTV = (TextView) tempView.findViewById(R.id.textViewName);
            TextView valueTV = (TextView) tempView.findViewById(R.id.textViewValue);
            TextView descriptionTV = (TextView) tempView.findViewById(R.id.textViewDescription);
            TextView separatorTV = (TextView) tempView.findViewById(R.id.separator);
            Switch switchOnOff = (Switch) tempView.findViewById(R.id.switchBoolean);
            ImageView editImageView = (ImageView) tempView.findViewById(R.id.editImage);
            // a recycled Button row may still show the touch icon
            editImageView.setImageResource(android.R.drawable.ic_menu_edit);

            // Every branch except Switch hides the switch and shows the value text. The switch is
            // still set from getValueSwitch, which is false for non-Switch items. Editable types
            // show the edit icon and Button shows the touch icon. NotEditable sets the icon
            // INVISIBLE, which keeps its space in the row.
            switch (parametersViewItem.getType()){
                case Integer:
                    if(switchOnOff!=null) {
                        switchOnOff.setVisibility(View.GONE);
                        switchOnOff.setChecked(parametersViewItem.getValueSwitch());
                    }
                    if(valueTV!=null) {
                        valueTV.setVisibility(View.VISIBLE);
                        valueTV.setText(parametersViewItem.getValueString());
                        editImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Float: if(switchOnOff!=null) {
                    switchOnOff.setVisibility(View.GONE);
                    switchOnOff.setChecked(parametersViewItem.getValueSwitch());
                }
                    if(valueTV!=null) {
                        valueTV.setVisibility(View.VISIBLE);
                        valueTV.setText(parametersViewItem.getValueString());
                        editImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case String: if(switchOnOff!=null) {
                    switchOnOff.setVisibility(View.GONE);
                    switchOnOff.setChecked(parametersViewItem.getValueSwitch());
                }
                    if(valueTV!=null) {
                        valueTV.setVisibility(View.VISIBLE);
                        valueTV.setText(parametersViewItem.getValueString());
                        editImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Spinner: if(switchOnOff!=null) {
                    switchOnOff.setVisibility(View.GONE);
                    switchOnOff.setChecked(parametersViewItem.getValueSwitch());
                }
                    if(valueTV!=null) {
                        valueTV.setVisibility(View.VISIBLE);
                        valueTV.setText(parametersViewItem.getValueString());
                        editImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                // For Switch rows the switch replaces the value text, and the icon is only reshown
                // when the layout has a switch.
                case Switch: if(switchOnOff!=null) {
                    switchOnOff.setChecked(parametersViewItem.getValueSwitch());
                    switchOnOff.setVisibility(View.VISIBLE);
                    if (valueTV != null) {
                        valueTV.setVisibility(View.GONE);
                    }
                    editImageView.setVisibility(View.VISIBLE);
                }
                    break;
                // Button rows show their text as the value and swap in the touch icon, which the
                // reset above undoes on the next reuse.
                case Button: if(switchOnOff!=null) {
                    switchOnOff.setVisibility(View.GONE);
                    switchOnOff.setChecked(parametersViewItem.getValueSwitch());
                }
                    if(valueTV!=null) {
                        valueTV.setVisibility(View.VISIBLE);
                        valueTV.setText(parametersViewItem.getValueString());
                        editImageView.setVisibility(View.VISIBLE);
                        editImageView.setImageResource(R.drawable.ic_touch_app_black_24dp);
                    }
                    break;
                case NotEditable: if(switchOnOff!=null) {
                    switchOnOff.setVisibility(View.GONE);
                    switchOnOff.setChecked(parametersViewItem.getValueSwitch());
                }
                    if(valueTV!=null) {
                        valueTV.setVisibility(View.VISIBLE);
                        valueTV.setText(parametersViewItem.getValueString());
                    }
                    editImageView.setVisibility(View.INVISIBLE);
                    break;
            }
            if (nameTV != null) {
                nameTV.setText(parametersViewItem.getName());
            }

            if (descriptionTV != null) {
                // Hidden for Button rows and for empty descriptions. A null description would
                // throw at isEmpty.
                if(parametersViewItem.getDescription().isEmpty() || parametersViewItem.getType()==ParametersViewItem.Type.Button){
                    descriptionTV.setVisibility(View.GONE);
                }
                else{
                    // recycled rows may have hidden the description before
                    descriptionTV.setVisibility(View.VISIBLE);
                }
                descriptionTV.setText(parametersViewItem.getDescription());
            }

            if (separatorTV != null) {
                // A non-null title puts a section header above this row, and null removes one that
                // a recycled row may carry.
                if(parametersViewItem.getSeparatorTitle()!=null) {
                    separatorTV.setVisibility(View.VISIBLE);
                    separatorTV.setText(parametersViewItem.getSeparatorTitle());
                }
                else{
                    separatorTV.setVisibility(View.GONE);
                }
            }

            // Hidden items collapse everything but the separator, so a hidden item can still carry
            // a section header. These calls have no null checks, so this path expects the layout
            // to contain every one of these views.
            if(parametersViewItem.isHidden()) {
                nameTV.setVisibility(View.GONE);
                valueTV.setVisibility(View.GONE);
                descriptionTV.setVisibility(View.GONE);
                switchOnOff.setVisibility(View.GONE);
                editImageView.setVisibility(View.GONE);
            }
            else{
                // Only the name needs reshowing here, since the switch and blocks above already
                // restored the other views for visible items.
                nameTV.setVisibility(View.VISIBLE);
            }
        }
        // Returned even when getItem gives null, in which case the row keeps whatever a recycled
        // view last showed.
        return tempView;
    }

}
