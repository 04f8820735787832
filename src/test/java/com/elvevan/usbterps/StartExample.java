/*
 * Runs the app the way the launcher would and reports what ends up in front. MainActivity is built
 * from the package's launch intent with the device attached. Ten pressure lines are sent with a
 * second of looper time after each. The first activity started from inside the app, if any, is
 * then built in its place. The visible texts of the front window are printed depth first, and the
 * decor view is drawn into a bitmap saved as a PNG. Native graphics mode and the 360x640 dp
 * qualifier make the drawing produce real pixels at a fixed size.
 */
package com.elvevan.usbterps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher does, with one stand-in TERPS sensor attached, lets the main
 * looper run, prints the texts on screen and saves a screenshot: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        FT_Device sensor = new FT_Device()
                .answer("0:I", "1:1234567\r\n")
                .answer("1:I", "TERPS,1234567,A,0,0.0,2000.0,15/03/2024,FW V1.3.0,1,1,2,0,0,USER,0,0,0,1,1234567,AB12\r\n");
        D2xxManager.attach(sensor);

        Intent launch = Host.prepare().getPackageManager().getLaunchIntentForPackage("com.elvevan.usbterps");
        Activity front = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Each round sends a line, moves the looper one second so timed UI work runs, and sleeps
        // 300 ms so background threads can handle the line.
        for (int second = 0; second < 10; second++) {
            sensor.send("1013.25 mbar\r\n");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(300);
        }
        // getNextStartedActivity pops recorded intents in order; an intent with no component is
        // implicit and cannot be built here, so it is printed and skipped.
        Intent next = shadowOf(front).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            System.out.println("Started outside the app: " + next);
            next = shadowOf(front).getNextStartedActivity();
        }
        if (next != null) {
            // Only the first intent with a component is followed; anything that activity starts in
            // turn is not.
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        View screen = front.getWindow().getDecorView();
        System.out.println("Screen: " + front.getClass().getSimpleName());
        printTexts(screen);
        // The bitmap takes the laid-out size of the decor view, so it matches the configured
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so the printout lists only what a user can read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
