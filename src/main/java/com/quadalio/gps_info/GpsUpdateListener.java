package com.quadalio.gps_info;

import android.location.Location;

/**
 * Location is null for enable, disable and status events; gpsState carries the provider name.
 */
public interface GpsUpdateListener {
    //update the data related to the GPS
    void onProviderChanged(Location location, String gpsState);

    void onProviderStatusChanged(Location location, String gpsState, int stateCode);
}
