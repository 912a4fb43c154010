/*
 * Runs the plug-in's start path end to end with ScreenHarness.App as the Robolectric application
 * and its shared host. The route comes from a system property; the activity it starts is built and
 * its texts are printed after the backend has answered. Only in NATIVE graphics mode is the decor
 * view also laid out at 1080 by 1920 and saved as a PNG. The test fails only when nothing was
 * started or the screen shows no text.
 */
package com.solnorix.etc.module.pluginsetup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solnorix.etc.module.ScreenHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start, as a host runs it: the host sets up its side and loads the plug-in's Application,
 * then opens the route it was given (-Droute=ymm://etc/<name>, deposit-home by default) through
 * EtcRouter2, creates the activity that was started and prints the texts the screen shows after
 * the backend answered. The screen is also drawn to target/host-example.png; the drawing shows the
 * screen with Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE, where its native
 * runtime exists: Linux x86-64, macOS, Windows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenHarness.App.class)
public class HostExampleTest {

    private final ScreenHarness host = ScreenHarness.App.host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void opensTheRouteAndShowsItsScreen() throws Exception {
        // Without -Droute the deposit home is opened.
        String route = System.getProperty("route", "ymm://etc/deposit-home");
        Intent started = host.route(route);
        assertNotNull("nothing started for " + route, started);

        Activity activity = host.start(started);
        List<String> texts = ScreenHarness.texts(activity.getWindow().getDecorView());
        System.out.println("== " + route + " -> " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println(text.trim());
        }
        // The drawing is made only in NATIVE mode; any other mode skips it and still runs the text
        // check.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            screenshot(activity.getWindow().getDecorView(), new File("target/host-example.png"));
        }
        assertFalse("the screen shows no text", texts.isEmpty());
    }

    private static void screenshot(View root, File file) throws Exception {
        // EXACTLY specs at 1080 by 1920 make the drawing independent of the test window's size,
        // and the bitmap below has that same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG at quality 100; try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
