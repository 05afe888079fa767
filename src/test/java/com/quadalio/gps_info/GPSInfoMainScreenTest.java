package com.quadalio.gps_info;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.quadalio.gps_info_logging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPSInfoMainScreenTest {

    @Test
    public void startsWithPermissionsAndShowsGpsFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        GPSInfoMainScreen activity = Robolectric.buildActivity(GPSInfoMainScreen.class).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5007);
        fix.setLongitude(-0.1246);
        fix.setTime(System.currentTimeMillis());
        fix.setExtras(new Bundle());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("51.5007\u00B0", ((TextView) activity.findViewById(R.id.gpsLatitudeText_EnterID)).getText().toString());
        assertEquals("-0.1246\u00B0", ((TextView) activity.findViewById(R.id.gpsLongitudeText_EnterID)).getText().toString());
    }
}
