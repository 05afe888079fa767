/*
 * Runs one Robolectric test as a command-line program. main hands the nested Launch class to
 * JUnitCore, whose runner supplies the Android environment, and turns the outcome into the exit
 * code. Launch sets the permission and location state before building the activity, because the
 * screen reads that state while it is created and resumed. It then walks the table of fields and
 * renders the window to a PNG file.
 */
package com.quadalio.gps_info;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadalio.gps_info_logging.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here, from the launcher activity as a user who allows
 * both location permissions with location on; prints the main screen's labelled fields and saves
 * a PNG of the screen.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        // The exit status is 0 only when nothing failed, so a calling script can tell whether the
        // screen started.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode is what lets draw() below paint the views into real bitmap pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before the activity is built, so it starts already holding both location
            // permissions.
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
            LocationManager locationManager = app.getSystemService(LocationManager.class);
            shadowOf(locationManager).setLocationEnabled(true);
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

            // visible() attaches the window so the decor view gets a non-zero size.
            // Bitmap.createBitmap throws on a zero width or height.
            Activity activity = Robolectric.buildActivity(GPSInfoMainScreen.class).setup().visible().get();
            // Runs the work the activity posted to the main looper during setup, so the fields
            // show their settled text.
            shadowOf(Looper.getMainLooper()).idle();

            // The latitude value sits in a TableRow inside the table, so its grandparent is the
            // table itself.
            ViewGroup table = (ViewGroup) activity.findViewById(R.id.gpsLatitudeText_EnterID).getParent().getParent();
            for (int i = 0; i < table.getChildCount(); i++) {
                View child = table.getChildAt(i);
                // The value is trimmed and its newlines are turned to spaces, so two-line times
                // print on one line. A bare TextView is a heading and prints in brackets.
                if (child instanceof TableRow) {
                    TableRow row = (TableRow) child;
                    System.out.println("  " + ((TextView) row.getChildAt(0)).getText()
                            + ((TextView) row.getChildAt(1)).getText().toString().trim().replace("\n", " "));
                } else if (child instanceof TextView) {
                    System.out.println("[" + ((TextView) child).getText() + "]");
                }
            }

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Resolved against the working directory. The target folder must already exist, or
            // FileOutputStream throws FileNotFoundException.
            File png = new File("target/main-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png);
        }
    }
}
