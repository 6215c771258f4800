package com.daldarel.multiwii.helpers.AirMap;

import com.google.gson.JsonArray;

/**
 * The airspace status answer whose data is a list: {"status": "success", "data": [...]}.
 */
public class AirMapResponse2 {
    String status;
    JsonArray data;

    public String getStatus() {
        return status;
    }
}
