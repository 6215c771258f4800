package com.daldarel.multiwii.helpers.AirMap;

import com.google.gson.JsonObject;

/**
 * The airspace status answer whose data is one object: {"status": "success", "data": {...}}.
 */
public class AirMapResponse {
    String status;
    JsonObject data;

    public String getStatus() {
        return status;
    }
}
