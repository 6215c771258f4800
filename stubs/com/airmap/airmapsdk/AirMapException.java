/* Stand-in for the AirMap SDK (not served here): the error its callbacks report. */
package com.airmap.airmapsdk;

public class AirMapException extends Exception {
    public AirMapException(String message) {
        super(message);
    }
}
