/*
 * Launches the clock with ClockScreenTest.launch after starting the helper that serves weather,
 * and gives the weather time to arrive. It then prints every visible text and renders the decor
 * view to a PNG. NATIVE graphics mode makes drawing produce real pixels. It asserts nothing; its
 * output is the printed lines and the image file.
 */
package com.galvenia.dockclock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.yahoo.YahooStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the clock as the launcher does, under Robolectric (the host), with the Yahoo stand-in
 * serving its weather: prints the texts it shows and draws the screen to target/dockclock.png.
 * Run with: mvn test -Dtest=DockClockStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class DockClockStart {

    @Test
    public void start() throws Exception {
        YahooStandIn standIn = YahooStandIn.start();
        Activity activity = ClockScreenTest.launch(RuntimeEnvironment.getApplication()).get();
        Thread.sleep(1000); // the weather load runs on a background thread
        // Advances the looper 2 s, so results posted back to the main thread run before the helper
        // is stopped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        standIn.stop();

        // The decor view is the root of the whole window, so the print and the image cover
        // everything on screen.
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Bitmap the size of the laid-out root; draw paints the whole tree into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target folder must already
        // exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/dockclock.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/dockclock.png");
    }

    private static void printTexts(View view) {
        // isShown is false if the view or any ancestor is not visible, so hidden widgets are
        // skipped together with their children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
