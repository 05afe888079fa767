/*
 * Robolectric tests of the Satellite Data screen, reached the way a user gets there. The app
 * starts with location allowed, Satellite Data is pressed on the main screen, and the activity is
 * rebuilt from the intent that press started. Fixes and GNSS statuses go through the shared
 * receiver shadow, and the main looper is idled so listeners have run before the TextViews are
 * read. table() flattens the satellite TableLayout into strings so a whole table compares as one
 * list. The fields main and opened are set by openSatellites and reused by tests that return a
 * result or rebuild the activity.
 */
package com.quadalio.gps_info;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.GnssStatus.CONSTELLATION_BEIDOU;
import static android.location.GnssStatus.CONSTELLATION_GLONASS;
import static android.location.GnssStatus.CONSTELLATION_GPS;
import static android.location.GnssStatus.CONSTELLATION_QZSS;
import static android.location.GnssStatus.CONSTELLATION_SBAS;
import static com.quadalio.gps_info.TestSupport.NOW;
import static com.quadalio.gps_info.TestSupport.allowLocation;
import static com.quadalio.gps_info.TestSupport.app;
import static com.quadalio.gps_info.TestSupport.click;
import static com.quadalio.gps_info.TestSupport.feed;
import static com.quadalio.gps_info.TestSupport.fix;
import static com.quadalio.gps_info.TestSupport.idle;
import static com.quadalio.gps_info.TestSupport.receiver;
import static com.quadalio.gps_info.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadalio.gps_info_logging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SatelliteDataTest {
    /**
     * Kept so a test can restart the main screen and hand it SatelliteData's result.
     */
    private ActivityController<GPSInfoMainScreen> main;
    /**
     * Holds the intent and request code the main screen used to open SatelliteData; tests rebuild
     * the activity from this intent.
     */
    private IntentForResult opened;

    private ActivityController<SatelliteData> openSatellites() {
        return openSatellites(true);
    }

    /** Starts the app and presses Satellite Data on the main screen, fine location allowed or not. */
    private ActivityController<SatelliteData> openSatellites(boolean fineLocation) {
        allowLocation();
        // allowLocation grants both permissions, so denying fine afterwards leaves only coarse,
        // which makes the activity ask for fine on setup.
        if (!fineLocation) shadowOf(app()).denyPermissions(ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(GPSInfoMainScreen.class).setup();
        click(main.get(), R.id.viewSatelliteDataButtonID);
        opened = shadowOf(main.get()).getNextStartedActivityForResult();
        // The main screen is paused and stopped as if covered, so a later start and resume follow
        // the real lifecycle order.
        main.pause().stop();
        return Robolectric.buildActivity(SatelliteData.class, opened.intent).setup();
    }

    private static GnssStatus.Builder satellite(GnssStatus.Builder status, int constellation, int svid, float snr, boolean used) {
        // Only constellation, svid, signal and used-in-fix vary; elevation 45 and azimuth 90 are
        // fixed, ephemeris and almanac are flagged present, and there are no carrier-frequency or
        // baseband values.
        return status.addSatellite(constellation, svid, snr, 45, 90, true, true, used, false, 0, false, 0);
    }

    private static void feedStatus(GnssStatus status) {
        // The shadow posts GPS_EVENT_SATELLITE_STATUS to the listeners on the main looper, so
        // nothing reaches the screen until the idle below.
        receiver().simulateGnssStatus(status);
        idle();
    }

    /** The table as text, a row a line: its cells joined by "|", a signal bar as its drawable's name. */
    private static List<String> table(SatelliteData activity) {
        TableLayout table = activity.findViewById(R.id.SatelliteDataRelativeViewInScrollID);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                View cell = row.getChildAt(j);
                // The separator goes only before cells after the first, so a row of TextViews
                // reads like "PRN|Signal-to-Noise Ratio|Satellite", and a row with no children
                // gives "".
                if (cell instanceof TextView) cells.append(j > 0 ? "|" : "").append(((TextView) cell).getText());
                if (cell instanceof ViewGroup) {
                    // A ViewGroup cell is expected to hold its ProgressBar as first child; the bar
                    // shows as drawable name and progress, e.g. "progress_bar_good:37" for a 37.8
                    // dB signal.
                    ProgressBar bar = (ProgressBar) ((ViewGroup) cell).getChildAt(0);
                    int drawable = shadowOf(bar.getProgressDrawable()).getCreatedFromResId();
                    cells.append("|").append(activity.getResources().getResourceEntryName(drawable)).append(":").append(bar.getProgress());
                }
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    @Test
    public void satelliteTableListsUsedThenInRangeSatellites() {
        SatelliteData activity = openSatellites().get();
        // The Satellite Data button opens the screen with request code 2.
        assertEquals(2, opened.requestCode);
        GnssStatus.Builder status = new GnssStatus.Builder();
        satellite(status, CONSTELLATION_GPS, 5, 37.8f, true);
        satellite(status, CONSTELLATION_GLONASS, 3, 12f, true);
        satellite(status, CONSTELLATION_BEIDOU, 10, 45f, false);
        // A satellite with signal 0 that is not used is left out of the expected table entirely.
        satellite(status, CONSTELLATION_GPS, 9, 0f, false);
        feedStatus(status.build());

        assertEquals("GPS Get Satellite Status Event", text(activity, R.id.SatDataGPSInternalStatusText_EnterID));
        List<String> expected = new ArrayList<>();
        expected.add("PRN|Signal-to-Noise Ratio|Satellite");
        expected.add("");
        expected.add("Satellites Used in GPS Fix:");
        expected.add("");
        // The PRN column is not the raw svid: GLONASS svid 3 appears as 67 and BEIDOU svid 10 as
        // 210, while GPS svid 5 stays 5.
        expected.add("5|progress_bar_good:37|37.8dB|GPS");
        expected.add("67|progress_bar_low:12|12dB|GLONASS");
        expected.add("");
        expected.add("Satellites Not Used in GPS Fix but in Range:");
        expected.add("");
        expected.add("210|progress_bar_perfect:45|45dB|BEIDOU");
        assertEquals(expected, table(activity));

        feedStatus(new GnssStatus.Builder().build());
        // An empty status replaces the whole table, headings included, with a single message row.
        assertEquals(java.util.Collections.singletonList("No Satellites are in Range"), table(activity));
    }

    @Test
    public void gpsEventLineFollowsStartedFirstFixAndStopped() {
        SatelliteData activity = openSatellites().get();
        receiver().simulateGnssStatusStarted();
        idle();
        assertEquals("GPS Started Event", text(activity, R.id.SatDataGPSInternalStatusText_EnterID));
        receiver().simulateGnssStatusFirstFix(1500);
        idle();
        assertEquals("GPS First Fix Event", text(activity, R.id.SatDataGPSInternalStatusText_EnterID));
        receiver().simulateGnssStatusStopped();
        idle();
        assertEquals("GPS Stopped Event", text(activity, R.id.SatDataGPSInternalStatusText_EnterID));
    }

    @Test
    public void fineLocationGrantedAtThePromptStartsTheFixAndTheSatellites() {
        SatelliteData activity = openSatellites(false).get();
        // Fine location was denied at start, so the activity asks for it with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION);
        // Robolectric shows no prompt, so the grant is made on the shadow and the result (0,
        // PERMISSION_GRANTED) is handed to the activity directly.
        activity.onRequestPermissionsResult(2, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});

        feed(fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW));
        assertEquals("51.5007\u00B0", text(activity, R.id.SatDataLatitudeText_EnterID));
        feedStatus(new GnssStatus.Builder().build());
        assertEquals("GPS Get Satellite Status Event", text(activity, R.id.SatDataGPSInternalStatusText_EnterID));
    }

    @Test
    public void liveFixStatusAndReasonsTheGpsCannotBeUsed() {
        SatelliteData activity = openSatellites().get();
        // Before any fix or status event, the screen shows GPS on but with no status and no fix.
        assertEquals("On - No Status", text(activity, R.id.SatDataGPSStatusText_EnterID));
        assertEquals("No Fix Yet...", text(activity, R.id.SatDataLastFixText_EnterID));

        feed(fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW));
        assertEquals("51.5007\u00B0", text(activity, R.id.SatDataLatitudeText_EnterID));
        assertEquals("-0.1246\u00B0", text(activity, R.id.SatDataLongitudeText_EnterID));
        // The last-fix time is expected in the default locale with this pattern.
        assertEquals(new SimpleDateFormat("h:mm:ss a MM/dd/yyyy").format(new Date(NOW)), text(activity, R.id.SatDataLastFixText_EnterID));
        activity.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        assertEquals("On - Temporarily Unavailable", text(activity, R.id.SatDataGPSStatusText_EnterID));

        // One satellite is fed first so the table has rows to lose when location is switched off.
        feedStatus(satellite(new GnssStatus.Builder(), CONSTELLATION_GPS, 5, 30f, true).build());
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        receiver().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals("GPS Module is Off", text(activity, R.id.SatDataGPSStatusText_EnterID));
        assertEquals("-", text(activity, R.id.SatDataLatitudeText_EnterID));
        // With the GPS off, the table is emptied to no rows at all, not even the no-satellites
        // message.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.SatelliteDataRelativeViewInScrollID)).getChildCount());

        shadowOf(app()).denyPermissions(ACCESS_FINE_LOCATION);
        // -1 is PERMISSION_DENIED; the status line then reports the missing permission.
        activity.onRequestPermissionsResult(2, new String[]{ACCESS_FINE_LOCATION}, new int[]{-1});
        assertEquals("GPS Permission not Granted", text(activity, R.id.SatDataGPSStatusText_EnterID));
    }

    @Test
    public void backHandsTheLatestFixToTheMainScreen() {
        SatelliteData activity = openSatellites().get();
        Location fix = fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW);
        fix.setAltitude(100);
        fix.setSpeed(10);
        // The "satellites" extra is what the main screen shows as satellites used, here "6".
        fix.getExtras().putInt("satellites", 6);
        feed(fix);

        activity.onBackPressed();
        main.start();
        // Results are not passed between separate controllers, so the main screen is started,
        // handed SatelliteData's result code and intent, and only then resumed.
        shadowOf(main.get()).receiveResult(opened.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        main.resume();

        // The main screen puts a newline before the date. Update and first-fix times match because
        // only one fix was fed.
        String lastFix = new SimpleDateFormat("h:mm:ss a \nMM/dd/yyyy").format(new Date(NOW));
        assertEquals("51.5007\u00B0", text(main.get(), R.id.gpsLatitudeText_EnterID));
        assertEquals("100 m", text(main.get(), R.id.gpsAltitudeText_EnterID));
        // Speed 10 m/s × about 2.2369 gives 22.369 mph, shown to two places as 22.37. Accuracy is
        // "Not Available" because the fix has none set.
        assertEquals("22.37 mph", text(main.get(), R.id.gpsSpeedText_EnterID));
        assertEquals("Not Available", text(main.get(), R.id.gpsAccuracyText_EnterID));
        assertEquals("6", text(main.get(), R.id.gpsSatellitesUsedText_EnterID));
        assertEquals(lastFix, text(main.get(), R.id.gpsUpdateTimeText_EnterID));
        assertEquals(lastFix, text(main.get(), R.id.gpsFirstFixTimeText_EnterID));
    }

    @Test
    public void backShowsTheFullPageAdOnceAfterFifteenSeconds() {
        SatelliteData early = openSatellites().get();
        // At 14 seconds the ad time has not passed, so back shows no dialog.
        shadowOf(early.getMainLooper()).idleFor(Duration.ofSeconds(14));
        early.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A fresh SatelliteData from the same intent starts its own 15-second count.
        SatelliteData late = Robolectric.buildActivity(SatelliteData.class, opened.intent).setup().get();
        shadowOf(late.getMainLooper()).idleFor(Duration.ofSeconds(15));
        late.onBackPressed();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ad", shadowOf(ad).getMessage().toString());
        // reset clears the recorded dialog, so a null below shows that the second back opened no
        // new ad.
        ShadowAlertDialog.reset();
        late.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rotationKeepsTheFieldsAndTheAdFlag() {
        ActivityController<SatelliteData> controller = openSatellites();
        feed(fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW));
        controller.get().onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null);
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofSeconds(15));
        // recreate destroys and rebuilds the activity, and the idle lets any posted work run. The
        // fields and the passed 15 seconds must survive it, since back then shows the ad at once.
        controller.recreate();
        idle();

        assertEquals("51.5007\u00B0", text(controller.get(), R.id.SatDataLatitudeText_EnterID));
        assertEquals("On - Available", text(controller.get(), R.id.SatDataGPSStatusText_EnterID));
        controller.get().onBackPressed();
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void constellationFollowsThePrnAndTheBarColourTheSnrBand() {
        SatelliteData activity = openSatellites().get();
        GnssStatus.Builder status = new GnssStatus.Builder();
        satellite(status, CONSTELLATION_GPS, 32, 9.9f, true);
        satellite(status, CONSTELLATION_SBAS, 120, 10f, true);
        satellite(status, CONSTELLATION_GLONASS, 32, 24.9f, true);
        satellite(status, CONSTELLATION_QZSS, 193, 25f, true);
        satellite(status, CONSTELLATION_BEIDOU, 35, 40f, true);
        satellite(status, CONSTELLATION_BEIDOU, 36, 58f, true);
        feedStatus(status.build());

        // Rows 0–3 are the header, a blank, the used heading and a blank; all six satellites are
        // used, so rows 4–9 hold them.
        List<String> rows = table(activity).subList(4, 10);
        // Signal bands here: 9.9 is bad, 10 low, 24.9 medium, 25 good, and 40 and above perfect.
        assertEquals("32|progress_bar_bad:9|9.9dB|GPS", rows.get(0));
        assertEquals("33|progress_bar_low:10|10dB|SBAS", rows.get(1));
        assertEquals("96|progress_bar_medium:24|24.9dB|GLONASS", rows.get(2));
        assertEquals("193|progress_bar_good:25|25dB|QZSS", rows.get(3));
        assertEquals("235|progress_bar_perfect:40|40dB|BEIDOU", rows.get(4));
        // BEIDOU svid 36 becomes PRN 236 and is labelled UNKNOWN while svid 35 (235) is BEIDOU, so
        // the label follows the PRN, not the reported constellation.
        assertEquals("236|progress_bar_perfect:58|58dB|UNKNOWN", rows.get(5));
    }
}
