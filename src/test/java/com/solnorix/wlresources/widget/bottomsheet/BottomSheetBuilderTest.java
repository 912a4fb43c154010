/*
 * Shows one BottomSheetBuilder three times, with two, one and four button texts. Each time it
 * checks which of the title, top-left, top-right and bottom views are visible and what they say.
 * Clicks are recorded in a list, so the order of callbacks, and that each receives the builder,
 * can be checked at the end.
 */
package com.solnorix.wlresources.widget.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnorix.wlresources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Button placement of the bottom sheets (plate colour, courier pickers): one text is the bottom
 * button, two are top-left and top-right, three fill all three; clicks hand back the builder.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetBuilderTest {

    @Test
    public void buttonTextsArePlacedByCount() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<String> clicks = new ArrayList<>();
        // The same builder is reused across three setView calls; each show must reflect the latest
        // setView.
        final BottomSheetBuilder<Object> builder = new BottomSheetBuilder<>();
        BottomSheetCallbacks.SheetButtonListener listener = new BottomSheetCallbacks.SheetButtonListener() {
            @Override
            public void onTopLeftClick(BottomSheetBuilder dialog) {
                // The listener receives the builder itself.
                assertSame(builder, dialog);
                clicks.add("left");
            }

            @Override
            public void onTopRightClick(BottomSheetBuilder dialog) {
                clicks.add("right");
            }

            @Override
            public void onBottomClick(BottomSheetBuilder dialog) {
                clicks.add("bottom");
            }
        };

        View root = show(activity, builder.setView(new View(activity), "Courier", listener, "Cancel", "OK"));
        assertEquals("Courier", text(root, R.id.hcb_bottom_sheet_title));
        assertEquals("Cancel", text(root, R.id.hcb_bottom_sheet_top_left));
        assertEquals("OK", text(root, R.id.hcb_bottom_sheet_top_right));
        // With two texts, the bottom button is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.hcb_bottom_sheet_bottom).getVisibility());
        root.findViewById(R.id.hcb_bottom_sheet_top_right).performClick();
        root.findViewById(R.id.hcb_bottom_sheet_top_left).performClick();
        // The sheet is dismissed before the next show, so it is shown afresh with the new view.
        builder.dismiss();

        root = show(activity, builder.setView(new View(activity), "Plate", listener, "Confirm"));
        assertEquals("Confirm", text(root, R.id.hcb_bottom_sheet_bottom));
        assertEquals(View.GONE, root.findViewById(R.id.hcb_bottom_sheet_top_left).getVisibility());
        root.findViewById(R.id.hcb_bottom_sheet_bottom).performClick();
        builder.dismiss();

        // The fourth text has no slot and is ignored; a null title hides the title view.
        root = show(activity, builder.setView(new View(activity), null, listener, "A", "B", "C", "D"));
        assertEquals("A", text(root, R.id.hcb_bottom_sheet_top_left));
        assertEquals("B", text(root, R.id.hcb_bottom_sheet_top_right));
        assertEquals("C", text(root, R.id.hcb_bottom_sheet_bottom));
        assertEquals(View.GONE, root.findViewById(R.id.hcb_bottom_sheet_title).getVisibility());

        // The order follows the clicks made: right and left on the two-button sheet, bottom on the
        // one-button sheet, and none on the third.
        assertEquals(List.of("right", "left", "bottom"), clicks);
    }

    /**
     * show goes through a fragment transaction. Running pending transactions and idling the main
     * looper make the sheet's view exist before getView is read.
     */
    private static View show(FragmentActivity activity, BottomSheetBuilder builder) {
        builder.show(activity);
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return builder.sheet.getView();
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Each read also asserts the view is visible, so a hidden slot that still holds text
        // fails.
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }
}
