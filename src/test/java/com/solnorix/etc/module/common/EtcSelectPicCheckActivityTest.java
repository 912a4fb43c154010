/*
 * Runs the picture-selection test page through a full gallery pick. Crop is switched off, the
 * permission request is answered by hand, one gallery visit is backed out of, and a second visit
 * returns a small PNG file. The page's call log and path text are then read to confirm that the
 * picture went through the crop callback with cropping disabled, was compressed, and was saved as
 * a file that exists.
 */
package com.solnorix.etc.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EtcSelectPicCheckActivityTest {

    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void pickedPictureIsLoggedShownAndUploaded() throws Exception {
        Activity screen = host.start(host.route("ymm://etc/etc-pic-select-check"));
        TextView crop = screen.findViewById(R.id.tv_crop);
        // A single click flips the crop switch, and the label then reads as the no-crop state.
        crop.performClick();
        assertEquals("不裁剪图片", crop.getText().toString());

        screen.findViewById(R.id.img_cer).performClick();
        host.settle();
        // the page asks, the user grants, and the system answers the page
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(asked.requestedPermissions);
        // Robolectric records the request but does not answer it, so the result is delivered to
        // the page directly. new int[n] is all zeros, which equals PERMISSION_GRANTED for every
        // requested permission.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        host.settle();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.btn_browse).performClick();
        // The gallery intent is kept so that its result can be routed back to the same request.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // backing out of the gallery picks nothing
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        host.settle();
        // A cancelled pick must leave the path text empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_path_pic)).getText().toString());

        // No permission answer is given this time; the permissions granted above still hold.
        screen.findViewById(R.id.img_cer).performClick();
        host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_browse).performClick();
        gallery = shadowOf(screen).getNextStartedActivityForResult().intent;

        File picture = new File(host.app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4 by 4 bitmap compressed to PNG gives the page a real, decodable image file to
            // work on.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.settle();

        String log = ((TextView) screen.findViewById(R.id.tv_call_log)).getText().toString();
        assertTrue(log, log.contains("enableCrop=false"));
        assertTrue(log, log.contains("onPhotoCropped--path="));
        String path = ((TextView) screen.findViewById(R.id.tv_path_pic)).getText().toString();
        assertTrue(path, path.contains("carPic.jpg"));
        assertTrue(log, log.contains("onCompressed--path="));
        // The shown path must point to a file that exists, not merely contain carPic.jpg.
        assertTrue(new File(path).exists());
    }
}
