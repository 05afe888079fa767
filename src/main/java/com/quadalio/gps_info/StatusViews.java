/*
 * Holds references to the text fields and buttons of the status displays, plus shared default
 * status texts; it has no logic, so each field stays null until other code assigns it.
 */
package com.quadalio.gps_info;

import android.widget.Button;
import android.widget.TextView;

public final class StatusViews {

    /**
     * These are static and non-final, so a change here applies to every reader.
     */
    protected static String defaultWifiStatus = "No Status";
    protected static String defaultGpsStatus = "No Status";

    /**
     * The mainGps and mainWifi groups hold parallel readouts, but only the GPS group has a
     * satellites-used field.
     */
    protected TextView mainGpsLatitudeText;
    protected TextView mainGpsLongitudeText;
    protected TextView mainGpsAccuracyText;
    protected TextView mainGpsAltitudeText;
    protected TextView mainGpsSpeedText;

    protected TextView mainGpsBearingText;
    protected TextView mainGpsUpdateTimeText;
    protected TextView mainGpsFirstFixTimeText;
    protected TextView mainGpsSatellitesUsedText;
    protected TextView mainGpsStatusText;

    protected Button viewSatelliteDataButton;
    protected Button viewGpsLogButton;

    protected TextView mainWifiLatitudeText;
    protected TextView mainWifiLongitudeText;
    protected TextView mainWifiAccuracyText;
    protected TextView mainWifiAltitudeText;
    protected TextView mainWifiSpeedText;
    protected TextView mainWifiBearingText;
    protected TextView mainWifiUpdateTimeText;
    protected TextView mainWifiFirstFixTimeText;
    protected TextView mainWifiStatusText;
    protected TextView gpsLatitudeText;
    protected TextView gpsLongitudeText;
    protected TextView gpsStatusText;
    protected TextView gpsLastFixText;
    protected TextView satDataLatitudeText;
    protected TextView satDataLongitudeText;
    protected TextView satDataStatusText;
    protected TextView satDataLastFixText;
    protected TextView satDataInternalStatusText;
}
