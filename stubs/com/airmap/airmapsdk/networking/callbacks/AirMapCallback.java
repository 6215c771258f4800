/* Stand-in for the AirMap SDK (not served here): the answer of a request. */
package com.airmap.airmapsdk.networking.callbacks;

import com.airmap.airmapsdk.AirMapException;

public interface AirMapCallback<T> {
    void onSuccess(T response);

    void onError(AirMapException e);
}
