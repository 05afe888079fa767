package com.quadalio.gps_info;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadalio.gps_info_logging.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GPSInfoMainScreen extends AppCompatActivity {
    /* First fix state */
    private static boolean wifiFirstFixSeen = false;
    /**
     * These flags are static, so they outlive a single activity instance. A rotation keeps them,
     * so the first-fix time is not replaced; a fresh start without saved state, or clearing a
     * provider's views, resets them.
     */
    private static boolean gpsFirstFixSeen = false;

    /**
     * Settings state Class
     */
    protected static class ScreenState {
        /**
         * These fields are shared by every instance and overwritten from preferences in
         * restartLocationUpdates; the values here apply only until then. The min times are passed
         * to requestLocationUpdates, which reads them as milliseconds.
         */
        public static Long gpsMinTime = 0L; // Default gps update rate
        public static Long wifiMinTime = 5L; // Default wifi/network update rate
        public static Float gpsMinDistance = 0f; // Default gps update distance
        public static Float wifiMinDistance = 0f; // Default wifi/network update distance
        public static Boolean networkEnabled = true; // State variable to track whether or not to enable wifi/network
        public static Boolean gpsEnabled = true; // State variable to track whether or not to enable gps
        public static String speedUnits = "mph"; //State variable for speed options
        public static String distanceUnits = "m"; //State variable for distance options
        public static Boolean useFiftyEntries = false; //State variable for whether or not to use the 50 entries option
    }

    /**
     * Holder for all the views
     */
    private StatusViews views = new StatusViews();

    /**
     * Private variables
     */
    private LocationManager locationManager;
    private LocationForwarder gpsListener;
    private LocationForwarder networkListener;
    private SharedPreferences prefs;

    /**
     * Variables for local time formatting
     */
    protected Calendar calendar = Calendar.getInstance();
    protected TimeZone timeZone = calendar.getTimeZone();
    /**
     * Produces two lines, time then date, such as "3:04:05 PM \n<date>". The AM/PM handling in
     * onActivityResult and the "\n" placeholders follow this shape.
     */
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm:ss a \nMM/dd/yy");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view is looked up here, after setContentView, before any callback writes to it.
        setContentView(R.layout.activity_gpsinfo_main_screen);

        //Initiate the Views
        views.mainGpsLatitudeText = (TextView)findViewById(R.id.gpsLatitudeText_EnterID);
        views.mainGpsLongitudeText = (TextView)findViewById(R.id.gpsLongitudeText_EnterID);
        views.mainGpsAccuracyText = (TextView)findViewById(R.id.gpsAccuracyText_EnterID);
        views.mainGpsAltitudeText = (TextView)findViewById(R.id.gpsAltitudeText_EnterID);
        views.mainGpsSpeedText = (TextView)findViewById(R.id.gpsSpeedText_EnterID);
        views.mainGpsBearingText = (TextView)findViewById(R.id.gpsBearingText_EnterID);
        views.mainGpsUpdateTimeText = (TextView)findViewById(R.id.gpsUpdateTimeText_EnterID);
        views.mainGpsFirstFixTimeText = (TextView)findViewById(R.id.gpsFirstFixTimeText_EnterID);
        views.mainGpsSatellitesUsedText = (TextView)findViewById(R.id.gpsSatellitesUsedText_EnterID);
        views.mainWifiLatitudeText = (TextView)findViewById(R.id.wifiLatitudeText_EnterID);
        views.mainWifiLongitudeText = (TextView)findViewById(R.id.wifiLongitudeText_EnterID);
        views.mainWifiAccuracyText = (TextView)findViewById(R.id.wifiAccuracyText_EnterID);
        views.mainWifiAltitudeText = (TextView)findViewById(R.id.wifiAltitudeText_EnterID);
        views.mainWifiSpeedText = (TextView)findViewById(R.id.wifiSpeedText_EnterID);
        views.mainWifiBearingText = (TextView)findViewById(R.id.wifiBearingText_EnterID);
        views.mainWifiUpdateTimeText = (TextView)findViewById(R.id.wifiUpdateTimeText_EnterID);
        views.mainWifiFirstFixTimeText = (TextView)findViewById(R.id.wifiFirstFixTimeText_EnterID);
        views.mainGpsStatusText = (TextView)findViewById(R.id.currentGPSStatusText_EnterID);
        views.mainWifiStatusText = (TextView)findViewById(R.id.currentWifiStatusText_EnterID);

        //Initiate the Buttons
        views.viewGpsLogButton = (Button)findViewById(R.id.viewGPSLogButtonID);
        views.viewSatelliteDataButton = (Button)findViewById(R.id.viewSatelliteDataButtonID);

        //Check for saved data to recreate labels for rotated screens
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState. A missing key restores null,
            // which setText shows as empty text, and the status refresh then fills in
            // placeholders.
            views.mainGpsLatitudeText.setText(savedInstanceState.getString("gpsLatitudeText"));
            views.mainGpsLongitudeText.setText(savedInstanceState.getString("gpsLongitudeText"));
            views.mainGpsAccuracyText.setText(savedInstanceState.getString("gpsAccuracyText"));
            views.mainGpsAltitudeText.setText(savedInstanceState.getString("gpsAltitudeText"));
            views.mainGpsSpeedText.setText(savedInstanceState.getString("gpsSpeedText"));
            views.mainGpsBearingText.setText(savedInstanceState.getString("gpsBearingText"));
            views.mainGpsUpdateTimeText.setText(savedInstanceState.getString("gpsLastUpdateTimeText"));
            views.mainGpsFirstFixTimeText.setText(savedInstanceState.getString("gpsFirstFixTimeText"));
            views.mainGpsSatellitesUsedText.setText(savedInstanceState.getString("gpsSatellitesText"));
            views.mainGpsStatusText.setText(savedInstanceState.getString("gpsCurrentStatusText"));
            views.mainWifiLatitudeText.setText(savedInstanceState.getString("wifiLatitudeText"));
            views.mainWifiLongitudeText.setText(savedInstanceState.getString("wifiLongitudeText"));
            views.mainWifiAccuracyText.setText(savedInstanceState.getString("wifiAccuracyText"));
            views.mainWifiAltitudeText.setText(savedInstanceState.getString("wifiAltitudeText"));
            views.mainWifiSpeedText.setText(savedInstanceState.getString("wifiSpeedText"));
            views.mainWifiBearingText.setText(savedInstanceState.getString("wifiBearingText"));
            views.mainWifiUpdateTimeText.setText(savedInstanceState.getString("wifiLastUpdateTimeText"));
            views.mainWifiFirstFixTimeText.setText(savedInstanceState.getString("wifiFirstFixTimeText"));
            views.mainWifiStatusText.setText(savedInstanceState.getString("wifiCurrentStatusText"));
        } else {
            //Preset first fix variables
            wifiFirstFixSeen = false;
            // Only a fresh start resets first-fix tracking; a restored screen keeps the first-fix
            // time it had.
            gpsFirstFixSeen = false;
        }

        //Determine if we display banner or not
        if("gpsInfoFree".equals("gpsInfoFree")) {
            // The literal comparison is always true, so the banner is always added.
            RelativeLayout wrapperView = (RelativeLayout) findViewById(R.id.mainScreenWrapperHolderID);
            new AdBanner(this, wrapperView, getResources().getString(R.string.MainScreenBannerAd_ID));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check for location permission
        int fineLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        //Request the permissions if either one of them is missing
        if (fineLocPermission == PackageManager.PERMISSION_DENIED || coarseLocPermission == PackageManager.PERMISSION_DENIED) {
            // When neither permission needs a rationale, the request is sent right away. Otherwise
            // a dialog explains both, and Cancel sends no request. Location updates are started
            // below either way, for whatever is already granted.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                //Automatically requests if we're not supposed to show a rationale
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, GPSInfoMainScreen.LocationPermissionCode.ACCESS_BOTH_LOCATIONS.getCode());
            } else {
                showOkCancelDialog("Fine Location Permission needs to be enabled to see GPS Location Statistics. Coarse Location Permission needs to be enabled to see WiFi/Network Location Statistics. Some devices may only have one location permission which will grant you access to both. Pressing 'OK' will bring up a dialog to Allow or Deny both or just one depending on the device. Clicking 'Cancel' won't request the permissions", new DialogInterface.OnClickListener() {
                    //Keep displaying a rationale unless the user presses cancel
                    public void onClick(DialogInterface dialog, int which) {
                        // Request both permissions
                        ActivityCompat.requestPermissions(GPSInfoMainScreen.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, GPSInfoMainScreen.LocationPermissionCode.ACCESS_BOTH_LOCATIONS.getCode());
                    }
                });
            }
        }

        // Create the gps and wifi/network listeners
        gpsListener = new LocationForwarder(new GpsUpdateListener() {
            @Override
            public void onProviderChanged(Location location, String provider) {
                onLocationChanged(location, provider);
            }

            @Override
            public void onProviderStatusChanged(Location changedLocation, String provider, int status) {
                onStatusChanged(changedLocation, provider, status);
            }
        });
        // Both forwarders are recreated on every start. onStop must already have unregistered the
        // previous pair, because once these fields are reassigned the old listeners can no longer
        // be removed from locationManager.
        networkListener = new LocationForwarder(new GpsUpdateListener() {
            @Override
            public void onProviderChanged(Location location, String provider) {
                onLocationChanged(location, provider);
            }

            @Override
            public void onProviderStatusChanged(Location changedLocation, String provider, int status) {
                onStatusChanged(changedLocation, provider, status);
            }
        });
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The instance is used only for its preference file name, so these reads use the same file
        // the settings screen writes.
        SettingsActivity tempSetAct = new SettingsActivity();
        prefs = this.getSharedPreferences(tempSetAct.getPreferencesName(), Context.MODE_PRIVATE);
        //Time to initiate gps/wifi
        restartLocationUpdates();
    }

    /**
     * Cancel has no listener and only dismisses the dialog.
     */
    private void showOkCancelDialog(String myMessage, DialogInterface.OnClickListener dialogButtonClickListener) {
        AlertDialog okCancelDialog = new AlertDialog.Builder(this)
                .setMessage(myMessage)
                .setPositiveButton("OK",dialogButtonClickListener)
                .setNegativeButton("Cancel", null)
                .create();
        okCancelDialog.show();
    }

    /**
     * timeZone was captured when the activity was created. This applies that zone to the formatter
     * before the views are refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Refresh with local timezone
        timeFormat.setTimeZone(timeZone);
        // Refresh the status views
        refreshViews();
    }

    /**
     * Each listener is removed only while its matching permission is granted.
     */
    @Override
    public void onStop() {
        super.onStop();
        //Check location permission and remove update listener if permissions granted
        int fineLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fineLocPermission == PackageManager.PERMISSION_GRANTED && gpsListener != null) {
            //Stop gps updates
            locationManager.removeUpdates(gpsListener);
        }
        if (coarseLocPermission == PackageManager.PERMISSION_GRANTED && networkListener != null) {
            //Stop wifi/network updates
            locationManager.removeUpdates(networkListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Check location permission and remove update listener if permissions granted
        int fineLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fineLocPermission == PackageManager.PERMISSION_GRANTED && gpsListener != null) {
            //Stop gps updates
            locationManager.removeUpdates(gpsListener);
        }
        if (coarseLocPermission == PackageManager.PERMISSION_GRANTED && networkListener != null) {
            //Stop wifi/network updates
            locationManager.removeUpdates(networkListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the user's entered data for rotating
        super.onSaveInstanceState(savedInstanceState);
        // Keys must match those read back in onCreate.
        savedInstanceState.putString("gpsLatitudeText", views.mainGpsLatitudeText.getText().toString());
        savedInstanceState.putString("gpsLongitudeText", views.mainGpsLongitudeText.getText().toString());
        savedInstanceState.putString("gpsAccuracyText", views.mainGpsAccuracyText.getText().toString());
        savedInstanceState.putString("gpsAltitudeText", views.mainGpsAltitudeText.getText().toString());
        savedInstanceState.putString("gpsSpeedText", views.mainGpsSpeedText.getText().toString());
        savedInstanceState.putString("gpsBearingText", views.mainGpsBearingText.getText().toString());
        savedInstanceState.putString("gpsLastUpdateTimeText", views.mainGpsUpdateTimeText.getText().toString());
        savedInstanceState.putString("gpsFirstFixTimeText", views.mainGpsFirstFixTimeText.getText().toString());
        savedInstanceState.putString("gpsSatellitesText", views.mainGpsSatellitesUsedText.getText().toString());
        savedInstanceState.putString("gpsCurrentStatusText", views.mainGpsStatusText.getText().toString());
        savedInstanceState.putString("wifiLatitudeText", views.mainWifiLatitudeText.getText().toString());
        savedInstanceState.putString("wifiLongitudeText", views.mainWifiLongitudeText.getText().toString());
        savedInstanceState.putString("wifiAccuracyText", views.mainWifiAccuracyText.getText().toString());
        savedInstanceState.putString("wifiAltitudeText", views.mainWifiAltitudeText.getText().toString());
        savedInstanceState.putString("wifiSpeedText", views.mainWifiSpeedText.getText().toString());
        savedInstanceState.putString("wifiBearingText", views.mainWifiBearingText.getText().toString());
        savedInstanceState.putString("wifiLastUpdateTimeText", views.mainWifiUpdateTimeText.getText().toString());
        savedInstanceState.putString("wifiFirstFixTimeText", views.mainWifiFirstFixTimeText.getText().toString());
        savedInstanceState.putString("wifiCurrentStatusText", views.mainWifiStatusText.getText().toString());
    }

    /**
     * Reloads every preference into ScreenState before registering, because the requests and the
     * formatters read those fields. Each provider is registered only when its own permission is
     * granted, its preference is on and the provider exists on the device.
     */
    public void restartLocationUpdates() {
        //Checks the permission
        int fineLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        //Update with preference settings
        ScreenState.useFiftyEntries = getUseFiftyEntries();
        // Update rates arrive here already in milliseconds, the unit requestLocationUpdates takes.
        ScreenState.gpsMinTime = getGpsUpdateRate();
        ScreenState.wifiMinTime = getWifiUpdateRate();
        ScreenState.gpsMinDistance = getGpsMinDistance();
        ScreenState.wifiMinDistance = getWifiMinDistance();
        ScreenState.networkEnabled = isNetworkEnabled();
        ScreenState.gpsEnabled = isGpsEnabled();
        ScreenState.speedUnits = getSpeedUnits();
        ScreenState.distanceUnits = getDistanceUnits();
        if (coarseLocPermission == PackageManager.PERMISSION_GRANTED && ScreenState.networkEnabled && locationManager.getAllProviders().contains(locationManager.NETWORK_PROVIDER)) {
            //Turn on Network/Wifi updates
            locationManager.requestLocationUpdates(locationManager.NETWORK_PROVIDER, ScreenState.wifiMinTime, ScreenState.wifiMinDistance, networkListener);
        }

        if (fineLocPermission == PackageManager.PERMISSION_GRANTED && ScreenState.gpsEnabled && locationManager.getAllProviders().contains(locationManager.GPS_PROVIDER)) {
            //Turn on GPS updates
            locationManager.requestLocationUpdates(locationManager.GPS_PROVIDER, ScreenState.gpsMinTime, ScreenState.gpsMinDistance, gpsListener);
        }

        //Remove Use Fifty Temp File if the option is enabled
        if (ScreenState.useFiftyEntries) {
            try {
                // The file is removed on every restart while the option is on. Context.deleteFile
                // returns false rather than throwing when the file does not exist.
                getApplicationContext().deleteFile("tempFiftyLines");
            } catch (Exception ex) {
                //Should not fail but we'll dump it to the Logcat
                Log.e("OnDestroyNMEALogFail", "Failed to cleanup temp file. Exception is " + ex.toString());
            }
        }
    }

    /**
     * Runs for every request code and result, including denials. restartLocationUpdates registers
     * only the providers whose permission is now granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Update Location views with new permission(s)
        restartLocationUpdates();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /* Load the GPS Settings menu */
    public void ShowGPSSettingsActivity(View view) {
        Intent launchSettings = new Intent(this, SettingsActivity.class);
        startActivity(launchSettings);
    }

    /* Load the GPS Help menu */
    public void ShowHelpDialog(View view) {
        Intent launchHelp = new Intent(this, HelpActivity.class);
        startActivity(launchHelp);
    }

    /* Load the GPS Log activity */
    public void ShowGPSLog(View view) {
        Intent i = new Intent(this, GPSLogger.class);

        //Send subsection of GPS Data
        Bundle bundle = new Bundle();
        // These keys must match those read in onActivityResult. The first-fix time is not sent.
        bundle.putString("gpsLatitudeText", views.mainGpsLatitudeText.getText().toString());
        bundle.putString("gpsLongitudeText", views.mainGpsLongitudeText.getText().toString());
        bundle.putString("gpsAccuracyText", views.mainGpsAccuracyText.getText().toString());
        bundle.putString("gpsAltitudeText", views.mainGpsAltitudeText.getText().toString());
        bundle.putString("gpsSpeedText", views.mainGpsSpeedText.getText().toString());
        bundle.putString("gpsBearingText", views.mainGpsBearingText.getText().toString());
        bundle.putString("gpsLastUpdateTimeText", views.mainGpsUpdateTimeText.getText().toString());
        bundle.putString("gpsSatellitesText", views.mainGpsSatellitesUsedText.getText().toString());
        bundle.putString("gpsCurrentStatusText", views.mainGpsStatusText.getText().toString());
        i.putExtras(bundle);

        //Start the child activity using intent for results
        startActivityForResult(i, 1);
    }

    /* Load the GPS Satellite Data activity */
    public void ShowSatelliteDataActivity(View view) {
        Intent i = new Intent(this, SatelliteData.class);

        //Send subsection of GPS Data
        Bundle bundle = new Bundle();
        bundle.putString("gpsLatitudeText", views.mainGpsLatitudeText.getText().toString());
        bundle.putString("gpsLongitudeText", views.mainGpsLongitudeText.getText().toString());
        bundle.putString("gpsAccuracyText", views.mainGpsAccuracyText.getText().toString());
        bundle.putString("gpsAltitudeText", views.mainGpsAltitudeText.getText().toString());
        bundle.putString("gpsSpeedText", views.mainGpsSpeedText.getText().toString());
        bundle.putString("gpsBearingText", views.mainGpsBearingText.getText().toString());
        bundle.putString("gpsLastUpdateTimeText", views.mainGpsUpdateTimeText.getText().toString());
        bundle.putString("gpsSatellitesText", views.mainGpsSatellitesUsedText.getText().toString());
        bundle.putString("gpsCurrentStatusText", views.mainGpsStatusText.getText().toString());
        i.putExtras(bundle);

        //Start the child activity using intent for results
        startActivityForResult(i, 2);
    }

    /* Updates values from converted/formatted fields sent from GPS Log screen and GPS Satellite Data screen */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing extra or a null data intent makes a call below throw. The exception is logged,
        // views set before that point keep their new values, and the rest stay unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        //Implement specific requestCode handling
        try{
            // Check which request we're responding to (1 = GPS Log, 2 = Satellite Data)
            switch (requestCode) {
                default:
                    break;
                // Codes 1 and 2 must match the request codes used in ShowGPSLog and
                // ShowSatelliteDataActivity. Code 2 also selects the line-break handling below.
                case 1:
                case 2:
                    // Make sure the request was successful
                    if (resultCode == Activity.RESULT_OK) {
                        //Formatting decimal numbers
                        DecimalFormat df2 = new DecimalFormat("#.##");
                        views.mainGpsLatitudeText.setText(data.getStringExtra("gpsLatitudeText"));
                        views.mainGpsLongitudeText.setText(data.getStringExtra("gpsLongitudeText"));

                        //Get formatted data if applicable
                        if (data.getStringExtra("gpsAccuracyText").matches("[0-9.]+")) {
                            // Only text made of digits and dots is reparsed and shown in the
                            // current units. "Not Available", a negative value such as "-12.5", or
                            // text carrying a unit or a comma separator is shown as received. Text
                            // like "1.2.3" passes the pattern but fails to parse, which ends the
                            // update here.
                            views.mainGpsAccuracyText.setText(formatDistance(df2,Double.parseDouble(data.getStringExtra("gpsAccuracyText"))));
                        } else {
                            views.mainGpsAccuracyText.setText(data.getStringExtra("gpsAccuracyText"));
                        }

                        if (data.getStringExtra("gpsAltitudeText").matches("[0-9.]+")) {
                            views.mainGpsAltitudeText.setText(formatDistance(df2,Double.parseDouble(data.getStringExtra("gpsAltitudeText"))));
                        } else {
                            views.mainGpsAltitudeText.setText(data.getStringExtra("gpsAltitudeText"));
                        }

                        if (data.getStringExtra("gpsSpeedText").matches("[0-9.]+")) {
                            views.mainGpsSpeedText.setText(formatSpeed(df2,Float.parseFloat(data.getStringExtra("gpsSpeedText"))));
                        } else {
                            views.mainGpsSpeedText.setText(data.getStringExtra("gpsSpeedText"));
                        }

                        if (data.getStringExtra("gpsBearingText").matches("[0-9.]+")) {
                            // Bearing stays in degrees; only the two-decimal rounding and the
                            // degree sign are applied.
                            views.mainGpsBearingText.setText(df2.format(Double.parseDouble(data.getStringExtra("gpsBearingText"))) + "\u00B0");
                        } else {
                            views.mainGpsBearingText.setText(data.getStringExtra("gpsBearingText"));
                        }

                        //Persist changes to these values
                        views.mainGpsSatellitesUsedText.setText(data.getStringExtra("gpsSatellitesText"));
                        views.mainGpsStatusText.setText(data.getStringExtra("gpsCurrentStatusText"));

                        //Persist the first fix seen from the last update time if relevant
                        if ((views.mainGpsFirstFixTimeText.getText().toString()).contains("No Fix Yet...") && !data.getStringExtra("gpsLastUpdateTimeText").contains("No Fix Yet...")) {
                            //Check which view to update
                            if (requestCode == 2) {
                                //Spacing is more difficult with date at the end
                                // Save time and date to use on UI
                                String tempDateTime = data.getStringExtra("gpsLastUpdateTimeText");
                                // The first-fix view is filled from the child's last update time
                                // only while it still contains "No Fix Yet..." and the child's
                                // time does not. Because contains is used, the leading newline
                                // does not matter.
                                String tempNewTime;
                                if (tempDateTime.contains("PM")) {
                                    tempNewTime = tempDateTime.replace("PM ", "PM \n");
                                } else {
                                    tempNewTime = tempDateTime.replace("AM ", "AM \n");
                                }
                                views.mainGpsFirstFixTimeText.setText(tempNewTime);
                            } else {
                                views.mainGpsFirstFixTimeText.setText(data.getStringExtra("gpsLastUpdateTimeText"));
                            }
                        }

                        //Persist the last update time that the user was viewing in Satellite Data
                        if (requestCode == 2) {
                            //Spacing is more difficult with date at the end
                            // Save time and date to use on UI
                            String tempDateTime = data.getStringExtra("gpsLastUpdateTimeText");
                            String tempNewTime;
                            if (tempDateTime.contains("PM")) {
                                // Inserts the line break after AM or PM, so "3:04:05 PM <date>"
                                // becomes "3:04:05 PM \n<date>", the same two-line shape as
                                // timeFormat. Text containing neither marker passes through
                                // unchanged.
                                tempNewTime = tempDateTime.replace("PM ", "PM \n");
                            } else {
                                tempNewTime = tempDateTime.replace("AM ", "AM \n");
                            }
                            views.mainGpsUpdateTimeText.setText(tempNewTime);
                        } else {
                            views.mainGpsUpdateTimeText.setText(data.getStringExtra("gpsLastUpdateTimeText"));
                        }
                    }
                    break;
            }
        } catch (Exception aRcEx) {
            Log.e("onActivityResultErr", "Exception is: " + aRcEx.toString());
        }
    }

    /* Get user settings for distance and speed units of measure */
    public String getSpeedUnits() {
        // Returns the speed unit preference, falling back to "mph" when reading fails or yields
        // null. formatSpeed recognises "mph", "kmh" and "ms".
        String results = null;

        try {
            //Get the default value
            String defaultSpeedVal = this.getResources().getString(R.string.General_SpeedListDefaultValue);

            //Verify the default value wasn't null
            if (defaultSpeedVal == null) {
                //Try to grab it with a failure value
                Log.e("DefaultValFailureSpeed", "It still is: " + defaultSpeedVal);
                results = prefs.getString(this.getString(R.string.General_SpeedListKey), "mph");
            } else {
                //Grab it with the default value
                results = prefs.getString(this.getString(R.string.General_SpeedListKey), defaultSpeedVal);
            }
        } catch(Exception Ex) {
            Log.e("ExceptionGetSpeedUnits", "It is: " + Ex);
            results = null;
        }

        //If we still have null at this point, swap to "mph"
        if (results == null) {
            Log.e("BadReturnSpeed", "Trying to return a null. Changed to mph");
            results = "mph"; //default backup if fails
        }

        return results;
    }

    /* Get user settings for distance and speed units of measure */
    public String getDistanceUnits() {
        // Returns the distance unit preference, falling back to "m" when reading fails or yields
        // null. formatDistance recognises "m" and "ft".
        String results = null;

        try {
            String defaultDistanceVal = this.getResources().getString(R.string.General_DistanceListDefaultValue);

            //Verify the default value wasn't null
            if (defaultDistanceVal == null) {
                //Try to grab it with a failure value
                Log.e("DefaultValFailDistance", "It still is: " + defaultDistanceVal);
                results = prefs.getString(this.getString(R.string.General_DistanceListKey), "m");
            } else {
                //Grab it with the default value
                results = prefs.getString(this.getString(R.string.General_DistanceListKey), defaultDistanceVal);
            }
        } catch(Exception Ex) {
            Log.e("ExceptionGetDistUnits", "It is: " + Ex);
            results = null;
        }

        //If we still have null at this point, swap to "m"
        if (results == null) {
            Log.e("BadReturnDistance", "Trying to return a null. Changed to m");
            results = "m";
        }

        return results;
    }

    public Float getGpsMinDistance() {
        // Minimum GPS distance in meters, stored as a string. Unparsable text, any exception and
        // negative values all become 0, which puts no distance limit on updates.
        Float results = null;

        try {
            //Try to grab the default value first if set
            Integer defaultVal = this.getResources().getInteger(R.integer.GPS_UpdateRateMinDistanceDefault);

            //Verify the default value wasn't null
            if (defaultVal == null) {
                //Try to grab it with a failure value
                Log.e("DefaultValFailureDist", "It still is: " + defaultVal);
                results = Float.parseFloat(prefs.getString(this.getString(R.string.GPS_UpdateRateMinDistanceKey), "-1"));
            } else {
                //Grab it with the default value
                results = Float.parseFloat(prefs.getString(this.getString(R.string.GPS_UpdateRateMinDistanceKey), String.valueOf(defaultVal)));
            }
        } catch(Exception Ex) {
            //Not sure where exception could occur on initial load
            Log.e("ExceptionGetUpdateDist", "It is: " + Ex);
            results = null;
        }

        //If we still have null at this point, swap to 0f
        if (results == null) {
            Log.e("BadReturnUpdateDist2", "Trying to return a null. Changed to 0.0f");
            results = 0.0f;
        } else if (results < 0f) {
            Log.e("BadReturnUpdateDist1", "Trying to return a negative. Changed to 0.0f");
            results = 0.0f; //default backup if fails
        }

        return results;
    }

    public Float getWifiMinDistance() {
        // Minimum network distance, with the same rules as the GPS minimum distance.
        Float results = null;

        try {
            //Try to grab the default value first if set
            Integer defaultVal = this.getResources().getInteger(R.integer.WIFI_UpdateRateMetersDefaultValue);

            //Verify the default value wasn't null
            if (defaultVal == null) {
                //Try to grab it with a failure value
                Log.e("DefaultValFailureDist", "It still is: " + defaultVal);
                results = Float.parseFloat(prefs.getString(this.getString(R.string.WIFI_UpdateRateMetersKey), "-1"));
            } else {
                //Grab it with the default value
                results = Float.parseFloat(prefs.getString(this.getString(R.string.WIFI_UpdateRateMetersKey), String.valueOf(defaultVal)));
            }
        } catch(Exception Ex) {
            //Not sure where exception could occur on initial load
            Log.e("ExceptionWifiUpdateDist", "It is: " + Ex);
            results = null;
        }

        //If we still have null at this point, swap to 0f
        if (results == null) {
            Log.e("BadRetWifiUpdateDist2", "Trying to return a null. Changed to 0.0f");
            results = 0.0f;
        } else if (results < 0f) {
            Log.e("BadRetWifiUpdateDist1", "Trying to return a negative. Changed to 0.0f");
            results = 0.0f; //default backup if fails
        }

        return results;
    }

    public Boolean isNetworkEnabled() {
        // Any failure yields false, which leaves network updates off.
        Boolean results = null;

        try {
            //Try to grab the default value first if set
            Boolean defaultCheckVal = this.getResources().getBoolean(R.bool.GPS_EnableCoarseLocDefault);

            //Verify the default value wasn't null
            if (defaultCheckVal == null) {
                //Try to grab it with a failure value
                Log.e("DefaultValFailureCoarse", "It still is: " + defaultCheckVal);
                results = prefs.getBoolean(this.getString(R.string.GPS_EnableCoarseLocKey), false);
            } else {
                //Grab it with the default value
                results = prefs.getBoolean(this.getString(R.string.GPS_EnableCoarseLocKey), defaultCheckVal);
            }
        } catch(Exception Ex) {
            Log.e("ExceptionGetCheckCoarse", "It is: " + Ex);
            results = null;
        }

        //If we still have null at this point, swap to false
        if (results == null) {
            Log.e("BadReturnCoarse", "Trying to return a null. Changed to false");
            results = false; //default backup if fails
        }

        return results;
    }

    public Boolean isGpsEnabled() {
        // Any failure yields false, which leaves GPS updates off and the GPS buttons disabled.
        Boolean results = null;

        try {
            Boolean defaultCheckVal = this.getResources().getBoolean(R.bool.GPS_EnableFineLocDefault);

            //Verify the default value wasn't null
            if (defaultCheckVal == null) {
                //Try to grab it with a failure value
                Log.e("DefaultValFailureFine", "It still is: " + defaultCheckVal);
                results = prefs.getBoolean(this.getString(R.string.GPS_EnableFineLocKey), false);
            } else {
                //Grab it with the default value
                results = prefs.getBoolean(this.getString(R.string.GPS_EnableFineLocKey), defaultCheckVal);
            }
        } catch(Exception Ex) {
            Log.e("ExceptionGetCheckFine", "It is: " + Ex);
            results = null;
        }

        //If we still have null at this point, swap to false
        if (results == null) {
            Log.e("BadReturnFine", "Trying to return a null. Changed to false");
            results = false; //default backup if fails
        }

        return results;
    }

    public Long getGpsUpdateRate() {
        // The preference holds seconds as a string. Unparsable or negative values become 0, and
        // the result is in milliseconds: "2" gives 2000 and "0.5" gives 500.
        Float results = null;

        try {
            //Try to grab the default value first if set
            Integer defaultRate = this.getResources().getInteger(R.integer.GPS_UpdateRateDefault);

            //Verify the default rate wasn't null
            if (defaultRate == null) {
                //Try to grab it with a failure rate
                Log.e("DefaultValFailure", "It still is: " + defaultRate);
                results = Float.parseFloat(prefs.getString(this.getString(R.string.GPS_UpdateRateKey), "-1"));
            } else {
                //Grab it with the default rate
                results = Float.parseFloat(prefs.getString(this.getString(R.string.GPS_UpdateRateKey), String.valueOf(defaultRate)));
            }
        } catch(Exception Ex) {
            //Not sure where exception could occur on initial load
            Log.e("ExceptionGetUpdateRate", "It is: " + Ex);
            results = null;
        }

        //If we still have null at this point, swap to 0f
        if (results == null) {
            Log.e("BadReturnUpdateRate2", "Trying to return a null. Changed to 0f");
            results = 0f;
        } else if (results < 0f) {
            Log.e("BadReturnUpdateRate1", "Trying to return a negative. Changed to 0f");
            results = 0f; //default backup if fails
        }

        return toMillis(results);
    }

    public Long getWifiUpdateRate() {
        // Same as the GPS rate, except that failures and negative values fall back to 5 seconds,
        // returned as 5000 ms.
        Float results = null;

        try {
            //Try to grab the default value first if set
            Integer defaultRate = this.getResources().getInteger(R.integer.WIFI_UpdateRateDefaultValue);

            //Verify the default rate wasn't null
            if (defaultRate == null) {
                //Try to grab it with a failure rate
                Log.e("DefaultValFailure", "It still is: " + defaultRate);
                results = Float.parseFloat(prefs.getString(this.getString(R.string.WIFI_UpdateRateKey), "-1"));
            } else {
                //Grab it with the default rate
                results = Float.parseFloat(prefs.getString(this.getString(R.string.WIFI_UpdateRateKey), String.valueOf(defaultRate)));
            }
        } catch(Exception Ex) {
            //Not sure where exception could occur on initial load
            Log.e("ExceptionWifiUpdateRate", "It is: " + Ex);
            results = null;
        }

        //If we still have null at this point, swap to 5f
        if (results == null) {
            Log.e("BadRetWifiUpdateRate2", "Trying to return a null. Changed to 5.0f");
            results = 5f;
        } else if (results < 0f) {
            Log.e("BadRetWifiUpdateRate1", "Trying to return a negative. Changed to 5.0f");
            results = 5f; //default backup if fails
        }

        return toMillis(results);
    }

    /**
     * Converts seconds to whole milliseconds, rounding to the nearest: 1.5f gives 1500 and 0.0004f
     * gives 0. A null argument throws before the try; callers in this class replace null with a
     * number first.
     */
    public static Long toMillis(Float time) {
        Float temp = (time) * 1000;
        long result = 0;

        try{
            // Math.round on a float returns an int, so the result saturates at Integer.MAX_VALUE
            // ms (about 24.8 days), and NaN becomes 0.
            result = Math.round(temp); //Round to the nearest millisecond
        } catch (Exception mvEx) {
            Log.e("BadRetConvValue", "Unable to convert to LongValue was: " + temp);
            result = 0;
        }

        return result;
    }

    public Boolean getUseFiftyEntries() {
        // Any failure yields false.
        Boolean results = null;

        try {
            //Try to grab the default value first if set
            Boolean defaultVal = this.getResources().getBoolean(R.bool.EnableUseFiftyDefault);

            //Verify the default value wasn't null
            if (defaultVal == null) {
                //Try to grab it with a failure value
                Log.e("DefaultValUseFiftyErr", "It still is: " + defaultVal);
                results = prefs.getBoolean(this.getString(R.string.General_SaveFiftyEntriesKey), false);
            } else {
                //Grab it with the default value
                results = prefs.getBoolean(this.getString(R.string.General_SaveFiftyEntriesKey), defaultVal);
            }
        } catch(Exception Ex) {
            Log.e("ExceptionUseFifty", "It is: " + Ex);
            results = null;
        }

        //If we still have null at this point, swap to false
        if (results == null) {
            Log.e("BadUseFifty", "Trying to return a null. Changed to false");
            results = false;
        }

        return results;
    }

    /* Information for permission check */
    protected enum LocationPermissionCode {
        /**
         * These codes are sent as permission request codes, which must not be negative.
         * ACCESS_NULL (-1) is only what fromCode returns for an unmatched code.
         */
        ACCESS_BOTH_LOCATIONS(0),
        ACCESS_COARSE_LOCATION(1),
        ACCESS_FINE_LOCATION(2),
        WRITE_EXTERNAL_MEM(3),
        ACCESS_NULL(-1);

        private int code;
        LocationPermissionCode(int c) {code = c;}
        public int getCode() {return code;}
        public static LocationPermissionCode fromCode(int aCode) { //used to convert the int back to an enum
            for( LocationPermissionCode state : values() ) {
                if( state.getCode() == aCode) return state;
            }
            return ACCESS_NULL;
        }
    }


    /* Utility Functions */
    private void updateProviderStatus(int coarse, int fine) {
        //Refresh the status views of both providers from permissions, preferences and provider state
        Boolean gpsDisabled = false;

        //Check preference first, then Permission, then Provider and location mode
        if(ScreenState.networkEnabled == true) {
            //Wifi/network provider check - requires permission AND user preference to be enabled
            if (coarse == PackageManager.PERMISSION_GRANTED) {
                //Check provider
                if (locationManager.getAllProviders().contains(locationManager.NETWORK_PROVIDER)) {
                    //Check location mode
                    if (isProviderAvailable(locationManager.NETWORK_PROVIDER)) {
                        //Don't want the modified values to get cleared out
                        if (views.mainWifiLatitudeText.getText().toString().equals("") || views.mainWifiLatitudeText.getText().toString().equals("-")) {
                            // Placeholders replace only empty or "-" text. Readings already on
                            // screen, including values reformatted from a child screen, are kept
                            // across a status refresh.
                            views.mainWifiLatitudeText.setText("Working...");
                        }
                        if (views.mainWifiLongitudeText.getText().toString().equals("") || views.mainWifiLongitudeText.getText().toString().equals("-")) {
                            views.mainWifiLongitudeText.setText("Working...");
                        }
                        if (views.mainWifiAccuracyText.getText().toString().equals("") || views.mainWifiAccuracyText.getText().toString().equals("-")) {
                            views.mainWifiAccuracyText.setText("Working...");
                        }
                        if (views.mainWifiAltitudeText.getText().toString().equals("") || views.mainWifiAltitudeText.getText().toString().equals("-")) {
                            views.mainWifiAltitudeText.setText("Working...");
                        }
                        if (views.mainWifiSpeedText.getText().toString().equals("") || views.mainWifiSpeedText.getText().toString().equals("-")) {
                            views.mainWifiSpeedText.setText("Working...");
                        }
                        if (views.mainWifiBearingText.getText().toString().equals("") || views.mainWifiBearingText.getText().toString().equals("-")) {
                            views.mainWifiBearingText.setText("Working...");
                        }
                        //Don't want the update or first fix time to clear
                        if (views.mainWifiUpdateTimeText.getText().toString().equals("") || views.mainWifiUpdateTimeText.getText().toString().equals("\n-")) {
                            // Time views are cleared to "\n-". The placeholder keeps the leading
                            // newline so it takes two lines like a formatted time; a bare "-" is
                            // replaced too.
                            views.mainWifiUpdateTimeText.setText("\nNo Fix Yet...");
                        } else if (views.mainWifiUpdateTimeText.getText().toString().equals("-")) {
                            views.mainWifiUpdateTimeText.setText("\nNo Fix Yet...");
                        }

                        if (views.mainWifiFirstFixTimeText.getText().toString().equals("") || views.mainWifiFirstFixTimeText.getText().toString().equals("\n-")) {
                            views.mainWifiFirstFixTimeText.setText("\nNo Fix Yet...");
                        } else if (views.mainWifiFirstFixTimeText.getText().toString().equals("-")) {
                            views.mainWifiFirstFixTimeText.setText("\nNo Fix Yet...");
                        }

                        //Don't want the status to get cleared out
                        if (views.mainWifiStatusText.getText().toString().equals("") || views.mainWifiStatusText.getText().toString().equals("Wi-Fi/Network Off") || views.mainWifiStatusText.getText().toString().equals("No Wi-Fi/Network Provider") || views.mainWifiStatusText.getText().toString().equals("Network Permission not Granted") || views.mainWifiStatusText.getText().toString().equals("Disabled in App Settings")) {
                            // The status becomes "On" only when it is empty or shows one of the
                            // off messages set in the branches below. These strings must match
                            // those setText calls exactly, or a provider that comes back stays
                            // labeled off. The same list is checked in updateNetworkViews.
                            views.mainWifiStatusText.setText("On - " + StatusViews.defaultWifiStatus);
                        }
                    } else {
                        //Location mode doesn't allow the provider
                        clearWifiViews();
                        views.mainWifiStatusText.setText("Wi-Fi/Network Off");
                    }
                } else {
                    //No Network Provider
                    clearWifiViews();
                    views.mainWifiStatusText.setText("No Wi-Fi/Network Provider");
                }
            } else {
                //No Permission
                clearWifiViews();
                views.mainWifiStatusText.setText("Network Permission not Granted");
            }
        } else {
            //Not Enabled
            clearWifiViews();
            views.mainWifiStatusText.setText("Disabled in App Settings");
        }

        //Gps provider check - requires permission AND user preference to be enabled
        if(ScreenState.gpsEnabled == true) {
            // GPS checks run in the same order as the network checks: preference, permission,
            // provider present, location mode. Every failure clears the GPS views (which also
            // resets the first-fix flag), sets a status message and marks GPS as unusable.
            if (fine == PackageManager.PERMISSION_GRANTED) {
                if (locationManager.getAllProviders().contains(locationManager.GPS_PROVIDER)) {
                    if (isProviderAvailable(locationManager.GPS_PROVIDER)) {
                        //Don't want the modified values to get cleared out like Altitude and Satellites
                        if (views.mainGpsLatitudeText.getText().toString().equals("") || views.mainGpsLatitudeText.getText().toString().equals("-")) {
                            views.mainGpsLatitudeText.setText("Working...");
                        }
                        if (views.mainGpsLongitudeText.getText().toString().equals("") || views.mainGpsLongitudeText.getText().toString().equals("-")) {
                            views.mainGpsLongitudeText.setText("Working...");
                        }
                        if (views.mainGpsAccuracyText.getText().toString().equals("") || views.mainGpsAccuracyText.getText().toString().equals("-")) {
                            views.mainGpsAccuracyText.setText("Working...");
                        }
                        if (views.mainGpsAltitudeText.getText().toString().equals("") || views.mainGpsAltitudeText.getText().toString().equals("-")) {
                            views.mainGpsAltitudeText.setText("Working...");
                        }
                        if (views.mainGpsSpeedText.getText().toString().equals("") || views.mainGpsSpeedText.getText().toString().equals("-")) {
                            views.mainGpsSpeedText.setText("Working...");
                        }
                        if (views.mainGpsBearingText.getText().toString().equals("") || views.mainGpsBearingText.getText().toString().equals("-")) {
                            views.mainGpsBearingText.setText("Working...");
                        }
                        //Don't want the update or first fix time to clear
                        if (views.mainGpsUpdateTimeText.getText().toString().equals("") || views.mainGpsUpdateTimeText.getText().toString().equals("\n-")) {
                            views.mainGpsUpdateTimeText.setText("\nNo Fix Yet...");
                        } else if (views.mainGpsUpdateTimeText.getText().toString().equals("-")) {
                            views.mainGpsUpdateTimeText.setText("\nNo Fix Yet...");
                        }

                        if (views.mainGpsFirstFixTimeText.getText().toString().equals("") || views.mainGpsFirstFixTimeText.getText().toString().equals("\n-")) {
                            views.mainGpsFirstFixTimeText.setText("\nNo Fix Yet...");
                        } else if (views.mainGpsFirstFixTimeText.getText().toString().equals("-")) {
                            views.mainGpsFirstFixTimeText.setText("\nNo Fix Yet...");
                        }

                        if (views.mainGpsSatellitesUsedText.getText().toString().equals("")) {
                            // The satellite count starts at "0" rather than "Working...".
                            views.mainGpsSatellitesUsedText.setText("0");
                        } else if (views.mainGpsSatellitesUsedText.getText().toString().equals("-")) {
                            views.mainGpsSatellitesUsedText.setText("0");
                        }

                        //Don't want the status to get cleared out
                        if (views.mainGpsStatusText.getText().toString().equals("") || views.mainGpsStatusText.getText().toString().equals("GPS Module is Off") || views.mainGpsStatusText.getText().toString().equals("No GPS Provider") || views.mainGpsStatusText.getText().toString().equals("GPS Permission not Granted") || views.mainGpsStatusText.getText().toString().equals("Disabled in App Settings")) {
                            // Same rule as the network status. The listed strings must match the
                            // GPS off messages set below and the list in updateGpsViews.
                            views.mainGpsStatusText.setText("On - " + StatusViews.defaultGpsStatus);
                        }
                    } else {
                        //Location mode doesn't allow GPS
                        clearGpsViews();
                        views.mainGpsStatusText.setText("GPS Module is Off");
                        gpsDisabled = true;
                    }
                } else {
                    //No GPS Provider
                    clearGpsViews();
                    views.mainGpsStatusText.setText("No GPS Provider");
                    gpsDisabled = true;
                }
            } else {
                //No Permission
                clearGpsViews();
                views.mainGpsStatusText.setText("GPS Permission not Granted");
                gpsDisabled = true;
            }
        } else {
            //Not Enabled
            clearGpsViews();
            views.mainGpsStatusText.setText("Disabled in App Settings");
            gpsDisabled = true;
        }

        //Disable the GPS Log and Satellite Data buttons if GPS cannot be used
        if (gpsDisabled) {
            // The GPS Log and Satellite Data buttons depend on GPS alone; the network provider's
            // state never enables them.
            views.viewGpsLogButton.setEnabled(false);
            views.viewSatelliteDataButton.setEnabled(false);
        } else {
            views.viewGpsLogButton.setEnabled(true);
            views.viewSatelliteDataButton.setEnabled(true);
        }
    }

    /**
     * Returns whether the device location mode allows the provider. On KitKat and later the mode
     * is mapped to a provider list and searched: BATTERY_SAVING gives "network", so a GPS check
     * returns false, and OFF gives "", so every check returns false. Earlier versions read
     * LOCATION_PROVIDERS_ALLOWED, a comma-separated provider list.
     */
    protected boolean isProviderAvailable(String provider) {
        //Check whether or not the location mode allows the provider at all
        boolean mainCheck = true;
        String currentLocationMode = "";
        try { //try to get setting
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //only available on Kitkat+
                int locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
                switch(locationMode) {
                    default:
                        //Null case or bad value of some type
                        Log.e("InvalidLocationModeEnum", "LocationMode is: " + locationMode);
                        // An unknown mode falls back to isProviderEnabled. When that returns
                        // false, the mode string stays "" and the result is false.
                        if (locationManager.isProviderEnabled(provider)) { //Default behavior before Kitkat came around
                            return mainCheck;
                        }
                        break;
                    case Settings.Secure.LOCATION_MODE_OFF:
                        currentLocationMode = "";
                        break;
                    case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                        currentLocationMode = LocationManager.GPS_PROVIDER;
                        break;
                    case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                        currentLocationMode = LocationManager.NETWORK_PROVIDER;
                        break;
                    case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                        currentLocationMode = LocationManager.GPS_PROVIDER + "," + LocationManager.NETWORK_PROVIDER;
                        break;
                }
            } else {
                currentLocationMode = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            }
        } catch (Exception ex) {
            //If there's an exception we actually need to know that we threw it
            Log.e("SettingNotFound", "Exception was: " + ex.toString());
            try {
                // When the setting cannot be read, isProviderEnabled decides. If that also throws,
                // the provider counts as unavailable.
                mainCheck = locationManager.isProviderEnabled(provider); //Default behavior before Kitkat came around
                return mainCheck;
            } catch (Exception providerEx) {
                Log.e("IsProviderEnabledErr", "Exception was: " + providerEx.toString());
                return false;
            }
        }

        //Check the location mode against the provider
        mainCheck = currentLocationMode.contains(provider);

        return mainCheck;
    }

    /**
     * Clearing also resets the first-fix flag, so the next GPS fix after the provider returns is
     * recorded as a new first fix. The time views get "\n-" and the others "-", the exact values
     * the status refresh replaces with placeholders.
     */
    private void clearGpsViews() {
        //Reset the GPS views
        views.mainGpsLatitudeText.setText("-");
        views.mainGpsLongitudeText.setText("-");
        views.mainGpsAccuracyText.setText("-");
        views.mainGpsAltitudeText.setText("-");
        views.mainGpsSpeedText.setText("-");
        views.mainGpsBearingText.setText("-");
        views.mainGpsUpdateTimeText.setText("\n-");
        views.mainGpsFirstFixTimeText.setText("\n-");
        views.mainGpsSatellitesUsedText.setText("-");
        //Reset first fix
        gpsFirstFixSeen = false;
    }

    /**
     * Same reset for the network views and the network first-fix flag.
     */
    private void clearWifiViews() {
        views.mainWifiLatitudeText.setText("-");
        views.mainWifiLongitudeText.setText("-");
        views.mainWifiAccuracyText.setText("-");
        views.mainWifiAltitudeText.setText("-");
        views.mainWifiSpeedText.setText("-");
        views.mainWifiBearingText.setText("-");
        views.mainWifiUpdateTimeText.setText("\n-");
        views.mainWifiFirstFixTimeText.setText("\n-");
        //Reset first fix
        wifiFirstFixSeen = false;
    }

    /**
     * A null location only rebuilds the status views.
     */
    private void updateGpsViews(Location location, int aRcNotice, int aRcNoticeMore) {
        if (location == null) {
            updateProviderStatus(aRcNotice, aRcNoticeMore);
        } else {
            // The permission arguments arrive as (coarse, fine). GPS readings need the fine
            // result, the GPS preference and a location mode that allows GPS; otherwise the update
            // is logged and only the status views are rebuilt.
            if (ScreenState.gpsEnabled && aRcNoticeMore != PackageManager.PERMISSION_DENIED && isProviderAvailable(LocationManager.GPS_PROVIDER)) {
                //if location isn't new, it could return the last known location
                //Set formatting
                DecimalFormat df = new DecimalFormat("#.#######");
                // df keeps up to seven decimals for coordinates and df2 keeps two for everything
                // else. Both drop trailing zeros (51.50 shows "51.5") and use the default locale's
                // decimal separator.
                DecimalFormat df2 = new DecimalFormat("#.##");
                String localTime = formatTime(location.getTime(), timeFormat);

                //Display GPS location details
                views.mainGpsLongitudeText.setText(df.format(location.getLongitude()) + "\u00B0");
                views.mainGpsLatitudeText.setText(df.format(location.getLatitude()) + "\u00B0");
                if (location.hasAccuracy()) {
                    views.mainGpsAccuracyText.setText(formatDistance(df2, (double) location.getAccuracy()));
                } else {
                    views.mainGpsAccuracyText.setText("Not Available");
                }
                if (location.hasAltitude()) {
                    views.mainGpsAltitudeText.setText(formatDistance(df2, location.getAltitude()));
                } else {
                    views.mainGpsAltitudeText.setText("Not Available");
                }
                if (location.hasSpeed()) {
                    views.mainGpsSpeedText.setText(formatSpeed(df2, location.getSpeed()));
                } else {
                    views.mainGpsSpeedText.setText("Not Available");
                }
                if (location.hasBearing()) {
                    views.mainGpsBearingText.setText(df2.format(location.getBearing()) + "\u00B0");
                } else {
                    views.mainGpsBearingText.setText("Not Available");
                }

                // The last update time is replaced on every fix. The first-fix time is set only
                // once, until clearGpsViews resets the flag.
                views.mainGpsUpdateTimeText.setText(localTime);

                //Try to set first fix time if not set
                if (!gpsFirstFixSeen) {
                    gpsFirstFixSeen = true;
                    views.mainGpsFirstFixTimeText.setText(localTime);
                }

                //Number of satellites used for the fix
                Integer uses = location.getExtras() == null ? null : location.getExtras().getInt("satellites");
                // Bundle.getInt returns 0 when "satellites" is absent, so a fix without a
                // satellite count shows 0. A location without an extras bundle shows Not Available.
                if (uses == null) {
                    views.mainGpsSatellitesUsedText.setText("Not Available");
                } else {
                    views.mainGpsSatellitesUsedText.setText(uses.toString());
                }

                //If Location has been updated, GPS should be on
                if (views.mainGpsStatusText.getText().toString().equals("") || views.mainGpsStatusText.getText().toString().equals("GPS Module is Off") || views.mainGpsStatusText.getText().toString().equals("No GPS Provider") || views.mainGpsStatusText.getText().toString().equals("GPS Permission not Granted") || views.mainGpsStatusText.getText().toString().equals("Disabled in App Settings")) {
                    // As in updateProviderStatus, only an empty or off status becomes "On", so a
                    // status reported by onStatusChanged is kept.
                    views.mainGpsStatusText.setText("On - " + StatusViews.defaultGpsStatus);
                }
            } else {
                //Log and call updateProviderStatus centrally
                Log.e("UpdateGPSSection", "Permission Error Received gps update with " + location.toString());
                updateProviderStatus(aRcNotice, aRcNoticeMore);
            }
        }
    }

    /**
     * speed is in meters per second. Example: 10 m/s gives "22.37 mph" or "36 km/h" with the
     * "#.##" format. A null speed gives "0 " followed by the raw unit setting.
     */
    protected String formatSpeed(DecimalFormat df, Float speed) {
        String fullOutput = "0 " + ScreenState.speedUnits;
        if (speed != null) {
            switch (ScreenState.speedUnits) {
                case "mph":
                    fullOutput = df.format((speed * 2.23694f)) + " mph"; //(m/s)(3600 s/hr)(1 mi/1609.344m)=2.23693629
                    break;
                case "kmh":
                    fullOutput = df.format((speed * 3.6f)) + " km/h"; //(m/s)(3600 s/hr)(1 km/1000m)=3.6
                    break;
                // default sits above "ms", so any unit setting other than "mph" and "kmh" falls
                // through to meters per second.
                default:
                case "ms":
                    fullOutput = df.format((speed)) + " m/s";
                    break;
            }
        }
        return fullOutput;
    }

    /**
     * distance is in meters; 100 m gives "328.08 ft" with "#.##". Any unit setting other than "ft"
     * shows meters, and a null distance gives "0 " followed by the raw unit setting.
     */
    protected String formatDistance(DecimalFormat df, Double distance) {
        String fullOutput = "0 " + ScreenState.distanceUnits;
        if (distance != null) {
            switch (ScreenState.distanceUnits) {
                case "m":
                    fullOutput = df.format(distance) + " m"; //Default Values
                    break;
                case "ft":
                    fullOutput = df.format((distance * 3.28084)) + " ft"; //(m)(1 ft/0.3048 m)=3.28083989501
                    break;
                default:
                    fullOutput = df.format(distance) + " m"; //Default Values
                    break;
            }
        }
        return fullOutput;
    }

    protected static String formatTime(long timeInMillis, SimpleDateFormat timeFormat){

        long timeToFormatInMillis = timeInMillis;
        // Fix times more than six hours ahead of the device clock are moved back one day before
        // formatting. Example: a fix stamped 22 hours ahead (offset 79,200,000 ms) exceeds keepDay
        // (21,600,000), so it is shown 2 hours ahead instead. A fix 5 hours ahead, or any time in
        // the past, is shown unchanged.
        long offsetInMillis = timeToFormatInMillis - System.currentTimeMillis();

        //when the time is more than 6 hours ahead, move it back a day
        final long keepDay = 21600000L;//6 * 60 * 60 * 1000
        if (offsetInMillis > keepDay) {
            timeToFormatInMillis -= 86400000l;//24 * 60 * 60 * 1000
        }
        Date thedate = new Date(timeToFormatInMillis);
        String timeToDisplay = timeFormat.format(thedate);

        return timeToDisplay;
    }


    private void updateNetworkViews(Location location, int aRcNotice, int aRcNoticeMore) {
        if (location == null) {
            updateProviderStatus(aRcNotice, aRcNoticeMore);
        } else {
            // Network readings need the coarse result (the first permission argument), the network
            // preference and a location mode that allows the network provider; otherwise only the
            // status views are rebuilt.
            if (ScreenState.networkEnabled && aRcNotice != PackageManager.PERMISSION_DENIED && isProviderAvailable(LocationManager.NETWORK_PROVIDER)) {
                //if location isn't new, this could return the last known location
                //Set formatting
                DecimalFormat df = new DecimalFormat("#.#######");
                DecimalFormat df2 = new DecimalFormat("#.##");
                // Network fix times are formatted directly, without the six-hour forward
                // correction that formatTime applies to GPS times.
                String localTime = timeFormat.format(new Date(location.getTime()));

                //Display Wi-Fi location details
                views.mainWifiLongitudeText.setText(df.format(location.getLongitude()) + "\u00B0");
                views.mainWifiLatitudeText.setText(df.format(location.getLatitude()) + "\u00B0");
                if (location.hasAccuracy()) {
                    views.mainWifiAccuracyText.setText(formatDistance(df2, (double) location.getAccuracy()));
                } else {
                    views.mainWifiAccuracyText.setText("Not Available");
                }
                if (location.hasAltitude()) {
                    views.mainWifiAltitudeText.setText(formatDistance(df2, location.getAltitude()));
                } else {
                    views.mainWifiAltitudeText.setText("Not Available");
                }
                if (location.hasSpeed()) {
                    views.mainWifiSpeedText.setText(formatSpeed(df2, location.getSpeed()));
                } else {
                    views.mainWifiSpeedText.setText("Not Available");
                }
                if (location.hasBearing()) {
                    views.mainWifiBearingText.setText(df2.format(location.getBearing()) + "\u00B0");
                } else {
                    views.mainWifiBearingText.setText("Not Available");
                }

                views.mainWifiUpdateTimeText.setText(localTime);

                //Try to set first fix time if not set
                if (!wifiFirstFixSeen) {
                    wifiFirstFixSeen = true;
                    views.mainWifiFirstFixTimeText.setText(localTime);
                }

                //If Location has been updated, Wi-Fi/Network should be on
                if (views.mainWifiStatusText.getText().toString().equals("") || views.mainWifiStatusText.getText().toString().equals("Wi-Fi/Network Off") || views.mainWifiStatusText.getText().toString().equals("No Wi-Fi/Network Provider") || views.mainWifiStatusText.getText().toString().equals("Network Permission not Granted") || views.mainWifiStatusText.getText().toString().equals("Disabled in App Settings")) {
                    views.mainWifiStatusText.setText("On - " + StatusViews.defaultWifiStatus);
                }
            } else {
                //Log and call updateProviderStatus centrally
                Log.e("UpdateNetworkSection", "Permission Error Received wifi/network update with " + location.toString());
                updateProviderStatus(aRcNotice, aRcNoticeMore);
            }
        }
    }

    /* Update State Views in UI */
    public void refreshViews() {
        //Send null location to request an update of the state views
        onLocationChanged(null, "NONE");
    }

    /** Listener callback methods **/
    public void onStatusChanged(Location location, String provider, int status) {
        // Status codes 0, 1 and 2 are the LocationProvider values OUT_OF_SERVICE,
        // TEMPORARILY_UNAVAILABLE and AVAILABLE. The status text is written before the views are
        // rebuilt. The rebuild only replaces a status that is empty or one of the off messages, so
        // "On - <status>" survives it.
        String stringStatus;

        //Update screen
        switch (status) {
            default:
                //This should never be seen
                Log.e("UpdateScreenStatusErr", "Unknown Status of: " + status);
                stringStatus = "Unknown Status";
                break;
            case 0:
                stringStatus = "Out of Service";
                break;
            case 1:
                stringStatus = "Temporarily Unavailable";
                break;
            case 2:
                stringStatus = "Available";
                break;
        }

        //Update the status view of the provider
        if (provider.equals(locationManager.NETWORK_PROVIDER)) {
            views.mainWifiStatusText.setText("On - " + stringStatus);
        } else if (provider.equals(locationManager.GPS_PROVIDER)) {
            views.mainGpsStatusText.setText("On - " + stringStatus);
        } else {
            Log.e("UpdateScreenProviderErr", "Unknown provider of: " + provider);
        }

        //Rebuild the labels when status changes
        onLocationChanged(location, provider);
    }

    /**
     * Permissions are read on every call, so a grant or revoke made while this screen is open
     * shows up on the next update or refresh.
     */
    public void onLocationChanged(Location location, String provider) {
        int coarse = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        // provider is compared by identity with "NONE". refreshViews passes that same literal, and
        // string literals are interned, so the match holds; every other provider goes through
        // equals. A null provider throws on equals and is only logged. All exceptions from the
        // view updates are logged here and not rethrown.
        try {
            //Update screen
            if (provider == "NONE") {
                updateProviderStatus(coarse, fine);
            } else if (provider.equals(locationManager.GPS_PROVIDER)){
                updateGpsViews(location, coarse, fine);
            } else if (provider.equals(locationManager.NETWORK_PROVIDER)) {
                updateNetworkViews(location, coarse, fine);
            } else {
                //This should never see this error
                Log.e("UpdateScreenError", "Unknown Provider: " + provider);
            }
        } catch(Exception ex) {
            Log.e("UpdateScreenWrite", "Exception thrown: It is: " + ex.toString());
        }
    }
}
