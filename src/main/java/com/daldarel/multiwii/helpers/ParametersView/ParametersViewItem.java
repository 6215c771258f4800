/*
 * Holds one parameter row: a key, label, description, optional section title, hidden flag and one
 * typed value. The Type chosen at construction decides which value field is live. getValueString,
 * getValueSwitch, getValueFloat and the setValue overloads all switch on it, returning fallbacks
 * or throwing UnsupportedOperationException for other types. Spinner items store the selected
 * entry's value rather than its list position, and convert between the two by scanning
 * valuesSpinner.
 */
package com.daldarel.multiwii.helpers.ParametersView;

import android.support.annotation.Nullable;

import java.util.List;

public class ParametersViewItem {
    private String key;
    private String name;
    private int valueInteger;
    private float valueFloat;
    private String valueString;
    /**
     * Choices for Spinner items, and selectedSpinnerValue is matched against their getValue
     * results.
     */
    private List<ValuesListView> valuesSpinner;
    /**
     * Holds an entry's value, not an index. It stays 0 until set, which shows as N/A when no entry
     * has value 0.
     */
    private int selectedSpinnerValue = 0;
    private String description;
    private Type type;
    /**
     * State of Switch items, shown as On or Off by getValueString.
     */
    private boolean valueCheckBox;
    private String separatorTitle;
    private boolean isHidden = false;

    public enum Type {
        Integer, Float, String, Spinner, Switch, Button, NotEditable
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValueInteger() {
        return valueInteger;
    }

    public void setValueInteger(int valueInteger) {
        this.valueInteger = valueInteger;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isValueCheckBox() {
        return valueCheckBox;
    }

    public void setValueCheckBox(boolean valueCheckBox) {
        this.valueCheckBox = valueCheckBox;
    }

    public String getSeparatorTitle() {
        return separatorTitle;
    }

    public void setSeparatorTitle(String separatorTitle) {
        this.separatorTitle = separatorTitle;
    }

    public List<ValuesListView> getValuesSpinner() {
        return valuesSpinner;
    }

    public void setValuesSpinner(List<ValuesListView> valuesSpinner) {
        this.valuesSpinner = valuesSpinner;
    }

    public int getSelectedSpinnerValue() {
        return selectedSpinnerValue;
    }

    public void setSelectedSpinnerValue(int selectedSpinnerValue) {
        this.selectedSpinnerValue = selectedSpinnerValue;
    }

    /**
     * Converts a list position, such as the dialog's tap index, into that entry's value. An
     * out-of-range position throws from the list.
     */
    public void setSelectedSpinerItem(int position) {
        this.selectedSpinnerValue = getValuesSpinner().get(position).getValue();
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }


    /**
     * The constructor is chosen by the Java type of the value argument. An int literal therefore
     * picks the int constructor even for a Float item, leaving valueFloat at 0.
     */
    public ParametersViewItem(String key,Type type ,String name,String description, float valueFloat, @Nullable String separatorTitle) {
        this.key = key;
        this.type = type;
        this.name = name;
        this.description = description;
        this.valueFloat = valueFloat;
        this.separatorTitle = separatorTitle;
    }
    public ParametersViewItem(String key,Type type ,String name,String description, int valueInteger,@Nullable String separatorTitle) {
        this.key = key;
        this.type = type;
        this.name = name;
        this.description = description;
        this.valueInteger = valueInteger;
        this.separatorTitle = separatorTitle;
    }
    public ParametersViewItem(String key,Type type, String name,String description, String valueString,@Nullable String separatorTitle) {
        this.key = key;
        this.type = type;
        this.name = name;
        this.description = description;
        this.valueString = valueString;
        this.separatorTitle = separatorTitle;
    }
    /**
     * selectedSpinnerValue here is an entry value, not a position in valuesSpinner.
     */
    public ParametersViewItem(String key,Type type, String name,String description, List<ValuesListView> valuesSpinner,int selectedSpinnerValue,@Nullable String separatorTitle) {
        this.key = key;
        this.type = type;
        this.name = name;
        this.description = description;
        this.valuesSpinner = valuesSpinner;
        this.selectedSpinnerValue = selectedSpinnerValue;
        this.separatorTitle = separatorTitle;
    }
    public ParametersViewItem(String key,Type type, String name,String description, boolean valueboolean,@Nullable String separatorTitle) {
        this.key = key;
        this.type = type;
        this.name = name;
        this.description = description;
        this.valueCheckBox = valueboolean;
        this.separatorTitle = separatorTitle;
    }
    /**
     * Text shown in the list: Integer 5 gives 5, Float 2.5 gives 2.5, and Switch gives On or Off.
     * Button and NotEditable reuse valueString, which only the String constructor or
     * setValue(String) fills.
     */
    public String getValueString() {
        switch (this.type) {
            case Integer:
                return String.valueOf(valueInteger);
            case Float:
                return String.valueOf(valueFloat);
            case String:
                return valueString;
            case Spinner:
                // With an entry named Low of value 1 and one named High of value 2, a stored value
                // of 2 finds position 1 and returns High (2). A value that no entry has gives N/A.
                int spinnerPosition = getSpinnerPositionFromValue(selectedSpinnerValue);
                if (spinnerPosition == -1) {
                    return "N/A";
                }
                return valuesSpinner.get(spinnerPosition).getName() + " (" + String.valueOf(valuesSpinner.get(spinnerPosition).getValue() +")");
            case Switch:
                return valueCheckBox==true?"On":"Off";
            case Button: return valueString;
            case NotEditable: return valueString;
            default:
                return "N/A";
        }
    }
    /**
     * Returns the first match, so duplicate values resolve to the earlier entry, and -1 means no
     * match.
     */
    private int getSpinnerPositionFromValue(int val) {
        for (int i = 0; i < valuesSpinner.size(); i++) {
            if (valuesSpinner.get(i).getValue() == val) {
                return i;
            }
        }
        return -1;
    }
    public boolean getValueSwitch() {
        switch (this.type) {
            case Switch:
                return valueCheckBox;
            default:
                return false;
        }
    }

    public float getValueFloat() {
        switch (this.type) {
            case Float:
                return valueFloat;
            default:
                // -1 is a fallback for non-Float items and cannot be told apart from a stored -1.
                return -1;
        }
    }

    /**
     * Parses by type, and a NumberFormatException from parseInt or parseFloat propagates with the
     * old value untouched, which is how the dialog keeps it. Spinner, Switch and Button items
     * throw.
     */
    public void setValue(String s) {
        switch (this.type) {
            case Integer:
                this.valueInteger = Integer.parseInt(s);
                break;
            case Float:
                this.valueFloat = Float.parseFloat(s);
                break;
            case String:
                this.valueString = s;
                break;
            case NotEditable:
                this.valueString = s;
                break;
            default:
                throw new UnsupportedOperationException("not possible");
        }
    }

    /**
     * An int on a Float item is widened, so 3 stores 3.0.
     */
    public void setValue(int i) {
        switch (this.type) {
            case Integer:
                this.valueInteger = i;
                break;
            case Float:
                this.valueFloat = i;
                break;
            default:
                throw new UnsupportedOperationException("not possible");
        }
    }

    public void setValue(float f) {
        switch (this.type) {
            case Float:
                this.valueFloat = f;
                break;
            default:
                throw new UnsupportedOperationException("not possible");

        }
    }

    public void setValue(boolean b) {
        switch (this.type) {
            case Switch:
                this.valueCheckBox = b;
                break;
            default:
                throw new UnsupportedOperationException("not possible");

        }
    }

    /**
     * Returns the label, so anything that lists items by toString shows the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
