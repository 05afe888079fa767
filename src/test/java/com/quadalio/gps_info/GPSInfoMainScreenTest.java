/*
 * Drives the main GPS info screen through Robolectric. Each case sets permissions, location
 * settings and stored preferences, builds the activity through its lifecycle, then feeds location
 * fixes or provider changes through the TestSupport helpers and reads the resulting text out of
 * the view tree. The permission state present at setup() decides whether the screen starts from a
 * permission request or from live providers. The shared preferences file SettingsActivityPrefs is
 * what carries units, update rates and provider choices from the settings screen to the main
 * screen. Some cases call screen methods such as refreshViews, formatSpeed and the rate getters
 * directly, to check one rule on its own.
 */
package com.quadalio.gps_info;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.quadalio.gps_info.TestSupport.NOW;
import static com.quadalio.gps_info.TestSupport.allowLocation;
import static com.quadalio.gps_info.TestSupport.app;
import static com.quadalio.gps_info.TestSupport.click;
import static com.quadalio.gps_info.TestSupport.feed;
import static com.quadalio.gps_info.TestSupport.fix;
import static com.quadalio.gps_info.TestSupport.idle;
import static com.quadalio.gps_info.TestSupport.receiver;
import static com.quadalio.gps_info.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quadalio.gps_info_logging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSInfoMainScreenTest {
    /**
     * Same pattern as the screen's two-line time text, including the space before the newline.
     * Both format in this JVM's default zone and locale, so the strings match exactly.
     */
    private static String shownTime(long time) {
        return new SimpleDateFormat("h:mm:ss a \nMM/dd/yy").format(new Date(time));
    }

    /**
     * Returns the value column, child 1, of each TableRow in screen order. Heading TextViews
     * between rows are skipped, so the list compares field values only.
     */
    private static List<String> shownValues(GPSInfoMainScreen activity) {
        ViewGroup table = (ViewGroup) activity.findViewById(R.id.gpsLatitudeText_EnterID).getParent().getParent();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child instanceof TableRow) values.add(((TextView) ((TableRow) child).getChildAt(1)).getText().toString());
        }
        return values;
    }

    /**
     * The ad banner is the last child of the wrapper. The cast fails if anything is added after it
     * in the layout.
     */
    private static AdView banner(GPSInfoMainScreen activity) {
        ViewGroup wrapper = activity.findViewById(R.id.mainScreenWrapperHolderID);
        return (AdView) wrapper.getChildAt(wrapper.getChildCount() - 1);
    }

    /**
     * With no permissions granted, setup() makes the screen request both with code 0 and show the
     * not-granted text.
     */
    @Test
    public void startAsksForLocationPermissionsThenShowsBothProviders() {
        ActivityController<GPSInfoMainScreen> controller = Robolectric.buildActivity(GPSInfoMainScreen.class).setup();
        GPSInfoMainScreen activity = controller.get();

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertEquals("GPS Permission not Granted", text(activity, R.id.currentGPSStatusText_EnterID));
        assertEquals("Network Permission not Granted", text(activity, R.id.currentWifiStatusText_EnterID));
        assertEquals("-", text(activity, R.id.gpsLatitudeText_EnterID));
        assertFalse(activity.findViewById(R.id.viewGPSLogButtonID).isEnabled());
        assertFalse(activity.findViewById(R.id.viewSatelliteDataButtonID).isEnabled());
        assertEquals(View.VISIBLE, banner(activity).getVisibility());

        // The permission dialog covers the screen; the user allows both
        controller.pause();
        allowLocation();
        // The result is delivered by hand, with the same permission array the screen asked for.
        activity.onRequestPermissionsResult(0, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();

        assertEquals("On - No Status", text(activity, R.id.currentGPSStatusText_EnterID));
        assertEquals("On - No Status", text(activity, R.id.currentWifiStatusText_EnterID));
        assertEquals("Working...", text(activity, R.id.gpsLatitudeText_EnterID));
        assertEquals("\nNo Fix Yet...", text(activity, R.id.wifiFirstFixTimeText_EnterID));
        assertEquals("0", text(activity, R.id.gpsSatellitesUsedText_EnterID));
        assertTrue(activity.findViewById(R.id.viewGPSLogButtonID).isEnabled());
        // Exactly one request per provider shows that pause and resume did not register the
        // listeners twice.
        assertEquals(1, receiver().getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, receiver().getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void gpsFixFillsTheGpsFieldsAndStatusFollowsTheProvider() {
        allowLocation();
        GPSInfoMainScreen activity = Robolectric.buildActivity(GPSInfoMainScreen.class).setup().get();
        // The first fix is one minute old, so the first-fix time and the update time can later be
        // told apart.
        Location first = fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW - 60000);
        first.setAccuracy(4.5f);
        first.setAltitude(35);
        first.setSpeed(10);
        // The satellite count is read from the fix's extras under the key satellites, giving "7"
        // below.
        first.getExtras().putInt("satellites", 7);
        feed(first);

        assertEquals("51.5007\u00B0", text(activity, R.id.gpsLatitudeText_EnterID));
        assertEquals("-0.1246\u00B0", text(activity, R.id.gpsLongitudeText_EnterID));
        assertEquals("4.5 m", text(activity, R.id.gpsAccuracyText_EnterID));
        assertEquals("35 m", text(activity, R.id.gpsAltitudeText_EnterID));
        // Default units are mph: 10 m/s × 2.23694 = 22.3694, shown as 22.37.
        assertEquals("22.37 mph", text(activity, R.id.gpsSpeedText_EnterID));
        // No bearing was set on this fix, so the field shows "Not Available" rather than 0.
        assertEquals("Not Available", text(activity, R.id.gpsBearingText_EnterID));
        assertEquals(shownTime(NOW - 60000), text(activity, R.id.gpsUpdateTimeText_EnterID));
        assertEquals(shownTime(NOW - 60000), text(activity, R.id.gpsFirstFixTimeText_EnterID));
        assertEquals("7", text(activity, R.id.gpsSatellitesUsedText_EnterID));
        assertEquals("On - No Status", text(activity, R.id.currentGPSStatusText_EnterID));
        // A GPS fix leaves the network fields at their waiting text.
        assertEquals("Working...", text(activity, R.id.wifiLatitudeText_EnterID));

        Location second = fix(LocationManager.GPS_PROVIDER, 51.5008, -0.1246, NOW);
        second.setBearing(90.5f);
        feed(second);
        assertEquals(shownTime(NOW), text(activity, R.id.gpsUpdateTimeText_EnterID));
        // The first-fix time keeps the first fix (NOW - 60000) after a newer one arrives.
        assertEquals(shownTime(NOW - 60000), text(activity, R.id.gpsFirstFixTimeText_EnterID));
        assertEquals("90.5\u00B0", text(activity, R.id.gpsBearingText_EnterID));

        // The status callback goes to every listener registered for GPS, so the screen sees it
        // whatever listener it holds.
        for (android.location.LocationListener listener : receiver().getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
            listener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
        }
        assertEquals("On - Available", text(activity, R.id.currentGPSStatusText_EnterID));

        // The user turns GPS alone off in the location settings
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        // The location mode and the GPS provider flag are both switched off for GPS only. idle()
        // then runs the queued work the change triggers before the fields are read.
        receiver().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals("GPS Module is Off", text(activity, R.id.currentGPSStatusText_EnterID));
        assertEquals("-", text(activity, R.id.gpsLatitudeText_EnterID));
        // Disabling GPS resets its fields to dashes and turns off both buttons that need GPS,
        // while the network status is untouched.
        assertEquals("\n-", text(activity, R.id.gpsFirstFixTimeText_EnterID));
        assertFalse(activity.findViewById(R.id.viewGPSLogButtonID).isEnabled());
        assertFalse(activity.findViewById(R.id.viewSatelliteDataButtonID).isEnabled());
        assertEquals("On - No Status", text(activity, R.id.currentWifiStatusText_EnterID));
    }

    @Test
    public void networkFixFillsTheNetworkFields() {
        allowLocation();
        GPSInfoMainScreen activity = Robolectric.buildActivity(GPSInfoMainScreen.class).setup().get();
        Location network = fix(LocationManager.NETWORK_PROVIDER, 48.8584, 2.2945, NOW);
        network.setAccuracy(20);
        network.setSpeed(0.5f);
        feed(network);

        assertEquals("48.8584\u00B0", text(activity, R.id.wifiLatitudeText_EnterID));
        assertEquals("2.2945\u00B0", text(activity, R.id.wifiLongitudeText_EnterID));
        // Accuracy 20 shows as "20 m". The fix has no altitude, so "Not Available" is shown.
        assertEquals("20 m", text(activity, R.id.wifiAccuracyText_EnterID));
        assertEquals("Not Available", text(activity, R.id.wifiAltitudeText_EnterID));
        // 0.5 m/s × 2.23694 = 1.118, shown as 1.12 mph.
        assertEquals("1.12 mph", text(activity, R.id.wifiSpeedText_EnterID));
        assertEquals(shownTime(NOW), text(activity, R.id.wifiUpdateTimeText_EnterID));
        assertEquals(shownTime(NOW), text(activity, R.id.wifiFirstFixTimeText_EnterID));
        assertEquals("On - No Status", text(activity, R.id.currentWifiStatusText_EnterID));
        assertEquals("Working...", text(activity, R.id.gpsLatitudeText_EnterID));
    }

    @Test
    public void settingsScreenStoresItsValuesAndTheyTakeEffectBackOnTheMainScreen() {
        allowLocation();
        ActivityController<GPSInfoMainScreen> controller = Robolectric.buildActivity(GPSInfoMainScreen.class).setup();
        GPSInfoMainScreen main = controller.get();
        click(main, R.id.settingsButtonID);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        // The main screen is paused and stopped while settings is in front, and it is started and
        // resumed again afterwards, as in real navigation.
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        assertEquals("1.0.4", settings.findPreference(settings.getString(R.string.VersionPrefScreenKey)).getSummary());
        ((ListPreference) settings.findPreference(settings.getString(R.string.General_SpeedListKey))).setValue("kmh");
        ((ListPreference) settings.findPreference(settings.getString(R.string.General_DistanceListKey))).setValue("ft");
        ((EditTextPreference) settings.findPreference(settings.getString(R.string.GPS_UpdateRateKey))).setText("2");
        ((EditTextPreference) settings.findPreference(settings.getString(R.string.GPS_UpdateRateMinDistanceKey))).setText("15");
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.GPS_EnableCoarseLocKey))).setChecked(false);
        // Mode 0 is private mode. The settings screen writes its values into this same file, and
        // the main screen reads them from it.
        SharedPreferences stored = app().getSharedPreferences("SettingsActivityPrefs", 0);
        assertEquals("kmh", stored.getString(settings.getString(R.string.General_SpeedListKey), null));
        settings.finish();

        controller.start().resume();
        // An update rate of 2 seconds becomes a 2000 ms request interval, and 15 becomes the
        // minimum distance in metres.
        assertEquals(2000, receiver().getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertEquals(15f, receiver().getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getMinUpdateDistanceMeters(), 0f);
        // With coarse location turned off in settings, no network request is made and the network
        // fields stay blank.
        assertTrue(receiver().getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertEquals("Disabled in App Settings", text(main, R.id.currentWifiStatusText_EnterID));
        assertEquals("-", text(main, R.id.wifiLatitudeText_EnterID));

        Location gps = fix(LocationManager.GPS_PROVIDER, 1, 2, NOW);
        gps.setSpeed(10);
        gps.setAltitude(100);
        feed(gps);
        // km/h is 10 m/s × 3.6 = 36. Feet is 100 m × 3.28084 = 328.084, shown as 328.08.
        assertEquals("36 km/h", text(main, R.id.gpsSpeedText_EnterID));
        assertEquals("328.08 ft", text(main, R.id.gpsAltitudeText_EnterID));
    }

    @Test
    public void blankNumberInSettingsGoesBackToItsDefault() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditTextPreference rate = (EditTextPreference) settings.findPreference(settings.getString(R.string.GPS_UpdateRateKey));
        rate.setText("3");
        // Clearing the field stores "0" in the preference and in the file rather than an empty
        // string.
        rate.setText("");

        assertEquals("0", rate.getText());
        assertEquals("0", app().getSharedPreferences("SettingsActivityPrefs", 0)
                .getString(settings.getString(R.string.GPS_UpdateRateKey), null));
    }

    @Test
    public void helpButtonOpensTheHelpText() {
        GPSInfoMainScreen main = Robolectric.buildActivity(GPSInfoMainScreen.class).setup().get();
        click(main, R.id.helpButtonID);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), opened.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, opened).setup().get();
        // The help screen is reached through the intent the main screen started, not built on its
        // own.
        assertTrue(text(help, R.id.helpTextID).contains("NMEA sentence"));
    }

    @Test
    public void rotationKeepsEveryShownValue() {
        allowLocation();
        ActivityController<GPSInfoMainScreen> controller = Robolectric.buildActivity(GPSInfoMainScreen.class).setup();
        // The older GPS fix comes first, so after rotation the first-fix time must still be NOW -
        // 60000 even though a newer GPS fix followed.
        Location gps = fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW - 60000);
        gps.setAccuracy(3);
        feed(gps);
        feed(fix(LocationManager.NETWORK_PROVIDER, 48.8584, 2.2945, NOW));
        feed(fix(LocationManager.GPS_PROVIDER, 51.5, -0.1, NOW));
        List<String> before = shownValues(controller.get());

        // recreate() replaces the activity as a configuration change does. idle() lets restored
        // state reach the views before they are compared.
        controller.recreate();
        idle();
        assertEquals(before, shownValues(controller.get()));
        assertEquals(shownTime(NOW - 60000), text(controller.get(), R.id.gpsFirstFixTimeText_EnterID));
    }

    @Test
    public void bannerShowsOnceAnAdLoadsAndHidesWhenLoadingFails() {
        // Only create() runs, so the banner starts hidden. idle() lets the ad load complete and
        // show it, and a failed load hides it again.
        GPSInfoMainScreen activity = Robolectric.buildActivity(GPSInfoMainScreen.class).create().get();
        AdView adView = banner(activity);
        assertEquals(View.GONE, adView.getVisibility());
        idle();
        assertEquals(View.VISIBLE, adView.getVisibility());
        adView.getAdListener().onAdFailedToLoad(3);
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void unitsConvertAsChosen() {
        GPSInfoMainScreen activity = Robolectric.buildActivity(GPSInfoMainScreen.class).setup().get();
        DecimalFormat df = new DecimalFormat("#.##");
        // The units live in static fields on ScreenState, so the formatters are checked without
        // going through preferences.
        GPSInfoMainScreen.ScreenState.speedUnits = "ms";
        assertEquals("10 m/s", activity.formatSpeed(df, 10f));
        GPSInfoMainScreen.ScreenState.speedUnits = "knots";
        // Knots is not converted, and the speed comes out in m/s. Likewise yd comes out in metres
        // below.
        assertEquals("10 m/s", activity.formatSpeed(df, 10f));
        GPSInfoMainScreen.ScreenState.speedUnits = "mph";
        // A null speed formats as 0 in the current unit.
        assertEquals("0 mph", activity.formatSpeed(df, null));
        GPSInfoMainScreen.ScreenState.distanceUnits = "ft";
        // 1 m × 3.28084 = 3.28084, shown as 3.28 ft.
        assertEquals("3.28 ft", activity.formatDistance(df, 1.0));
        GPSInfoMainScreen.ScreenState.distanceUnits = "yd";
        assertEquals("1 m", activity.formatDistance(df, 1.0));
    }

    @Test
    public void eachReasonAProviderCannotBeUsedShowsItsMessage() {
        // Only the coarse permission: GPS is refused, the network works
        shadowOf(app()).grantPermissions(ACCESS_COARSE_LOCATION);
        receiver().setLocationEnabled(true);
        GPSInfoMainScreen activity = Robolectric.buildActivity(GPSInfoMainScreen.class).setup().get();
        assertEquals("GPS Permission not Granted", text(activity, R.id.currentGPSStatusText_EnterID));
        assertEquals("On - No Status", text(activity, R.id.currentWifiStatusText_EnterID));

        // refreshViews() is called directly because no lifecycle event follows these changes. Each
        // call re-reads permissions, providers and the location mode.
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION);
        receiver().removeProvider(LocationManager.GPS_PROVIDER);
        activity.refreshViews();
        assertEquals("No GPS Provider", text(activity, R.id.currentGPSStatusText_EnterID));

        // With location mode off, the network status and times clear, and the satellite button
        // stays disabled.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        activity.refreshViews();
        assertEquals("Wi-Fi/Network Off", text(activity, R.id.currentWifiStatusText_EnterID));
        assertEquals("\n-", text(activity, R.id.wifiUpdateTimeText_EnterID));
        assertFalse(activity.findViewById(R.id.viewSatelliteDataButtonID).isEnabled());
    }

    @Test
    public void rationaleDialogAsksForBothPermissionsOnlyAfterOk() {
        PackageManager packageManager = app().getPackageManager();
        // When the screen should show a rationale for fine location, setup() shows a dialog and
        // requests nothing until the user presses OK.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        GPSInfoMainScreen activity = Robolectric.buildActivity(GPSInfoMainScreen.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The request is made through posted work, so the looper must run before it is recorded.
        idle();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void updateRatesAndDistancesAreParsedAndClamped() {
        GPSInfoMainScreen activity = Robolectric.buildActivity(GPSInfoMainScreen.class).setup().get();
        // One editor is reused for both batches. commit() writes synchronously, so the getters,
        // which read the file on each call, see the new values at once.
        SharedPreferences.Editor prefs = app().getSharedPreferences("SettingsActivityPrefs", 0).edit();
        prefs.putString(activity.getString(R.string.GPS_UpdateRateKey), "0.5");
        prefs.putString(activity.getString(R.string.WIFI_UpdateRateKey), "-1");
        prefs.putString(activity.getString(R.string.GPS_UpdateRateMinDistanceKey), "-20").commit();
        // Rates are in seconds: 0.5 s becomes 500 ms. A negative network rate falls back to 5000
        // ms, and a negative distance is clamped to 0.
        assertEquals(Long.valueOf(500), activity.getGpsUpdateRate());
        assertEquals(Long.valueOf(5000), activity.getWifiUpdateRate());
        assertEquals(Float.valueOf(0f), activity.getGpsMinDistance());

        prefs.putString(activity.getString(R.string.GPS_UpdateRateKey), "");
        prefs.putString(activity.getString(R.string.WIFI_UpdateRateKey), "").commit();
        // An empty string gives 0 for the GPS rate but the 5000 ms default for the network rate.
        assertEquals(Long.valueOf(0), activity.getGpsUpdateRate());
        assertEquals(Long.valueOf(5000), activity.getWifiUpdateRate());
    }
}
