package com.solnorix.etc.module.pluginsetup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import com.solnorix.etc.router.EtcRouter2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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
@Config(application = Host.App.class)
public class HostExampleTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void opensTheRouteAndShowsItsScreen() throws Exception {
        String route = System.getProperty("route", "ymm://etc/deposit-home");
        Application app = RuntimeEnvironment.getApplication();
        EtcRouter2.openUrl(app, route);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started for " + route, started);

        Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, started).setup().get();
        settle();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + route + " -> " + screen.getName());
        for (String text : texts) {
            System.out.println(text);
        }
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            screenshot(activity.getWindow().getDecorView(), new File("target/host-example.png"));
        }
        assertFalse("the screen shows no text", texts.isEmpty());
    }

    /** Lets the backend answers (worker threads) reach the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
