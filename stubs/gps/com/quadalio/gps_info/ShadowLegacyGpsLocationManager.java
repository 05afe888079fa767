/*
 * Stand-in for the phone's GPS receiver behind the legacy GpsStatus interface, which the app's
 * GPS Log and Satellite Data screens use. Robolectric's own LocationManager shadow refuses
 * GpsStatus listeners above API 30, and the framework's addNmeaListener(GpsStatus.NmeaListener)
 * never delivers, so this shadow keeps those listeners itself and hands them what a run feeds
 * through simulateGnssStatus, simulateGnssStatusStarted, simulateGnssStatusFirstFix,
 * simulateGnssStatusStopped and simulateNmeaMessage, on the main looper. Registered for every
 * Robolectric run in robolectric.properties.
 */
package com.quadalio.gps_info;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("deprecation")
@Implements(LocationManager.class)
public class ShadowLegacyGpsLocationManager extends ShadowLocationManager {
    private final List<GpsStatus.Listener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<GpsStatus.NmeaListener> nmeaListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GnssStatus lastGnssStatus = new GnssStatus.Builder().build();
    private int timeToFirstFix;

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (!statusListeners.contains(listener)) statusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        statusListeners.remove(listener);
    }

    /** The satellites of the latest simulated status and the simulated first-fix time; a given status object is not refilled. */
    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastGnssStatus, timeToFirstFix);
    }

    @Implementation
    protected boolean addNmeaListener(GpsStatus.NmeaListener listener) {
        if (!nmeaListeners.contains(listener)) nmeaListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeNmeaListener(GpsStatus.NmeaListener listener) {
        nmeaListeners.remove(listener);
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        super.simulateGnssStatus(status);
        lastGnssStatus = status;
        postGpsStatusEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    @Override
    public void simulateGnssStatusStarted() {
        super.simulateGnssStatusStarted();
        postGpsStatusEvent(GpsStatus.GPS_EVENT_STARTED);
    }

    @Override
    public void simulateGnssStatusFirstFix(int ttff) {
        super.simulateGnssStatusFirstFix(ttff);
        timeToFirstFix = ttff;
        postGpsStatusEvent(GpsStatus.GPS_EVENT_FIRST_FIX);
    }

    @Override
    public void simulateGnssStatusStopped() {
        super.simulateGnssStatusStopped();
        postGpsStatusEvent(GpsStatus.GPS_EVENT_STOPPED);
    }

    private void postGpsStatusEvent(final int event) {
        for (final GpsStatus.Listener listener : statusListeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGpsStatusChanged(event);
                }
            });
        }
    }

    @Override
    public void simulateNmeaMessage(final String message, final long timestamp) {
        super.simulateNmeaMessage(message, timestamp);
        for (final GpsStatus.NmeaListener listener : nmeaListeners) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNmeaReceived(timestamp, message);
                }
            });
        }
    }
}
