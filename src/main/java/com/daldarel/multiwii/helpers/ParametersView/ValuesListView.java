package com.daldarel.multiwii.helpers.ParametersView;

/**
 * One entry of a Spinner row: the name the picker shows and the value the row stores.
 */
public class ValuesListView {
    private String name;
    private int value;

    public ValuesListView(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
