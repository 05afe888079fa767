/*
 * Shows the current GPS fix and provider status, keeps a scrolling log of NMEA sentences, and can
 * save that log to a public external-storage folder. LocationManager calls this activity back.
 * Location and status changes go to updateDisplay, and each NMEA sentence goes to onNmeaReceived;
 * both check the fine-location permission on every call. Permission requests start in onStart and
 * onSaveClick, and their results come back through onRequestPermissionsResult.
 * GPSInfoMainScreen.ScreenState is shared and supplies the update intervals and the fifty-line
 * mode. In that mode each sentence is also appended to the internal file "tempFiftyLines", which
 * saveLogToFile copies out. On back, the shown values go into a result Intent, using the same
 * extra keys that onCreate reads from its start Intent.
 */
package com.quadalio.gps_info;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadalio.gps_info_logging.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Passed as both the LocationListener and the NmeaListener, so the callbacks below run on this
 * instance once registered. onStart or onRequestPermissionsResult registers it, and onStop and
 * onDestroy unregister it.
 */
public class GPSLogger extends AppCompatActivity implements GpsStatus.NmeaListener,
        LocationListener
{
    /**
     * Held per instance, so a finished screen's views are not kept. onCreate binds all four views
     * each time, including after an orientation change, so they always point at the current layout.
     */
    private StatusViews views = new StatusViews();
    /**
     * The on-screen NMEA log. onSaveInstanceState saves its text, and in the non-fifty-line mode
     * saveLogToFile writes out exactly this text.
     */
    protected TextView logTextView;
    /**
     * Scrolled after each change to the log, through a posted Runnable.
     */
    protected ScrollView scrollView;
    /**
     * Its label is the logging state. While it shows the Pause text, sentences are logged; the
     * Resume text means logging is paused.
     */
    protected Button pauseButton;
    /**
     * Stays null until the first onLocationChanged. onBackPressed uses it to choose between
     * returning fresh fix values and relaying the values it was started with.
     */
    protected Location lastLocation = null;
    /**
     * Extras from the start Intent, carried through saved state, so that onBackPressed can still
     * return accuracy, altitude, speed, bearing and satellites when no fix has arrived.
     */
    protected Bundle intentExtras;
    /**
     * Assigned in onStart, and used afterwards by the permission result, onStop, onDestroy and
     * isProviderAvailable.
     */
    private LocationManager locationManager;
    /**
     * Lines currently on screen in fifty-line mode. It starts at 0 and restarts at 1 once 50 is
     * reached.
     */
    protected Integer rowCount = 0;
    //Obtain current date,time
    protected Calendar calendar = Calendar.getInstance();
    /**
     * The calendar above is read only for this zone, and onResume applies it to all three formats
     * below.
     */
    protected TimeZone timeZone = calendar.getTimeZone(); //Last display time obtained is using device timezone, not GPS timezone
    /**
     * Uses underscores where a time or date would use ':' or '/', so the formatted value can sit
     * inside a file name.
     */
    protected SimpleDateFormat fileNameFormat = new SimpleDateFormat("h_mm_ss__a__MM_dd_yyyy");
    /**
     * Prefix for each log line, with milliseconds, so sentences arriving within the same second
     * can be told apart.
     */
    protected SimpleDateFormat nmeaTimeFormat = new SimpleDateFormat("h:mm:ss:SSS a MM/dd/yy");
    /**
     * Contains a newline, so the last-fix text shows time and date on two lines.
     */
    protected SimpleDateFormat locationTimeFormat = new SimpleDateFormat("h:mm:ss a\nMM/dd/yyyy");


    //create the view
    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.gps_logging);

        pauseButton = (Button)findViewById(R.id.PauseLogButtonID);
        logTextView = (TextView)findViewById(R.id.Logger);

        scrollView = (ScrollView)findViewById(R.id.GpsLoggerScrollView);

        //Initialize views - used at start of app, and at orientation change
        views.gpsLatitudeText = (TextView)findViewById(R.id.GPSLoggerLatitudeText_EnterID);
        views.gpsLongitudeText = (TextView)findViewById(R.id.GPSLoggerLongitudeText_EnterID);
        views.gpsLastFixText = (TextView)findViewById(R.id.GPSLoggerLastFixText_EnterID);
        views.gpsStatusText = (TextView)findViewById(R.id.GPSLoggerGPSStatusText_EnterID);

        // Puts the button back to the Pause label, so each creation of the screen starts with
        // logging active.
        if(pauseButton.getText().equals(getString(R.string.ResumeLogButtonText)))
        {
            pauseButton.setText(getString(R.string.PauseLogButtonText));
        }

        //Restore from saved state, or take the values passed in by the starting activity
        if(savedInstanceState != null) {
            // Keys here match those written in onSaveInstanceState.
            views.gpsLatitudeText.setText(savedInstanceState.getString("gpsLatitudeText"));
            views.gpsLongitudeText.setText(savedInstanceState.getString("gpsLongitudeText"));
            views.gpsLastFixText.setText(savedInstanceState.getString("gpsLastUpdateTimeText"));
            views.gpsStatusText.setText(savedInstanceState.getString("gpsCurrentStatusText"));
            logTextView.setText(savedInstanceState.getString("gpsLogLoggerText"));
            lastLocation = savedInstanceState.getParcelable("gpsLogLocationParcel");
            intentExtras = savedInstanceState.getBundle("gpsLogBundle");
            // getInt yields 0 when the key is absent, which restarts the fifty-line count.
            rowCount = savedInstanceState.getInt("gpsLogRowCount");
        }
        else {
            // First start: take the values the calling activity passed in, using the same keys
            // onBackPressed sends back.
            intentExtras = getIntent().getExtras();
            if (intentExtras != null) {
                views.gpsLatitudeText.setText(intentExtras.getString("gpsLatitudeText"));
                views.gpsLongitudeText.setText(intentExtras.getString("gpsLongitudeText"));
                // The caller marks "no fix" with a leading newline. It is dropped for display here
                // and added back in onBackPressed.
                if(intentExtras.getString("gpsLastUpdateTimeText").equals("\nNo Fix Yet..."))
                    views.gpsLastFixText.setText("No Fix Yet...");
                else
                    views.gpsLastFixText.setText(intentExtras.getString("gpsLastUpdateTimeText"));
                views.gpsStatusText.setText(intentExtras.getString("gpsCurrentStatusText"));
            }
        }

        // useFiftyEntries is a Boolean that may be null. Checking for null first avoids an
        // unboxing exception.
        if (GPSInfoMainScreen.ScreenState.useFiftyEntries != null)
        {
            if(GPSInfoMainScreen.ScreenState.useFiftyEntries) //Only keep up to 50 lines in this mode, otherwise the log can quickly grow too large
            {
                try {
                    // Append mode creates the file if it is absent and keeps earlier lines if it
                    // exists, so logging continues across restarts of this screen until the log is
                    // cleared.
                    openFileOutput("tempFiftyLines", Context.MODE_APPEND).close(); //close just in case
                }
                catch (Exception e)
                {
                    //Internal Files are always available, so no need to check
                }
            }
        }

    }

    //procedure to occur when the view is started
    @Override
    public void onStart(){
        super.onStart();
        // Read once, and used both to decide on a request and to decide whether to register the
        // listeners below.
        boolean accessFinePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);

        if(!accessFinePermission)
        {
            //permission needs to be granted, so show rationale if it exists for why
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                // The dialog's OK button makes the request; Cancel has no listener and only closes
                // the dialog, leaving the permission ungranted.
                final String dialogMessage = "Fine Location Permission needs to be enabled to use the " +
                        "GPS and thus see NMEA Logging. Pressing 'OK' will bring up the dialog to " +
                        "Allow or Deny the permission.";

                DialogInterface.OnClickListener onClickBehavior = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int sometimesNeededButNotHeredGoodPractice) {
                        // The request code is matched later in onRequestPermissionsResult through
                        // LocationPermissionCode.fromCode.
                        ActivityCompat.requestPermissions(GPSLogger.this, new String[]
                                        {Manifest.permission.ACCESS_FINE_LOCATION},
                                GPSInfoMainScreen.LocationPermissionCode.ACCESS_FINE_LOCATION.getCode());
                    }
                };

                showOkCancelDialog(dialogMessage, onClickBehavior);
            } else {
                // Permissions not there and rationale doesn't exist, so request the permission
                ActivityCompat.requestPermissions(GPSLogger.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        GPSInfoMainScreen.LocationPermissionCode.ACCESS_FINE_LOCATION.getCode());
            }
        }

        // Obtained even without permission, because onRequestPermissionsResult, onStop, onDestroy
        // and isProviderAvailable all use it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Listeners are registered here only when the permission was already held at this point.
        // A grant given through the prompt above registers them in onRequestPermissionsResult.
        if (accessFinePermission) {
            // The second and third arguments are the minimum time in milliseconds and the minimum
            // distance in meters between updates. They are taken from ScreenState.gpsMinTime
            // and gpsMinDistance as they stand.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    GPSInfoMainScreen.ScreenState.gpsMinTime, GPSInfoMainScreen.ScreenState.gpsMinDistance , this);

            // NMEA sentences arrive separately from location fixes and feed onNmeaReceived.
            locationManager.addNmeaListener(this);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults
    ) {

        // Maps the integer request code back to the enum value used when the request was made.
        GPSInfoMainScreen.LocationPermissionCode permissionRequested = GPSInfoMainScreen.LocationPermissionCode.fromCode(requestCode);

        // A storage result saves or explains, a fine-location grant registers the listeners that
        // onStart could not, and every result refreshes the display below.
        if(permissionRequested == GPSInfoMainScreen.LocationPermissionCode.WRITE_EXTERNAL_MEM)
        {
            // grantResults can be empty when the request is interrupted, so its length is checked
            // before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                saveLogToFile();
            else {
                // The user has declined the write permission, so let them know they are going to
                // need it to be able to save the NMEA Log File
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Reached on a denial or an empty result; nothing is saved.
                builder.setMessage("Permissions have not been granted to allow saving " +
                        "the log to a file. You need to allow the permission to be " +
                        "able to save the NMEA Log file.");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }//end if Write External Storage
        else if (permissionRequested == GPSInfoMainScreen.LocationPermissionCode.ACCESS_FINE_LOCATION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Same registration as in onStart, done here because onStart skipped it while the
            // permission was missing.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    GPSInfoMainScreen.ScreenState.gpsMinTime, GPSInfoMainScreen.ScreenState.gpsMinDistance, this);
            locationManager.addNmeaListener(this);
        }
        // Runs for every result. updateDisplay re-reads the permission, so the screen shows either
        // "On - No Status" or one of the "-" placeholder states.
        updateDisplay((Location) null, "No Status");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    //procedure to execute while the view is stopped
    @Override
    public void onStop(){
        super.onStop();

        //remove instances to avoid accidental quick running of the code without new data
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if(permissionState == PackageManager.PERMISSION_GRANTED) {
            // Pairs with the registration in onStart, so a stop and restart does not leave
            // callbacks running while the screen is hidden.
            locationManager.removeUpdates(this);
            locationManager.removeNmeaListener(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //remove instances to avoid accidental quick running of the code without new data
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Repeats the onStop removal for the destroy path.
        if(permissionState == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(this);
            locationManager.removeNmeaListener(this);
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // The formats use timeZone, which was captured when the activity was constructed.
        nmeaTimeFormat.setTimeZone(timeZone);
        locationTimeFormat.setTimeZone(timeZone);
        fileNameFormat.setTimeZone(timeZone);

        // With both arguments null, existing coordinates and status stay as they are; only blank
        // or "-" fields get placeholder text.
        updateDisplay((Location) null, (String) null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);

        // The four views, the log, the last fix, the start extras and the row count are saved
        // under the keys that onCreate restores.
        savedInstanceState.putString("gpsLatitudeText", views.gpsLatitudeText.getText().toString());

        savedInstanceState.putString("gpsLongitudeText", views.gpsLongitudeText.getText().toString());

        savedInstanceState.putString("gpsLastUpdateTimeText", views.gpsLastFixText.getText().toString());

        savedInstanceState.putString("gpsCurrentStatusText", views.gpsStatusText.getText().toString());

        savedInstanceState.putString("gpsLogLoggerText", logTextView.getText().toString());

        savedInstanceState.putParcelable("gpsLogLocationParcel", lastLocation);

        savedInstanceState.putBundle("gpsLogBundle", intentExtras);

        // rowCount is unboxed here; it is always set, since it starts at 0.
        savedInstanceState.putInt("gpsLogRowCount", rowCount);
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        try {
            // Send the current values back to the calling activity; without a fix, pass back
            //      the values it originally handed in
            if (lastLocation == null) {

                intent.putExtra("gpsLatitudeText", views.gpsLatitudeText.getText().toString());

                intent.putExtra("gpsLongitudeText", views.gpsLongitudeText.getText().toString());

                intent.putExtra("gpsCurrentStatusText", views.gpsStatusText.getText().toString());

                // Puts back the leading newline that onCreate removed, so the caller sees its own
                // "no fix" marker.
                if (views.gpsLastFixText.getText().toString().equals("No Fix Yet...")) {
                    intent.putExtra("gpsLastUpdateTimeText", "\nNo Fix Yet...");
                } else {
                    intent.putExtra("gpsLastUpdateTimeText", views.gpsLastFixText.getText().toString());
                }

                // Without a fix, these are the caller's own values passed straight back.
                intent.putExtra("gpsAccuracyText", intentExtras.getString("gpsAccuracyText"));

                intent.putExtra("gpsAltitudeText", intentExtras.getString("gpsAltitudeText"));

                intent.putExtra("gpsSpeedText", intentExtras.getString("gpsSpeedText"));

                intent.putExtra("gpsBearingText", intentExtras.getString("gpsBearingText"));

                intent.putExtra("gpsSatellitesText", intentExtras.getString("gpsSatellitesText"));
            } else {

                intent.putExtra("gpsLatitudeText", views.gpsLatitudeText.getText().toString());

                intent.putExtra("gpsLongitudeText", views.gpsLongitudeText.getText().toString());

                // Each optional Location field is sent as its Float or Double text, for example
                // 4.0f becomes "4.0", or "Not Available" when the fix lacks it.
                if (lastLocation.hasAccuracy()) {
                    intent.putExtra("gpsAccuracyText", Float.toString(lastLocation.getAccuracy()));
                } else {
                    intent.putExtra("gpsAccuracyText", "Not Available");
                }

                if (lastLocation.hasAltitude()) {
                    intent.putExtra("gpsAltitudeText", Double.toString(lastLocation.getAltitude()));
                } else {
                    intent.putExtra("gpsAltitudeText", "Not Available");
                }

                if (lastLocation.hasSpeed()) {
                    intent.putExtra("gpsSpeedText", Float.toString(lastLocation.getSpeed()));
                } else {
                    intent.putExtra("gpsSpeedText", "Not Available");
                }

                if (lastLocation.hasBearing()) {
                    intent.putExtra("gpsBearingText", Float.toString(lastLocation.getBearing()));
                } else {
                    intent.putExtra("gpsBearingText", "Not Available");
                }

                intent.putExtra("gpsLastUpdateTimeText", views.gpsLastFixText.getText().toString());

                // Bundle.getInt returns 0 for a missing key, so satellites is null only when the
                // extras bundle itself is null; a fix whose extras lack "satellites" sends "0".
                Integer satellites = lastLocation.getExtras() == null ? null : lastLocation.getExtras().getInt("satellites");

                if (satellites == null) {
                    intent.putExtra("gpsSatellitesText", "Not Available");
                } else {
                    intent.putExtra("gpsSatellitesText", satellites.toString());
                }

                intent.putExtra("gpsCurrentStatusText", views.gpsStatusText.getText().toString());
            }
        }
        catch(Exception e)
        {
            // An exception stops filling the Intent, but the result below is still set with
            // whatever extras were added before it.
            Log.e("onBackPressedErr", "Exception was: " + e.toString());
        }

        // RESULT_OK is returned on both paths, including after a caught exception.
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    /**
     * Builds an OK/Cancel dialog. Only OK runs the given listener; Cancel just dismisses.
     */
    private void showOkCancelDialog(final String dialogMessage, final DialogInterface.OnClickListener onClickBehavior)
    {
        new AlertDialog.Builder(this)
                .setMessage(dialogMessage)
                .setPositiveButton("OK", onClickBehavior)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        String messageToUse;
        // Maps LocationProvider status constants to text. Any other value shows "Unknown Status".
        switch(i){
            case(LocationProvider.OUT_OF_SERVICE):
                messageToUse = "Out of Service";
                break;
            case(LocationProvider.TEMPORARILY_UNAVAILABLE):
                messageToUse = "Temporarily Unavailable";
                break;
            case(LocationProvider.AVAILABLE):
                messageToUse = "Available";
                break;

            default:
                messageToUse = "Unknown Status";
                break;
        }

        // Location is null, so only the status line changes and coordinates keep their last
        // values.
        updateDisplay((Location)null, messageToUse);
    }

    @Override
    public void onProviderEnabled(String s) {
        // The text passed here appears as "On - No Status" only if the location settings report
        // GPS enabled; otherwise updateDisplay shows its own off message.
        updateDisplay((Location)null, "No Status");
    }

    @Override
    public void onProviderDisabled(String s) {
        // updateDisplay prefixes "On - " only when isProviderAvailable says GPS is enabled. In the
        // off branch it sets "GPS Module is Off" directly, whatever is passed here.
        updateDisplay((Location)null, "GPS Module is Off");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept for onBackPressed and onSaveInstanceState.
        lastLocation = location;
        updateDisplay(location, null);
    }

    //Appends each NMEA sentence to the log while logging is not paused. In the limited mode the
    //  lines are also appended to an internal file, and the on-screen log restarts every 50 lines.
    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        // Checked on each sentence, since the permission can be revoked while the activity runs.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Paused when the button shows the Resume label; sentences arriving during a pause are
            // dropped, not queued.
            if(pauseButton.getText().equals(getString(R.string.PauseLogButtonText))) {
                // Each line is the formatted receive time, " - ", the raw sentence, and a newline.
                String writeString = GPSInfoMainScreen.formatTime(timestamp, nmeaTimeFormat) + " - " + nmea.toString() + "\n";
                if (GPSInfoMainScreen.ScreenState.useFiftyEntries) {
                    try {
                        // The file is opened, appended and closed for every sentence, so it holds
                        // all lines logged since the last clear, not only the 50 on screen.
                        FileOutputStream fileOutputStream = openFileOutput("tempFiftyLines", Context.MODE_APPEND);
                        fileOutputStream.write(writeString.getBytes());
                        fileOutputStream.close();
                    } catch (Exception e) {
                        //Internal Files are highly unlikely to be unavailable, so no need to check
                    }
                    boolean addToExisting = true;
                    // Starting from 0, sentences 1 to 50 are appended and rowCount reaches 50.
                    // Sentence 51 replaces the screen text and sets rowCount to 1, and sentences
                    // 52 to 100 are appended again, so the screen never holds more than 50 lines.
                    if(rowCount >= 50)
                    {
                        addToExisting = false;
                        rowCount = 1; //The new screen starts with this line
                    }
                    else
                        rowCount++;

                    if(addToExisting)
                        logTextView.append(writeString);
                    else
                        logTextView.setText(writeString);
                } else {
                    logTextView.append(writeString);
                }

                // Posted so the scroll runs after the TextView has laid out the new text;
                // scrolling immediately would stop short of the last line.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }//end if logging is enabled
        }//end if has fine location permission
    }


    /**
     * Three cases: no permission, GPS disabled in settings, or GPS enabled. Only the last uses the
     * arguments. A null location keeps the current coordinates, and a null status keeps the
     * current status text.
     */
    private void updateDisplay(Location location, String messageStatusToUse) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isProviderAvailable(LocationManager.GPS_PROVIDER)) {
                if (location != null) {
                    //Show up to 7 decimal places, dropping zeros on the right-hand side
                    DecimalFormat df = new DecimalFormat("#.#######");

                    views.gpsLatitudeText.setText(df.format(location.getLatitude()) + "°");

                    views.gpsLongitudeText.setText(df.format(location.getLongitude()) + "°");

                    String lastFix = GPSInfoMainScreen.formatTime(location.getTime(), locationTimeFormat);

                    views.gpsLastFixText.setText(lastFix);

                } else {

                    // Replaced only when blank or "-", the values the other branches leave, so a
                    // previously shown fix stays on screen.
                    if (views.gpsLatitudeText.getText().toString().equals("") ||
                            views.gpsLatitudeText.getText().toString().equals("-"))
                        views.gpsLatitudeText.setText("Working...");

                    if (views.gpsLongitudeText.getText().toString().equals("") ||
                            views.gpsLongitudeText.getText().toString().equals("-"))
                        views.gpsLongitudeText.setText("Working...");

                    if (views.gpsLastFixText.getText().toString().equals("") ||
                            views.gpsLastFixText.getText().toString().equals("-"))
                        views.gpsLastFixText.setText("No Fix Yet...");
                }

                // A null status leaves existing text, only filling in "On - No Status" where the
                // field is blank or "-".
                if (messageStatusToUse == null) {

                    if (views.gpsStatusText.getText().toString().equals("") ||
                            views.gpsStatusText.getText().toString().equals("-"))
                        views.gpsStatusText.setText("On" + " - " + "No Status");
                } else {

                    views.gpsStatusText.setText("On" + " - " + messageStatusToUse);
                }
            } else {
                // The GPS-disabled state. Coordinates are reset to "-", which the enabled branch
                // later turns into "Working..." placeholders.
                views.gpsLatitudeText.setText("-");

                views.gpsLongitudeText.setText("-");

                views.gpsLastFixText.setText("-");

                views.gpsStatusText.setText("GPS Module is Off");
            }
        } else {
            // Without permission the placeholders are the same, but the status names the missing
            // permission.
            views.gpsLatitudeText.setText("-");

            views.gpsLongitudeText.setText("-");

            views.gpsLastFixText.setText("-");

            views.gpsStatusText.setText("GPS Permission not Granted");
        }
    }

    //Clear Out Log
    public void onClearLogClick(View v){

        // Clears the screen only. rowCount is not reset, so in fifty-line mode the next reset
        // comes after the remaining count.
        logTextView.setText("");
        if(GPSInfoMainScreen.ScreenState.useFiftyEntries) {
            try {
                // Mode 0 is MODE_PRIVATE, which truncates the file on open, so the internal copy
                // is emptied as well.
                FileOutputStream fileOutputStream = openFileOutput("tempFiftyLines", 0);
                fileOutputStream.write("".getBytes());
                fileOutputStream.close();
            } catch (Exception e) {
                Log.e("OnClearLogFail", "Failed to clear out log. Exception is: " + e.toString());
            }
        }
        // Posted for the same layout reason as the scroll in onNmeaReceived, here to the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }

    //Pause Log
    public void onPauseClick(View v){
        // Flips the label between Pause and Resume; onNmeaReceived reads this label to decide
        // whether to log.
        if(pauseButton.getText().equals(getString(R.string.ResumeLogButtonText)))
            pauseButton.setText(getString(R.string.PauseLogButtonText));
        else
            pauseButton.setText(getString(R.string.ResumeLogButtonText));

    }

    //Save Log
    public void onSaveClick(View v){

        //Find and write out the NMEA Log Message to file
        boolean writeExternalPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        // When permission is missing, saving continues only after onRequestPermissionsResult
        // receives a WRITE_EXTERNAL_MEM grant and calls saveLogToFile.
        if (!writeExternalPermission) {
            //permission needs to be granted, so show rationale if it exists for why
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // As in onStart, only the dialog's OK button issues the request.
                final String dialogMessage = "Write External Storage needs to be enabled to save the NMEA Log. " +
                        "The following dialog will allow you to set it.";

                DialogInterface.OnClickListener onClickBehavior = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int sometimesNeededButNotHeredGoodPractice) {
                        ActivityCompat.requestPermissions(GPSLogger.this, new String[]
                                        {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                GPSInfoMainScreen.LocationPermissionCode.WRITE_EXTERNAL_MEM.getCode());
                    }
                };

                showOkCancelDialog(dialogMessage, onClickBehavior);
            } else {
                // Permissions not there and rationale doesn't exist, so request the permission
                ActivityCompat.requestPermissions(GPSLogger.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        GPSInfoMainScreen.LocationPermissionCode.WRITE_EXTERNAL_MEM.getCode());
            }
        }
        else
            saveLogToFile();
    }

    /**
     * Writes the log to a timestamped text file in a public folder and reports the outcome in a
     * dialog. Any exception thrown inside is caught at the end and reported as a generic failure.
     */
    private void saveLogToFile()
    {
        try {
            // Determine whether external storage is readable and writable
            String state = Environment.getExternalStorageState();
            // Only MEDIA_MOUNTED allows writing. Every other state is turned into a message by
            // storageStateMessage.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                File measurementLogFileLocation =
                        Environment.getExternalStoragePublicDirectory("GPS_InfoAndNMEALogging");

                // The return value is ignored; mkdirs also returns false when the folder already
                // exists.
                measurementLogFileLocation.mkdirs();
                long totalRemainingStorage = measurementLogFileLocation.getFreeSpace();

                String logStringToWrite = logTextView.getText().toString();
                // The character count of the shown log is used as its size for the free-space
                // check.
                long logStringBytes = logStringToWrite.length();

                // Keeps a 5% margin. With 1,000,000 bytes free the limit is 950,000, so a log of
                // 950,000 characters or more is refused with the dialog below.
                if((totalRemainingStorage * .95 - logStringBytes) <= 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Cannot write to external file - writing the log " +
                            "will fill or get very close (> 95%) to filling memory. The log " +
                            "is " + logStringBytes + " bytes large. Memory free shows: "
                            + totalRemainingStorage + " bytes.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }else {

                    //Create directory and file to store the measurement log

                    File directory = new File(measurementLogFileLocation.getAbsolutePath());
                    Date now = new Date();

                    // The name carries the time to the second, from fileNameFormat, under the
                    // folder created above.
                    File file = new File(directory, "NMEA_Log__"
                            + fileNameFormat.format(now) + ".txt");

                    FileOutputStream outStr = null;
                    PrintWriter pw = null;

                    FileChannel source = null;
                    FileChannel destination = null;
                    try {

                        // In fifty-line mode the internal file is copied, so the saved file holds
                        // every line since the last clear rather than just the lines on screen.
                        if (GPSInfoMainScreen.ScreenState.useFiftyEntries) {
                            //Copy the internal log file to the external file
                            source = openFileInput("tempFiftyLines").getChannel();
                            destination = new FileOutputStream(file).getChannel();
                            // transferFrom can move fewer bytes than requested. A shortfall is
                            // only logged, and the success dialog still follows.
                            long count = destination.transferFrom(source, 0, source.size());
                            if (count != source.size())
                                Log.e("FileCopyErr", "NotAllBytesTransferred - Expected " +
                                        source.size() + ", but only transferred " + count);
                        } else {
                            outStr = new FileOutputStream(file);
                            pw = new PrintWriter(outStr);

                            // Non-fifty-line mode writes the on-screen text with one extra line
                            // break at the end.
                            pw.println(logStringToWrite);
                        }

                    } finally {
                        // Runs whether or not the copy or write threw, so streams and channels are
                        // closed before any exception reaches the outer catch.
                        if (pw != null) {
                            pw.flush();
                            pw.close();
                        }

                        if (outStr != null)
                            outStr.close();

                        if (source != null) {
                            source.close();
                        }
                        if (destination != null) {
                            destination.close();
                        }
                    }


                    // Reached only when the block above completed without an exception.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("NMEA Log written successfully to: " + file.getAbsolutePath());
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            } else{
                // Not mounted: the state string is turned into a user message and nothing is
                // written.
                String errorMessage = storageStateMessage(state);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Cannot write to external file - error is: " + errorMessage);
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();

            }
        }
        catch(Exception e)
        {
            // Catches failures from the check, the copy and the write alike, logs them, and shows
            // one generic message.
            Log.e("ErrorWritingToFile","File Write Err: " + e.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Cannot write to external file. Internal exception occurred.");
            builder.setCancelable(true);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    //Maps an external storage state to a message for the user
    private String storageStateMessage(String state)
    {
        String messageToReturn;
        // A switch on the state string; anything unmatched gets the default message.
        switch (state) {

            case Environment.MEDIA_BAD_REMOVAL:
                messageToReturn = "No External Storage Found - Bad Removal State.";
                break;
            case Environment.MEDIA_CHECKING:
                messageToReturn = "External Storage is available but is being disk checked. Try again later.";
                break;
            case Environment.MEDIA_EJECTING:
                messageToReturn = "External storage in process of being removed. Not available.";
                break;
            // saveLogToFile calls this only for states other than mounted, so this case is reached
            // only when another caller passes that state.
            case Environment.MEDIA_MOUNTED:
                messageToReturn = "External Storage temporarily unavailable - try again in a few moments.";
                break;
            case Environment.MEDIA_MOUNTED_READ_ONLY:
                messageToReturn = "External Storage is Read-Only - can't write to it.";
                break;
            case Environment.MEDIA_NOFS:
                messageToReturn = "External Storage is blank or file system is unsupported.";
                break;
            case Environment.MEDIA_REMOVED:
                messageToReturn = "No External Storage Found.";
                break;
            case Environment.MEDIA_SHARED:
                messageToReturn = "External Storage is not mounted and is shared. Not available.";
                break;
            case Environment.MEDIA_UNKNOWN:
                messageToReturn = "External Storage is not available. State is unknown.";
                break;

            case Environment.MEDIA_UNMOUNTABLE:
                messageToReturn = "External Storage is present but cannot be mounted. It may be corrupt.";
                break;

            case Environment.MEDIA_UNMOUNTED:
                messageToReturn = "External Storage is present but not mounted yet. Mount it to be able to save.";
                break;
            default:
                messageToReturn = "External Storage is not available.";
        }//end switch

        return messageToReturn;
    }

    //Checks the location settings for whether the given provider is enabled
    private boolean isProviderAvailable(String locationProvider)
    {
        // Returns whether the location settings list the given provider. The list is built from
        // LOCATION_MODE on API 19 and above, or read from LOCATION_PROVIDERS_ALLOWED below that.
        // The LocationManager is used only when the setting cannot be read or has an unknown
        // value.
        boolean isProviderAvailable = true;
        String locationProviders = "";

        try
        {
            if (Build.VERSION.SDK_INT >= 19 ) {
                int locationMode = Settings.Secure.getInt(this.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                switch (locationMode) {
                    // Location off leaves the list empty, so the check at the end returns false.
                    case Settings.Secure.LOCATION_MODE_OFF:
                        break;
                    case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                        locationProviders = LocationManager.GPS_PROVIDER;
                        break;
                    case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                        locationProviders = LocationManager.NETWORK_PROVIDER;
                        break;
                    case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                        // High accuracy lists both providers, for example "gps,network", so a
                        // query for either name matches.
                        locationProviders = LocationManager.GPS_PROVIDER + "," +
                                LocationManager.NETWORK_PROVIDER;
                        break;
                    default:
                        Log.e("InvalidLocationModeEnum", "LocationMode is: " + locationMode);
                        // With an unknown mode, the method returns true when LocationManager
                        // reports the provider enabled. Otherwise it falls through to the check at
                        // the end with an empty list and returns false.
                        if (locationManager.isProviderEnabled(locationProvider))
                            return isProviderAvailable;
                        break;
                }
            }//end if Build.VERSION.SDK_INT >= 19
            else {
                locationProviders = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            }
        }
        catch(Exception e)
        {
            // Settings.Secure.getInt throws SettingNotFoundException when the setting is absent;
            // the fallback asks LocationManager directly.
            Log.e("SettingNotFound", "Exception was: " + e.toString());

            try {
                if (!locationManager.isProviderEnabled(locationProvider))
                    isProviderAvailable = false;
                return isProviderAvailable;
            } catch (Exception eee) {
                Log.e("IsProviderEnabledErr", "Exception was: " + eee.toString());
                // If LocationManager also fails, the provider is treated as unavailable, and
                // updateDisplay then shows the GPS-off state.
                return false;
            }
        }

        // A substring test on the comma-separated list. For example "gps,network" contains "gps",
        // so the result is true.
        isProviderAvailable = locationProviders.contains(locationProvider);
        return isProviderAvailable;
    }

}
