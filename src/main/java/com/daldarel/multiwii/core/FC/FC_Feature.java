package com.daldarel.multiwii.core.FC;

/**
 * One bit of the firmware's feature mask.
 */
public class FC_Feature {
    public int bit;
    public String name;
    public String description;
    public boolean State = false;
    /**
     * False for the features the configuration screen shows with their own controls.
     */
    public boolean addToOtherList;

    public FC_Feature(int bit, String name, String description, boolean addToOtherList) {
        this.bit = bit;
        this.name = name;
        this.description = description;
        this.addToOtherList = addToOtherList;
    }

    public String getNameAndDescription() {
        return description.isEmpty() ? name : name + " (" + description + ")";
    }

    @Override
    public String toString() {
        return getNameAndDescription();
    }
}
