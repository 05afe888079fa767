/*
 * Shows live GPS satellite data on a screen that another screen opens with coordinates, fix time
 * and status text as intent extras, and sends updated values back as the activity result when back
 * is pressed. onStart registers the activity for location updates and GPS status events, or asks
 * for the fine-location permission first; onStop and onDestroy unregister them. Every location,
 * provider and status callback ends in updateDisplay, which rechecks the permission and whether
 * GPS is enabled, then fills the text views and rebuilds a satellite table from a SatelliteStatus
 * snapshot. View texts, the last location and the extras survive recreation through
 * onSaveInstanceState and onCreate. A delayed task arms an interstitial ad that onBackPressed
 * shows once.
 */
package com.quadalio.gps_info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadalio.gps_info_logging.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SatelliteData extends AppCompatActivity implements GpsStatus.Listener, LocationListener {

    /**
     * Snapshot that onGpsStatusChanged builds fresh for each GPS status event and hands to
     * updateDisplay, so the counters always start at zero. Satellites used in the fix go to
     * usedSatellites whatever their SNR; the others go to inRangeSatellites only when their SNR is
     * above zero. Each counter is incremented together with an add to its list, so it always
     * equals that list's size.
     */
    public class SatelliteStatus {
        List<GpsSatellite> usedSatellites = new ArrayList<>();
        List<GpsSatellite> inRangeSatellites = new ArrayList<>();
        int usedCount = 0;
        int inRangeCount = 0;
        int maxSatellites = 0;
        int timeToFirstFix = 0;
        /**
         * Shown in the internal status view by updateDisplay; it stays empty for event codes the
         * switch in onGpsStatusChanged does not name.
         */
        String eventMessage = "";
    }

    /**
     * Held per instance, so a finished screen's views are not kept; onCreate binds them to the
     * current layout before anything reads them.
     */
    private StatusViews views = new StatusViews();

    /**
     * Time zone of the device when the activity is constructed; onResume sets it on dateFormat
     * before any fix time can be formatted.
     */
    protected Calendar calendar = Calendar.getInstance();
    protected TimeZone timeZone = calendar.getTimeZone();
    /**
     * Twelve-hour time with seconds and AM/PM, then month, day and four-digit year; updateDisplay
     * passes it with each fix time to GPSInfoMainScreen.formatTime.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm:ss a MM/dd/yyyy");
    /**
     * The launching intent's extras, or after recreation the copy restored from saved state.
     * onBackPressed copies accuracy, altitude, speed, bearing and satellite text from it when no
     * fix arrived on this screen.
     */
    protected Bundle extras;
    /**
     * Assigned in onStart; every later register and unregister call, and every provider check
     * fallback, goes through this instance.
     */
    private LocationManager locationManager;
    /**
     * Replaced by each onLocationChanged and carried across recreation; when it is non-null,
     * onBackPressed builds every returned reading from it instead of from extras.
     */
    protected Location lastLocation = null;

    //AD RELATED
    protected InterstitialAdController fullPageAd;
    /**
     * Turns true only when adTimeoutTask runs, 15 seconds after onCreate posts it; onBackPressed
     * clears it as it shows the ad, so one arming shows the ad at most once.
     */
    protected boolean shouldDisplayFullAd = false;
    protected Handler handler = new Handler();
    /**
     * Posted only from onCreate, never from onStart. onStop and onDestroy remove it while pending,
     * so a screen stopped within the first 15 seconds keeps the flag false unless saved state
     * restores it.
     */
    protected Runnable adTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if("gpsInfoFree".equals("gpsInfoFree")) {
                // Pressing back from now on will show the interstitial.
                shouldDisplayFullAd = true;
                handler.removeCallbacks(adTimeoutTask);
            } else {
                handler.removeCallbacks(adTimeoutTask);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById binds the five text views below; every later
        // method reads them through views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.satellite_data);

        views.satDataLatitudeText = (TextView)findViewById(R.id.SatDataLatitudeText_EnterID);
        views.satDataLongitudeText = (TextView)findViewById(R.id.SatDataLongitudeText_EnterID);
        views.satDataLastFixText = (TextView)findViewById(R.id.SatDataLastFixText_EnterID);
        views.satDataStatusText = (TextView)findViewById(R.id.SatDataGPSStatusText_EnterID);
        views.satDataInternalStatusText = (TextView)findViewById(R.id.SatDataGPSInternalStatusText_EnterID);

        // Recreation path: the saved texts, last location, extras and ad flag are restored, so
        // values received after launch are not replaced by the intent's older ones.
        if(savedInstanceState != null) {
            views.satDataLatitudeText.setText(savedInstanceState.getString("gpsLatitudeText"));
            views.satDataLongitudeText.setText(savedInstanceState.getString("gpsLongitudeText"));
            views.satDataLastFixText.setText(savedInstanceState.getString("gpsLastUpdateTimeText"));
            views.satDataStatusText.setText(savedInstanceState.getString("gpsCurrentStatusText"));
            // Yields null when no fix was saved, which sends onBackPressed down its pass-through
            // branch.
            lastLocation = savedInstanceState.getParcelable("gpsSatDataLocationParcel");
            extras = savedInstanceState.getBundle("satelliteDataBundle");
            shouldDisplayFullAd = savedInstanceState.getBoolean("BooleanShouldDisplayFullAd");
        } else {
            // First launch: all texts come from the intent extras, which this branch reads without
            // a null check on the bundle.
            extras = getIntent().getExtras();
            views.satDataLatitudeText.setText(extras.getString("gpsLatitudeText"));
            views.satDataLongitudeText.setText(extras.getString("gpsLongitudeText"));
            //The passed time text may carry line breaks, which are dropped here
            if(extras.getString("gpsLastUpdateTimeText").equals("\nNo Fix Yet...")) {
                // onBackPressed puts the leading line break back for this exact text, so the
                // caller receives the string it sent.
                views.satDataLastFixText.setText("No Fix Yet...");
            } else if(extras.getString("gpsLastUpdateTimeText").contains("\n")) {
                views.satDataLastFixText.setText(extras.getString("gpsLastUpdateTimeText").replace("\n", ""));
            } else {
                views.satDataLastFixText.setText(extras.getString("gpsLastUpdateTimeText"));
            }
            views.satDataStatusText.setText(extras.getString("gpsCurrentStatusText"));
        }

        // Attaches a banner to the wrapper layout, arms the interstitial timer and prepares the
        // interstitial that onBackPressed may later show.
        if("gpsInfoFree".equals("gpsInfoFree")) {
            RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.satDataWrapperHolderID);
            new AdBanner(this, myLayout, getResources().getString(R.string.SatDataBannerAd_ID));
            // 15000 ms, so a back press within the first 15 seconds after creation shows no
            // interstitial.
            handler.postDelayed(adTimeoutTask, 15000);
            fullPageAd = new InterstitialAdController(this, getResources().getString(R.string.FullPageAd_ID));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        //Ask for the location permission when it is missing
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        // -1 is PackageManager.PERMISSION_DENIED. The request is asynchronous, so no location
        // updates are registered on this onStart; onRequestPermissionsResult registers them after
        // a grant.
        if(result == -1) {
            // When the user has refused before, a dialog explains the need and only its OK button
            // sends the request; Cancel just closes it, and onResume then shows the no-permission
            // state.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                showMessageDialog("Fine Location Permission needs to be enabled to use the GPS and thus see GPS Satellite Data." +
                        " Pressing 'OK' will bring up the dialog to Allow or Deny the permission.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request code comes from the main screen's enum;
                        // onRequestPermissionsResult here rechecks the permission itself rather
                        // than reading this code.
                        ActivityCompat.requestPermissions(SatelliteData.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, GPSInfoMainScreen.LocationPermissionCode.ACCESS_FINE_LOCATION.getCode());
                    }
                });
            } else {
                ActivityCompat.requestPermissions(SatelliteData.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, GPSInfoMainScreen.LocationPermissionCode.ACCESS_FINE_LOCATION.getCode());
            }
        }
        // Fetched whether or not the permission is held, so onRequestPermissionsResult, onStop and
        // onDestroy always have a manager to call.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 0 is PackageManager.PERMISSION_GRANTED. The interval and distance are the main screen's
        // shared static values, so both screens poll at the same rate.
        if (result == 0) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPSInfoMainScreen.ScreenState.gpsMinTime, GPSInfoMainScreen.ScreenState.gpsMinDistance, this);
            } catch (Exception e) {
                // When the first registration throws, the interval and distance are reread from
                // preferences, written back into the shared static state where the main screen
                // also reads them, and registration is retried once; a second failure is swallowed
                // and no location updates arrive.
                try {
                    SettingsActivity myDefaults = new SettingsActivity();
                    SharedPreferences sharedPref = getSharedPreferences(myDefaults.getPreferencesName(), MODE_PRIVATE);
                    GPSInfoMainScreen.ScreenState.gpsMinTime = getUpdateRate(sharedPref);
                    GPSInfoMainScreen.ScreenState.gpsMinDistance = getMinDistance(sharedPref);
                    if (locationManager != null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPSInfoMainScreen.ScreenState.gpsMinTime, GPSInfoMainScreen.ScreenState.gpsMinDistance, this);
                    }
                } catch (Exception g) {

                }
            }
            // The status listener is added even if both registrations failed, so satellite data
            // can still reach the table.
            if (locationManager != null) {
                locationManager.addGpsStatusListener(this);
            }
        }
    }

    /**
     * Reads the minimum update distance, stored as a string preference, using the integer resource
     * as default when the key is absent. A parse failure or missing resource leaves null, which
     * like a negative becomes 0: a stored "12.5" returns 12.5, while "abc" or "-3" returns 0. The
     * returned value is never null or negative.
     */
    private Float getMinDistance(SharedPreferences settings) {
        Float temp = null;
        try {
            Integer tempInt = getResources().getInteger(R.integer.GPS_UpdateRateMinDistanceDefault);
            if (tempInt == null) {
                Log.e("DefaultValFailureDist", "It still is: " + tempInt);
                temp = Float.parseFloat(settings.getString(getString(R.string.GPS_UpdateRateMinDistanceKey), "-1"));
            } else {
                temp = Float.parseFloat(settings.getString(getString(R.string.GPS_UpdateRateMinDistanceKey), String.valueOf(tempInt)));
            }
        } catch (Exception e) {
            Log.e("ExceptionGetUpdateDist", "It is: " + e);
        }
        if (temp != null) {
            if (temp < 0) {
                Log.e("BadReturnUpdateDist1", "Trying to return a negative. Changed to 0.0f");
                temp = 0.0f;
            }
        } else {
            Log.e("BadReturnUpdateDist2", "Trying to return a null. Changed to 0.0f");
            temp = 0.0f;
        }
        return temp;
    }

    /**
     * Works like getMinDistance for the update interval: the stored string is parsed as a float,
     * clamped to 0 when unparseable or negative, and only then passed to
     * GPSInfoMainScreen.toMillis. A stored "-2" therefore reaches toMillis as 0.
     */
    private Long getUpdateRate(SharedPreferences settings) {
        Float temp = null;
        try {
            Integer tempInt = getResources().getInteger(R.integer.GPS_UpdateRateDefault);
            if (tempInt == null) {
                Log.e("DefaultValFailure", "It still is: " + tempInt);
                temp = Float.parseFloat(settings.getString(getString(R.string.GPS_UpdateRateKey), "-1"));
            } else {
                temp = Float.parseFloat(settings.getString(getString(R.string.GPS_UpdateRateKey), String.valueOf(tempInt)));
            }
        } catch (Exception e) {
            Log.e("ExceptionGetUpdateRate", "It is: " + e);
        }
        if (temp != null) {
            if (temp < 0) {
                Log.e("BadReturnUpdateRate1", "Trying to return a negative. Changed to 0f");
                temp = 0.0f;
            }
        } else {
            Log.e("BadReturnUpdateRate2", "Trying to return a null. Changed to 0f");
            temp = 0.0f;
        }
        return GPSInfoMainScreen.toMillis(temp);
    }

    /**
     * A grant registers the updates and status listener that onStart could not. The display is
     * reset whatever the outcome. updateDisplay checks the permission again, so a denial shows
     * "GPS Permission not Granted".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            // locationManager was assigned in onStart before the request was sent, so these calls
            // have a manager even when the grant arrives later.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPSInfoMainScreen.ScreenState.gpsMinTime, GPSInfoMainScreen.ScreenState.gpsMinDistance, this);
            locationManager.addGpsStatusListener(this);
        }
        // Clears the event text so no message from before the request stays on screen.
        views.satDataInternalStatusText.setText("");
        updateDisplay(null, null, "No Status");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The zone must be set before updateDisplay can format a fix time with dateFormat.
        dateFormat.setTimeZone(timeZone);
        views.satDataInternalStatusText.setText("");
        // With every argument null, the call changes only fields that are empty or "-", or
        // switches to the GPS-off or no-permission state.
        updateDisplay(null, null, null);
    }


    /**
     * Cancel has no listener, so it only dismisses the dialog and no permission request is sent.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SatelliteData.this);
        builder.setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering is skipped without the permission, matching onStart, which registers only
        // while it is held.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        }
        // Drops the pending ad timer so it cannot fire while the screen is stopped.
        if(handler != null && "gpsInfoFree".equals("gpsInfoFree")) {
            handler.removeCallbacks(adTimeoutTask);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same unregistering as onStop, for a destroy that follows it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            locationManager.removeUpdates(this);
            locationManager.removeGpsStatusListener(this);
        }
        if(handler != null && "gpsInfoFree".equals("gpsInfoFree")) {
            handler.removeCallbacks(adTimeoutTask);
        }
    }

    /**
     * These keys must match the ones read in onCreate. satDataInternalStatusText is not saved
     * because onResume clears it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("gpsLatitudeText", views.satDataLatitudeText.getText().toString());
        savedInstanceState.putString("gpsLongitudeText", views.satDataLongitudeText.getText().toString());
        savedInstanceState.putString("gpsLastUpdateTimeText", views.satDataLastFixText.getText().toString());
        savedInstanceState.putString("gpsCurrentStatusText", views.satDataStatusText.getText().toString());
        savedInstanceState.putParcelable("gpsSatDataLocationParcel", lastLocation);
        savedInstanceState.putBundle("satelliteDataBundle", extras);
        savedInstanceState.putBoolean("BooleanShouldDisplayFullAd", shouldDisplayFullAd);
    }

    @Override
    public void onBackPressed() {
        // Result for the caller; the keys match those onCreate reads from the extras.
        Intent returnIntent = new Intent();
        try {
            // No fix arrived on this screen: the shown texts are passed back and the other
            // readings are copied unchanged from the original extras.
            if (lastLocation == null) {
                returnIntent.putExtra("gpsLatitudeText", views.satDataLatitudeText.getText().toString());
                returnIntent.putExtra("gpsLongitudeText", views.satDataLongitudeText.getText().toString());
                returnIntent.putExtra("gpsCurrentStatusText", views.satDataStatusText.getText().toString());
                // Restores the leading line break that onCreate stripped from this text.
                if (views.satDataLastFixText.getText().toString().equals("No Fix Yet...")) {
                    returnIntent.putExtra("gpsLastUpdateTimeText", "\nNo Fix Yet...");
                } else {
                    returnIntent.putExtra("gpsLastUpdateTimeText", views.satDataLastFixText.getText().toString());
                }
                returnIntent.putExtra("gpsAccuracyText", extras.getString("gpsAccuracyText"));
                returnIntent.putExtra("gpsAltitudeText", extras.getString("gpsAltitudeText"));
                returnIntent.putExtra("gpsSpeedText", extras.getString("gpsSpeedText"));
                returnIntent.putExtra("gpsBearingText", extras.getString("gpsBearingText"));
                returnIntent.putExtra("gpsSatellitesText", extras.getString("gpsSatellitesText"));
            } else {
                // A fix arrived: each reading comes from lastLocation, and any value the fix lacks
                // is sent as "Not Available"; a fix without speed, for example, returns "Not
                // Available" for gpsSpeedText.
                returnIntent.putExtra("gpsLatitudeText", views.satDataLatitudeText.getText().toString());
                returnIntent.putExtra("gpsLongitudeText", views.satDataLongitudeText.getText().toString());
                if (lastLocation.hasAccuracy()) {
                    returnIntent.putExtra("gpsAccuracyText", Float.toString(lastLocation.getAccuracy()));
                } else {
                    returnIntent.putExtra("gpsAccuracyText", "Not Available");
                }
                if (lastLocation.hasAltitude()) {
                    returnIntent.putExtra("gpsAltitudeText", Double.toString(lastLocation.getAltitude()));
                } else {
                    returnIntent.putExtra("gpsAltitudeText", "Not Available");
                }
                if (lastLocation.hasSpeed()) {
                    returnIntent.putExtra("gpsSpeedText", Float.toString(lastLocation.getSpeed()));
                } else {
                    returnIntent.putExtra("gpsSpeedText", "Not Available");
                }
                if (lastLocation.hasBearing()) {
                    returnIntent.putExtra("gpsBearingText", Float.toString(lastLocation.getBearing()));
                } else {
                    returnIntent.putExtra("gpsBearingText", "Not Available");
                }
                returnIntent.putExtra("gpsLastUpdateTimeText", views.satDataLastFixText.getText().toString());
                // This local hides the extras field only inside this branch; the first branch
                // still reads the field.
                Bundle extras = lastLocation.getExtras();
                // Bundle.getInt yields 0 when the key is absent; a missing bundle gives Not Available.
                Integer satellites = extras == null ? null : extras.getInt("satellites");
                if (satellites == null) {
                    returnIntent.putExtra("gpsSatellitesText", "Not Available");
                } else {
                    returnIntent.putExtra("gpsSatellitesText", satellites.toString());
                }
                returnIntent.putExtra("gpsCurrentStatusText", views.satDataStatusText.getText().toString());
            }
        } catch (Exception e) {
            // A failure is logged and the intent is still returned with whatever extras were put
            // before it.
            Log.e("onBackPressedErr", "Exception was: " + e.toString());
        }
        // RESULT_OK is sent on every path, including after a caught exception.
        setResult(Activity.RESULT_OK, returnIntent);

        // The flag is cleared before showing, so a second back press cannot show the ad again.
        if("gpsInfoFree".equals("gpsInfoFree") && shouldDisplayFullAd) {
            shouldDisplayFullAd = false;
            fullPageAd.showAd();
        }
        // Comes after setResult because finishing delivers the result set by then.
        super.onBackPressed();//Finishes the activity
    }


    /**
     * Decides whether a provider is on by building a provider list and testing that it contains
     * the name. On API 19 and above the LOCATION_MODE value is mapped: 0 gives an empty list, 1
     * gps, 2 network, 3 both; mode 3 yields "gps,network", which contains "gps". Older versions
     * read the comma-separated allowed-providers setting. An unknown mode or a failed settings
     * read falls back to LocationManager.isProviderEnabled.
     */
    @SuppressLint("MissingPermission")
    private boolean isLocationSourceEnabled(String providerToCheck) {
        String provider = "";
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                int mode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
                // The values follow Android's LOCATION_MODE constants: off, sensors only, battery
                // saving and high accuracy.
                switch (mode) {
                    case 0:
                        break;
                    case 1:
                        provider = LocationManager.GPS_PROVIDER;
                        break;
                    case 2:
                        provider = LocationManager.NETWORK_PROVIDER;
                        break;
                    case 3:
                        provider = LocationManager.GPS_PROVIDER + "," + LocationManager.NETWORK_PROVIDER;
                        break;
                    default:
                        Log.e("InvalidLocationModeEnum", "LocationMode is: " + mode);
                        // An unknown mode answers true only through isProviderEnabled; otherwise
                        // it leaves the list empty, giving false.
                        if (locationManager.isProviderEnabled(providerToCheck)) {
                            return true;
                        }
                        break;
                }
            } else {
                provider = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            }
        } catch (Exception e) {
            Log.e("SettingNotFound", "Exception was: " + e.toString());
            //Fall back to asking the LocationManager directly
            try {
                // If this also fails, the provider is treated as off.
                return locationManager.isProviderEnabled(providerToCheck);
            } catch (Exception e2) {
                Log.e("IsProviderEnabledErr", "Exception was: " + e2.toString());
                return false;
            }
        }
        // Plain substring test on the list; an empty list always gives false.
        return provider.contains(providerToCheck);
    }

    /**
     * Builds a fresh SatelliteStatus from the current GpsStatus on each event and passes only it
     * to updateDisplay, which redraws the table and event text and leaves coordinates and status
     * alone unless empty or "-". Without the permission nothing happens.
     */
    @Override
    public void onGpsStatusChanged(int event) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            SatelliteStatus ss = new SatelliteStatus();
            // With null as argument the system allocates a new GpsStatus object to fill.
            @SuppressLint("MissingPermission") GpsStatus gpsStatus = locationManager.getGpsStatus(null);

            @SuppressLint("MissingPermission") Iterable<GpsSatellite> iSatellites = gpsStatus.getSatellites();

            ss.maxSatellites = gpsStatus.getMaxSatellites();
            ss.timeToFirstFix = gpsStatus.getTimeToFirstFix();

            // Used satellites are kept whatever their SNR; unused ones with SNR of zero or less
            // are left out of both lists and both counts.
            for (GpsSatellite satellite : iSatellites) {
                if (satellite.usedInFix()) {
                    ss.usedCount++;
                    ss.usedSatellites.add(satellite);
                } else {
                    if (satellite.getSnr() > 0) {
                        ss.inRangeCount++;
                        ss.inRangeSatellites.add(satellite);
                    }
                }
            }
            // Describe the event
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    ss.eventMessage = "GPS First Fix Event";
                    break;

                case GpsStatus.GPS_EVENT_STARTED:
                    ss.eventMessage = "GPS Started Event";
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    ss.eventMessage = "GPS Stopped Event";
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    ss.eventMessage = "GPS Get Satellite Status Event";
                    break;
                // Unnamed event codes leave the event text empty.
                default:
                    ss.eventMessage = "";
                    break;
            }
            updateDisplay(null, ss, null);
        }
    }

    /**
     * Turns a provider status code into text; updateDisplay shows it as "On - Available" and so
     * on, but only while GPS is enabled.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String serviceStatus;
        switch (status) {
            case LocationProvider.AVAILABLE:
                serviceStatus = "Available";
                break;
            case LocationProvider.OUT_OF_SERVICE:
                serviceStatus = "Out of Service";
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                serviceStatus = "Temporarily Unavailable";
                break;
            default:
                // Unknown codes are logged and shown as "Unknown Status".
                Log.e("UpdateScreenStatusErr", "Unknown Status of: " + status);
                serviceStatus = "Unknown Status";
                break;
        }
        updateDisplay(null, null, serviceStatus);
    }

    @Override
    public void onProviderEnabled(String provider) {
        //GPS was turned on so clear it for now
        views.satDataInternalStatusText.setText("");
        // Becomes "On - No Status" through updateDisplay when the GPS check passes.
        updateDisplay(null, null, "No Status");
    }

    @Override
    public void onProviderDisabled(String provider) {
        //GPS was turned off so update that here
        views.satDataInternalStatusText.setText("");
        // The text is shown as "On - GPS Module is Off" only if settings still report GPS on;
        // otherwise updateDisplay's off branch writes its own off message.
        updateDisplay(null, null, "GPS Module is Off");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept so onBackPressed and onSaveInstanceState use the newest fix.
        lastLocation = location; //Last known GPS location
        // A location-only call: the table is left as is and the status text is kept.
        updateDisplay(location, null, null);
    }

    /**
     * Renders the screen. Permission is checked first, then whether GPS is enabled, so without
     * either the fields show dashes and the table is cleared whatever the arguments. Otherwise a
     * location fills coordinates and fix time, a snapshot rebuilds the table and event text, and a
     * status sets the status line. A null argument leaves its part alone, except that empty or "-"
     * fields get placeholders.
     */
    private void updateDisplay(Location location, SatelliteStatus ss, String status) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            if (isLocationSourceEnabled(LocationManager.GPS_PROVIDER)) {
                if(location != null) {
                    // Up to seven decimals with trailing zeros dropped: 12.5 shows as "12.5°", and
                    // 37.42199994 becomes "37.4219999°".
                    DecimalFormat df = new DecimalFormat("#.#######");
                    views.satDataLatitudeText.setText(df.format(location.getLatitude()) + "\u00B0");
                    views.satDataLongitudeText.setText(df.format(location.getLongitude()) + "\u00B0");
                    String formattedDate = GPSInfoMainScreen.formatTime(location.getTime(), dateFormat);
                    views.satDataLastFixText.setText(formattedDate);
                } else {
                    // "-" is what the off and no-permission branches write, so once GPS is back
                    // these fields switch to "Working..." or "No Fix Yet..."; a real value stays
                    // until the next fix replaces it.
                    if (!views.satDataLatitudeText.getText().toString().equals("") && !views.satDataLatitudeText.getText().toString().equals("-")) {
                        //Do Nothing
                    } else {
                        views.satDataLatitudeText.setText("Working...");
                    }

                    if (!views.satDataLongitudeText.getText().toString().equals("") && !views.satDataLongitudeText.getText().toString().equals("-")) {
                        //Do Nothing
                    } else {
                        views.satDataLongitudeText.setText("Working...");
                    }

                    if (!views.satDataLastFixText.getText().toString().equals("") && !views.satDataLastFixText.getText().toString().equals("-")) {
                        //Do Nothing
                    } else {
                        views.satDataLastFixText.setText("No Fix Yet...");
                    }
                }

                if(ss != null) {
                    // Sizes come from integer resources and are converted by toScaledPixels, so
                    // the bars grow with the user's font scale.
                    @SuppressWarnings("deprecation") final int progress_bar_width =
                            toScaledPixels(getResources().getInteger(R.integer.progress_bar_width));
                    @SuppressWarnings("deprecation") final int progress_bar_height =
                            toScaledPixels(getResources().getInteger(R.integer.progress_bar_height));
                    final int progress_bar_padding = toScaledPixels(8);
                    views.satDataInternalStatusText.setText(ss.eventMessage);
                    DecimalFormat df2 = new DecimalFormat("#.#");//Precision for SNR

                    // The table is rebuilt from scratch on each snapshot, so rows for satellites
                    // that dropped out do not linger.
                    TableLayout table = (TableLayout) findViewById(R.id.SatelliteDataRelativeViewInScrollID);
                    table.removeAllViews();
                    TableRow row = new TableRow(this);
                    row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    row.setGravity(Gravity.CENTER_HORIZONTAL);
                    row.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                    // One message row when neither count is positive; otherwise a header row of
                    // PRN, SNR and Satellite, where SNR spans two columns over the bar and its dB
                    // label, and dividers span all four columns.
                    if (ss.usedCount <= 0 && ss.inRangeCount <= 0) {
                        TextView tv1 = new TextView(this);
                        tv1.setText("No Satellites are in Range");
                        tv1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        row.addView(tv1);
                        table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        //Headers
                        TextView prn1 = new TextView(this);
                        prn1.setText("PRN");
                        prn1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        row.addView(prn1);
                        TextView snr1 = new TextView(this);
                        snr1.setText("Signal-to-Noise Ratio");
                        snr1.setGravity(Gravity.CENTER_HORIZONTAL);
                        snr1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        snr1.setPadding(progress_bar_padding, 0, 0, 0);
                        TableRow.LayoutParams snrParam1 = (TableRow.LayoutParams) snr1.getLayoutParams();
                        // Span 2 places the header over both the bar cell and the dB cell of each
                        // satellite row.
                        snrParam1.span = 2;
                        snr1.setLayoutParams(snrParam1);
                        row.addView(snr1);

                        TextView sat1 = new TextView(this);
                        sat1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        sat1.setText("Satellite");
                        sat1.setPadding(progress_bar_padding, 0, 0, 0);
                        row.addView(sat1);
                        table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.WRAP_CONTENT));

                        //Header Underline
                        TableRow row3 = new TableRow(this);
                        row3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        row3.setGravity(Gravity.CENTER_HORIZONTAL);
                        row3.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                        View viewDivider = new View(this);
                        // Fixed 2 pixels high, not scaled.
                        viewDivider.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
                        viewDivider.setBackgroundColor(0x40eeeeee); // 25% opaque light gray
                        TableRow.LayoutParams viewParam = (TableRow.LayoutParams) viewDivider.getLayoutParams();
                        viewParam.span = 4;
                        viewDivider.setLayoutParams(viewParam);
                        row3.addView(viewDivider);
                        table.addView(row3, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                        // The used-in-fix section is drawn only when at least one satellite is in
                        // the fix.
                        if (ss.usedCount > 0) {
                            TableRow row4 = new TableRow(this);
                            row4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            row4.setGravity(Gravity.CENTER_HORIZONTAL);
                            row4.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

                            TextView onGPSFixTextView = new TextView(this);
                            onGPSFixTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            onGPSFixTextView.setText("Satellites Used in GPS Fix:");
                            onGPSFixTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                            TableRow.LayoutParams onGPSFixParam = (TableRow.LayoutParams) onGPSFixTextView.getLayoutParams();
                            onGPSFixParam.span = 4;
                            onGPSFixTextView.setLayoutParams(onGPSFixParam);
                            row4.addView(onGPSFixTextView);
                            table.addView(row4, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                    TableLayout.LayoutParams.WRAP_CONTENT));

                            //Header Underline
                            TableRow row5 = new TableRow(this);
                            row5.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            row5.setGravity(Gravity.CENTER_HORIZONTAL);
                            row5.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                            View viewDivider2 = new View(this);
                            viewDivider2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
                            viewDivider2.setBackgroundColor(0x40eeeeee); // 25% opaque light gray
                            TableRow.LayoutParams viewParam2 = (TableRow.LayoutParams) viewDivider2.getLayoutParams();
                            viewParam2.span = 4;
                            viewDivider2.setLayoutParams(viewParam2);
                            row5.addView(viewDivider2);
                            table.addView(row5, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            //Rows for each satellite
                            for (GpsSatellite satellite : ss.usedSatellites) {
                                float snr = satellite.getSnr();
                                int prn = satellite.getPrn();
                                // Rows need a positive SNR, so a used satellite reporting 0 is
                                // counted but gets no row.
                                if (snr > 0) {
                                    TableRow row2 = new TableRow(this);
                                    row2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    row2.setGravity(Gravity.CENTER_HORIZONTAL);
                                    row2.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                                    TextView satPRNTextView = new TextView(this);
                                    satPRNTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    satPRNTextView.setText(String.valueOf(prn));
                                    row2.addView(satPRNTextView);
                                    RelativeLayout layoutParent = new RelativeLayout(this);
                                    layoutParent.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    TableRow.LayoutParams layoutParent2 = (TableRow.LayoutParams) layoutParent.getLayoutParams();
                                    layoutParent2.gravity = Gravity.CENTER;
                                    layoutParent.setLayoutParams(layoutParent2);
                                    //Creates a progress bar
                                    ProgressBar progressBar = new ProgressBar(this, null, R.style.CustomProgressBar);
                                    progressBar.setProgressDrawable(getSignalDrawable(snr));
                                    progressBar.setLayoutParams(new RelativeLayout.LayoutParams(progress_bar_width, progress_bar_height));
                                    RelativeLayout.LayoutParams layoutLP = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                                    layoutLP.setMargins(progress_bar_padding, 0, 0, 0);//Left margin
                                    progressBar.setLayoutParams(layoutLP);
                                    // An SNR of 29.4 is truncated to 29 for the bar, filling half
                                    // of it, while the label still shows "29.4dB".
                                    progressBar.setMax(58);
                                    progressBar.setProgress((int) snr);
                                    layoutParent.addView(progressBar);
                                    row2.addView(layoutParent);
                                    TextView strengthTextView = new TextView(this);
                                    strengthTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    strengthTextView.setText(df2.format(snr) + "dB");
                                    strengthTextView.setPadding(progress_bar_padding, 0, 0, 0);
                                    row2.addView(strengthTextView);

                                    TextView constellationName = new TextView(this);
                                    constellationName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    constellationName.setText(getConstellationName(prn));
                                    constellationName.setPadding(progress_bar_padding, 0, 0, 0);
                                    constellationName.setGravity(Gravity.CENTER_HORIZONTAL);
                                    row2.addView(constellationName);

                                    table.addView(row2, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                }

                            }
                            // Divider between the two sections, drawn only when an in-range
                            // section follows.
                            if (ss.inRangeCount > 0) {
                                //Header Underline
                                TableRow row6 = new TableRow(this);
                                row6.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                row6.setGravity(Gravity.CENTER_HORIZONTAL);
                                row6.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                                View viewDivider3 = new View(this);
                                viewDivider3.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
                                viewDivider3.setBackgroundColor(0x40eeeeee); // 25% opaque light gray
                                TableRow.LayoutParams viewParam3 = (TableRow.LayoutParams) viewDivider3.getLayoutParams();
                                viewParam3.span = 4;
                                viewDivider3.setLayoutParams(viewParam3);
                                row6.addView(viewDivider3);
                                table.addView(row6, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            }
                        }

                        // Second header: satellites in range but not used in the fix
                        if (ss.inRangeCount > 0) {
                            // Header for this section; when no satellite is in the fix it follows
                            // directly after the main header's divider.
                            TableRow row7 = new TableRow(this);
                            row7.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            row7.setGravity(Gravity.CENTER_HORIZONTAL);
                            row7.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

                            TextView notOnGPSFixTextView = new TextView(this);
                            notOnGPSFixTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            notOnGPSFixTextView.setText("Satellites Not Used in GPS Fix but in Range:");
                            notOnGPSFixTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                            TableRow.LayoutParams notOnGPSFixParam = (TableRow.LayoutParams) notOnGPSFixTextView.getLayoutParams();
                            notOnGPSFixParam.span = 4;
                            notOnGPSFixTextView.setLayoutParams(notOnGPSFixParam);
                            row7.addView(notOnGPSFixTextView);
                            table.addView(row7, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            TableRow row8 = new TableRow(this);
                            row8.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            row8.setGravity(Gravity.CENTER_HORIZONTAL);
                            row8.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                            //Header Underline
                            View viewDivider4 = new View(this);
                            viewDivider4.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
                            viewDivider4.setBackgroundColor(0x40eeeeee); // 25% opaque light gray
                            TableRow.LayoutParams viewParam4 = (TableRow.LayoutParams) viewDivider4.getLayoutParams();
                            viewParam4.span = 4;
                            viewDivider4.setLayoutParams(viewParam4);
                            row8.addView(viewDivider4);
                            table.addView(row8, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            for (GpsSatellite satellite : ss.inRangeSatellites) {
                                float snr = satellite.getSnr();
                                int prn = satellite.getPrn();
                                if (snr > 0) {
                                    TableRow row9 = new TableRow(this);
                                    row9.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    row9.setGravity(Gravity.CENTER_HORIZONTAL);
                                    row9.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                                    TextView satPNRID2 = new TextView(this);
                                    satPNRID2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    satPNRID2.setText(String.valueOf(prn));
                                    row9.addView(satPNRID2);
                                    //Creates a progress bar
                                    RelativeLayout layoutParent2 = new RelativeLayout(this);
                                    layoutParent2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    TableRow.LayoutParams layoutParent4 = (TableRow.LayoutParams) layoutParent2.getLayoutParams();
                                    layoutParent4.gravity = Gravity.CENTER;
                                    layoutParent2.setLayoutParams(layoutParent4);

                                    ProgressBar progressBar2 = new ProgressBar(this, null, R.style.CustomProgressBar);
                                    progressBar2.setProgressDrawable(getSignalDrawable(snr));
                                    progressBar2.setLayoutParams(new RelativeLayout.LayoutParams(progress_bar_width, progress_bar_height));
                                    RelativeLayout.LayoutParams layoutLP2 = (RelativeLayout.LayoutParams) progressBar2.getLayoutParams();
                                    layoutLP2.setMargins(progress_bar_padding, 0, 0, 0);//Left margin
                                    progressBar2.setLayoutParams(layoutLP2);
                                    progressBar2.setMax(58);
                                    progressBar2.setProgress((int) snr);
                                    layoutParent2.addView(progressBar2);
                                    row9.addView(layoutParent2);
                                    TextView strengthTextView2 = new TextView(this);
                                    strengthTextView2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    strengthTextView2.setText(df2.format(snr) + "dB");
                                    strengthTextView2.setPadding(progress_bar_padding, 0, 0, 0);
                                    row9.addView(strengthTextView2);

                                    TextView constellationName = new TextView(this);
                                    constellationName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                    constellationName.setText(getConstellationName(prn));
                                    constellationName.setPadding(progress_bar_padding, 0, 0, 0);
                                    constellationName.setGravity(Gravity.CENTER_HORIZONTAL);
                                    row9.addView(constellationName);

                                    table.addView(row9, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));

                                }
                            }
                        }
                    }
                }
                // A given status is shown as "On - " plus the text; without one, an existing value
                // stays unless it is empty or "-".
                if(status != null) {
                    views.satDataStatusText.setText("On - " + status);
                } else if (!views.satDataStatusText.getText().toString().equals("") && !views.satDataStatusText.getText().toString().equals("-")) {
                    //Do Nothing
                } else {
                    views.satDataStatusText.setText("On" + " - " + "No Status");
                }
            } else {
                // GPS off: dashes are written, which the enabled branch recognises later and
                // replaces with placeholders.
                views.satDataLatitudeText.setText("-");
                views.satDataLongitudeText.setText("-");
                views.satDataLastFixText.setText("-");
                views.satDataStatusText.setText("GPS Module is Off");
                views.satDataInternalStatusText.setText("GPS Module is Off");

                // Cleared so satellites from the last snapshot are not shown while GPS is off.
                TableLayout table = (TableLayout) findViewById(R.id.SatelliteDataRelativeViewInScrollID);
                table.removeAllViews();
            }
        } else {
            // No permission: same dashes and cleared table as the GPS-off branch, with a different
            // message.
            views.satDataLatitudeText.setText("-");
            views.satDataLongitudeText.setText("-");
            views.satDataLastFixText.setText("-");
            views.satDataStatusText.setText("GPS Permission not Granted");
            views.satDataInternalStatusText.setText("GPS Permission not Granted");

            TableLayout table = (TableLayout) findViewById(R.id.SatelliteDataRelativeViewInScrollID);
            table.removeAllViews();
        }
    }

    //Maps a PRN to its satellite constellation
    private String getConstellationName(int prn) {
        // Bounds are tried in order and the first match wins: 20 is GPS, 50 SBAS, 70 GLONASS, 195
        // QZSS, 210 BEIDOU, while 150 and 240 are UNKNOWN. Zero or negative values fall under GPS.
        return (prn <= 32) ? "GPS" : (prn <= 64) ? "SBAS" : (prn <= 96) ? "GLONASS" : (prn <= 192) ? "UNKNOWN" :
                (prn <= 200) ? "QZSS" : (prn <= 235) ? "BEIDOU" : "UNKNOWN";
    }

    /**
     * Picks the bar drawable by SNR: below 10 bad, below 15 low, below 25 medium, below 40 good,
     * and 40 or more perfect; 24.9 is medium while 25.0 is good.
     */
    private Drawable getSignalDrawable(float snr) {
        int resourceLoc = R.drawable.progress_bar_perfect;
        if (snr < 10.0f) {
            resourceLoc = R.drawable.progress_bar_bad;
        } else if (snr < 15.0f) {
            resourceLoc = R.drawable.progress_bar_low;
        } else if (snr < 25.0f) {
            resourceLoc = R.drawable.progress_bar_medium;
        } else if (snr < 40.0f) {
            resourceLoc = R.drawable.progress_bar_good;
        }
        // Context.getDrawable exists from API 21; older versions use the deprecated Resources
        // call.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? getDrawable(resourceLoc) : getResources().getDrawable(resourceLoc);
    }

    //Converts scaled pixels to pixels
    private int toScaledPixels(int unitsPerPixel) {
        // Multiplies by scaledDensity, which includes the user's font scale, and adds 0.5 so the
        // cast rounds to nearest: 8 at 1.33 gives 10.64 plus 0.5, which becomes 11.
        return (int)(unitsPerPixel * getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
