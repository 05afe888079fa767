/*
 * Shows the help screen by inflating its layout; the activity keeps no state and handles no input.
 */
package com.quadalio.gps_info;

import android.os.Bundle;

import com.quadalio.gps_info_logging.R;

public class HelpActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_screen);
    }
}
