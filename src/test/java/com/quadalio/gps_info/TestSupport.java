package com.quadalio.gps_info;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/** What the tests share: the user's permissions and location setting, and the fed GPS receiver. */
final class TestSupport {
    static final long NOW = System.currentTimeMillis();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowLegacyGpsLocationManager receiver() {
        return Shadow.extract(app().getSystemService(LocationManager.class));
    }

    /** The user allows both location permissions and turns location on (GPS and network). */
    static void allowLocation() {
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        receiver().setLocationEnabled(true);
    }

    static Location fix(String provider, double latitude, double longitude, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(time);
        fix.setExtras(new Bundle());
        return fix;
    }

    /** Feeds a fix through the receiver and lets the main looper deliver it. */
    static void feed(Location fix) {
        receiver().simulateLocation(fix);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}
