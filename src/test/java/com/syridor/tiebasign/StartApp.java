/*
 * Follows the app from its launcher activity through each activity it starts, then prints the
 * visible text of the last one and renders its window to a PNG. start() owns the stub server for
 * the whole run and stops it in finally, so a failing step does not leave ports 80 and 443 bound.
 * print walks the view tree depth first and runs only after the navigation loop has finished.
 */
package com.syridor.tiebasign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app as a phone would, with the stand-in server up: the launcher activity from the
 * manifest, the clock moved past the splash, then prints the screen that shows and saves a
 * picture of it to target/screen.png. Run by `mvn test -Dtest=StartApp`; plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File("stubs")).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Each of the 50 rounds sleeps 100 ms of real time and advances 100 ms of looper time,
            // about five seconds of each in all. The sleep lets background threads such as network
            // calls finish, and the idle runs whatever they posted back. Whenever the watched
            // activity has started another, that one is built and becomes the watched activity.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            }
            System.out.println("Showing: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            print(root);
            // The bitmap takes the decor view's laid-out size. With w360dp-h640dp at xhdpi, which
            // is 2 px per dp, the screen is 720 by 1280 pixels, and NATIVE graphics mode makes
            // draw produce real pixels.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // Hidden views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets, so input fields still show what they
            // ask for.
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
