package com.quadalio.gps_info;

import android.widget.Button;
import android.widget.TextView;

/**
 * Plain holder of view references with no logic; each field is null until something assigns it.
 */
public final class StatusViews {

    /**
     * These are static, so they are shared by every instance, and a change here is seen
     * everywhere.
     */
    protected static String defaultStatus1 = "No Status";
    protected static String defaultStatus2 = "No Status";

    protected TextView infoText1;
    protected TextView infoText2;
    protected TextView infoText3;
    protected TextView infoText4;
    protected TextView infoText5;

    protected TextView infoText6;
    protected TextView infoText7;
    protected TextView infoText8;
    protected TextView infoText9;
    protected TextView infoText10;

    protected Button infoButton1;
    protected Button infoButton2;

    protected TextView infoText11;
    protected TextView infoText12;
    protected TextView infoText13;
    protected TextView infoText14;
    protected TextView infoText15;
    protected TextView infoText16;
    protected TextView infoText17;
    protected TextView infoText18;
    protected TextView infoText19;
    protected TextView gpsLatitudeText;
    protected TextView gpsLongitudeText;
    protected TextView gpsStatusText;
    protected TextView infoText23;
    protected TextView infoText24;
    protected TextView infoText25;
    protected TextView infoText26;
    protected TextView infoText27;
    protected TextView infoText28;
}
