/*
 * Drives ChoosePlateNumberActivity in Robolectric under ScreenHarness.App. One test opens it from
 * the intent the UniteConfig intent factory builds for request code 166, then types a plate on its
 * key pad. The other starts it through startForResult with a preset plate that is too long.
 * Results come back through the activity's result code and the PLATE_NUMBER_EXTRA string.
 */
package com.solnorix.etc.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etcunite.UniteConfig;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plate picker as the plug-in's start installs it: the intent factory's intent for request
 * code 166 opens it, the plate is typed on its key pad and comes back with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenHarness.App.class)
public class ChoosePlateNumberActivityTest {

    @After
    public void tearDown() {
        // The harness application's host is a static field, so it is closed after each test rather
        // than left open for the next one.
        ScreenHarness.App.host.close();
    }

    @Test
    public void typedPlateComesBackToTheCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = UniteConfig.instance.getIntentFactory().invoke(caller, 166);
        assertEquals(ChoosePlateNumberActivity.class.getName(), intent.getComponent().getClassName());

        ChoosePlateNumberActivity picker = Robolectric.buildActivity(ChoosePlateNumberActivity.class, intent).setup().get();
        GridView pad = picker.findViewById(R.id.gridview);
        // Typing the seventh character finishes the picker with RESULT_OK; no confirm key is
        // pressed.
        for (String key : new String[]{"苏", "A", "1", "2", "3", "4", "5"}) {
            tap(pad, key);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("苏A12345", shadowOf(picker).getResultIntent().getStringExtra(ChoosePlateNumberActivity.PLATE_NUMBER_EXTRA));
    }

    @Test
    public void presetPlateLongerThanTheLimitIsCutToIt() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // This call presets 苏A12345D, eight characters, and the picker shows only its first seven.
        ChoosePlateNumberActivity.startForResult(caller, "苏A12345D", false, 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        ChoosePlateNumberActivity picker = Robolectric.buildActivity(ChoosePlateNumberActivity.class, intent).setup().get();
        assertEquals("苏A12345", ((TextView) picker.findViewById(R.id.plate_number_textview)).getText().toString());
    }

    /**
     * Finds a key by building each grid cell through the adapter and matching its label, then
     * clicks that position as a user tap would; a key that is not on the pad fails the test.
     */
    private static void tap(GridView pad, String key) {
        for (int i = 0; i < pad.getAdapter().getCount(); i++) {
            View cell = pad.getAdapter().getView(i, null, pad);
            if (key.equals(((TextView) cell.findViewById(R.id.textView)).getText().toString())) {
                pad.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }
}
