/*
 * Adapts framework location callbacks to a GpsUpdateListener: enable, disable and fix events go to
 * onProviderChanged, and status changes go to onProviderStatusChanged.
 */
package com.quadalio.gps_info;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationForwarder implements LocationListener {
    private GpsUpdateListener listener;

    public LocationForwarder(GpsUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status and enable/disable events carry no fix, so the location argument is null and the
        // provider name fills the state slot.
        if (listener != null) listener.onProviderStatusChanged(null, provider, status);
    }

    @Override
    public void onProviderEnabled(String provider) { if (listener != null) listener.onProviderChanged(null, provider); }

    @Override
    public void onProviderDisabled(String provider) { if (listener != null) listener.onProviderChanged(null, provider); }

    @Override
    public void onLocationChanged(Location location) { if (listener != null) listener.onProviderChanged(location, location.getProvider()); }
}
