/*
 * Covers the GPS log screen that the main screen opens for a result. Each case starts through
 * openLog, which prepares permissions and the fifty-entry preference, starts the main screen,
 * presses its GPS Log button and builds the logger from the intent it started. Location fixes and
 * NMEA sentences are then fed in, and the checks cover the log text, the saved files, the
 * permission prompts and dialogs, and the data handed back to the main screen. Request codes in
 * use are 1 for opening the log, 2 for fine location and 3 for storage.
 */
package com.quadalio.gps_info;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.quadalio.gps_info_logging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GPSLoggerTest {
    /**
     * Each sentence fed in is this constant with its index appended, so every log line is distinct
     * and its position can be checked.
     */
    private static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";

    /**
     * Both fields are set by openLog and kept so a case can later send the logger's result back to
     * the same main screen.
     */
    private ActivityController<GPSInfoMainScreen> main;
    private IntentForResult opened;

    /**
     * Opens the log with fine location allowed.
     */
    private ActivityController<GPSLogger> openLog(boolean fiftyEntries) {
        return openLog(fiftyEntries, true);
    }

    /** Starts the app and presses GPS Log on the main screen, fine location allowed or not. */
    private ActivityController<GPSLogger> openLog(boolean fiftyEntries, boolean fineLocation) {
        allowLocation();
        // Fine location is denied after allowLocation, so only the coarse grant stays in place.
        if (!fineLocation) shadowOf(app()).denyPermissions(ACCESS_FINE_LOCATION);
        // The fifty-entry choice is stored before either screen is built, so the logger finds it
        // when it starts.
        app().getSharedPreferences("SettingsActivityPrefs", 0).edit()
                .putBoolean(app().getString(R.string.General_SaveFiftyEntriesKey), fiftyEntries).commit();
        main = Robolectric.buildActivity(GPSInfoMainScreen.class).setup();
        click(main.get(), R.id.viewGPSLogButtonID);
        opened = shadowOf(main.get()).getNextStartedActivityForResult();
        // The main screen is paused and stopped as it would be behind the logger. The logger is
        // built from the started intent so it receives the main screen's extras.
        main.pause().stop();
        return Robolectric.buildActivity(GPSLogger.class, opened.intent).setup();
    }

    private static String line(int n) {
        // A log line is the time of NOW + n to the millisecond, " - ", the sentence and a newline.
        // For example, n = 1 is stamped 1 ms after NOW.
        return new SimpleDateFormat("h:mm:ss:SSS a MM/dd/yy").format(new Date(NOW + n)) + " - " + GGA + n + "\n";
    }

    private static void nmea(int from, int to) {
        // Each sentence n is given timestamp NOW + n. idle() delivers them all before the log is
        // read.
        for (int n = from; n <= to; n++) receiver().simulateNmeaMessage(GGA + n, NOW + n);
        idle();
    }

    private static String lines(int from, int to) {
        StringBuilder lines = new StringBuilder();
        for (int n = from; n <= to; n++) lines.append(line(n));
        return lines.toString();
    }

    private static String dialogMessage() {
        // Reads the message of the most recent alert, which the save path uses to report where it
        // wrote or why it could not.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void logShowsTheFixAndEachNmeaSentenceUntilPausedAndClears() {
        GPSLogger log = openLog(false).get();
        assertEquals(1, opened.requestCode);
        assertEquals("Working...", text(log, R.id.GPSLoggerLatitudeText_EnterID));
        assertEquals("No Fix Yet...", text(log, R.id.GPSLoggerLastFixText_EnterID));
        assertEquals("On - No Status", text(log, R.id.GPSLoggerGPSStatusText_EnterID));

        feed(fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW));
        assertEquals("51.5007\u00B0", text(log, R.id.GPSLoggerLatitudeText_EnterID));
        // The logger shows the fix time with a four-digit year, unlike the main screen's two-digit
        // one.
        assertEquals(new SimpleDateFormat("h:mm:ss a\nMM/dd/yyyy").format(new Date(NOW)),
                text(log, R.id.GPSLoggerLastFixText_EnterID));

        nmea(1, 2);
        assertEquals(lines(1, 2), text(log, R.id.Logger));
        click(log, R.id.PauseLogButtonID);
        assertEquals("Resume", text(log, R.id.PauseLogButtonID));
        nmea(3, 3);
        assertEquals(lines(1, 2), text(log, R.id.Logger));
        click(log, R.id.PauseLogButtonID);
        nmea(4, 4);
        assertEquals(lines(1, 2) + line(4), text(log, R.id.Logger));

        click(log, R.id.ClearLogButtonID);
        assertEquals("", text(log, R.id.Logger));
    }

    @Test
    public void fineLocationGrantedAtThePromptStartsTheFixAndTheLog() {
        GPSLogger log = openLog(false, false).get();
        // With fine location denied, the logger asks for it with code 2, and the result below
        // starts the location fix and NMEA listening.
        assertEquals(2, shadowOf(log).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION);
        log.onRequestPermissionsResult(2, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        feed(fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW));
        assertEquals("51.5007\u00B0", text(log, R.id.GPSLoggerLatitudeText_EnterID));
        nmea(1, 1);
        assertEquals(line(1), text(log, R.id.Logger));
    }

    @Test
    public void fiftyEntryModeStartsTheScreenOverEveryFiftyLinesAndTheSavedLogKeepsThemAll() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        GPSLogger log = openLog(true).get();
        File internal = new File(app().getFilesDir(), "tempFiftyLines");

        nmea(1, 50);
        assertEquals(lines(1, 50), text(log, R.id.Logger));
        nmea(51, 51);
        assertEquals(line(51), text(log, R.id.Logger));
        nmea(52, 101);
        assertEquals(line(101), text(log, R.id.Logger));
        assertEquals(lines(1, 101), new String(Files.readAllBytes(internal.toPath()), StandardCharsets.UTF_8));

        click(log, R.id.SaveLogButtonID);
        String saved = dialogMessage().replace("NMEA Log written successfully to: ", "");
        // In this mode the saved file equals the internal file exactly, with no line separator
        // added at the end.
        assertEquals(lines(1, 101), new String(Files.readAllBytes(new File(saved).toPath()), StandardCharsets.UTF_8));

        click(log, R.id.ClearLogButtonID);
        assertEquals("", text(log, R.id.Logger));
        // Clearing also empties the internal file to 0 bytes.
        assertEquals(0, internal.length());
    }

    @Test
    public void saveWritesTheLogToExternalStorageAndSaysWhere() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        GPSLogger log = openLog(false).get();
        nmea(1, 3);

        click(log, R.id.SaveLogButtonID);
        String message = dialogMessage();
        // The file goes in a GPS_InfoAndNMEALogging folder, named from the save time and date.
        assertTrue(message, message.matches("NMEA Log written successfully to: .*/GPS_InfoAndNMEALogging/"
                + "NMEA_Log__\\d+_\\d\\d_\\d\\d__[AP]M__\\d\\d_\\d\\d_\\d{4}\\.txt"));
        File saved = new File(message.replace("NMEA Log written successfully to: ", ""));
        // In normal mode the saved text is the screen's log plus one System.lineSeparator().
        assertEquals(lines(1, 3) + System.lineSeparator(),
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void saveAsksForTheStoragePermissionAndSaysWhyItCannotWrite() {
        GPSLogger log = openLog(false).get();
        nmea(1, 1);

        click(log, R.id.SaveLogButtonID);
        assertEquals(3, shadowOf(log).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(log).getLastRequestedPermission().requestedPermissions);
        // A denied storage permission ends in an explanatory dialog instead of a write.
        log.onRequestPermissionsResult(3, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogMessage().startsWith("Permissions have not been granted to allow saving the log"));

        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        log.onRequestPermissionsResult(3, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Cannot write to external file - error is: External Storage is Read-Only - can't write to it.", dialogMessage());

        // The permission is already granted by now, so this press writes straight away and reports
        // the missing storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(log, R.id.SaveLogButtonID);
        assertEquals("Cannot write to external file - error is: No External Storage Found.", dialogMessage());
    }

    @Test
    public void backHandsTheLatestFixToTheMainScreenInItsUnits() {
        // km/h is stored first. openLog only adds the fifty-entry flag, so this unit is still in
        // effect.
        app().getSharedPreferences("SettingsActivityPrefs", 0).edit()
                .putString(app().getString(R.string.General_SpeedListKey), "kmh").commit();
        ActivityController<GPSLogger> logController = openLog(false);
        GPSLogger log = logController.get();
        Location fix = fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW);
        fix.setAccuracy(4.5f);
        fix.setAltitude(35);
        fix.setSpeed(10);
        fix.setBearing(271.25f);
        fix.getExtras().putInt("satellites", 9);
        feed(fix);

        log.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
        main.start();
        // The result is delivered between start and resume, the order Android uses for
        // onActivityResult. The main screen must show the values in its own units: 10 m/s gives 36
        // km/h.
        shadowOf(main.get()).receiveResult(opened.intent, shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
        main.resume();

        GPSInfoMainScreen screen = main.get();
        String lastFix = new SimpleDateFormat("h:mm:ss a\nMM/dd/yyyy").format(new Date(NOW));
        assertEquals("51.5007\u00B0", text(screen, R.id.gpsLatitudeText_EnterID));
        assertEquals("-0.1246\u00B0", text(screen, R.id.gpsLongitudeText_EnterID));
        assertEquals("4.5 m", text(screen, R.id.gpsAccuracyText_EnterID));
        assertEquals("35 m", text(screen, R.id.gpsAltitudeText_EnterID));
        assertEquals("36 km/h", text(screen, R.id.gpsSpeedText_EnterID));
        assertEquals("271.25\u00B0", text(screen, R.id.gpsBearingText_EnterID));
        assertEquals("9", text(screen, R.id.gpsSatellitesUsedText_EnterID));
        assertEquals("On - No Status", text(screen, R.id.currentGPSStatusText_EnterID));
        // Both time fields take the logger's four-digit-year text as it was handed back.
        assertEquals(lastFix, text(screen, R.id.gpsUpdateTimeText_EnterID));
        assertEquals(lastFix, text(screen, R.id.gpsFirstFixTimeText_EnterID));
    }

    @Test
    public void backWithoutAFixHandsBackWhatTheMainScreenSent() {
        GPSLogger log = openLog(false).get();
        log.onBackPressed();

        // With no fix yet, the result extras repeat the values the main screen sent when it opened
        // the log.
        assertEquals("\nNo Fix Yet...", shadowOf(log).getResultIntent().getStringExtra("gpsLastUpdateTimeText"));
        assertEquals("Working...", shadowOf(log).getResultIntent().getStringExtra("gpsAccuracyText"));
        assertEquals("0", shadowOf(log).getResultIntent().getStringExtra("gpsSatellitesText"));
    }

    @Test
    public void rotationKeepsTheFieldsTheLogAndTheRowCount() {
        ActivityController<GPSLogger> controller = openLog(true);
        feed(fix(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, NOW));
        nmea(1, 49);
        controller.recreate();
        idle();
        GPSLogger log = controller.get();

        assertEquals("51.5007\u00B0", text(log, R.id.GPSLoggerLatitudeText_EnterID));
        assertEquals(lines(1, 49), text(log, R.id.Logger));
        nmea(50, 51);
        assertEquals(line(51), text(log, R.id.Logger));
    }
}
