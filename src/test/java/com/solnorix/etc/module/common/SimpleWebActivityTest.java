/*
 * Checks the web screen that the etc_webview route opens with an encoded url query parameter. Each
 * test starts the screen through a logged-in harness and looks up its WebView by id. The first two
 * tests call the screen's WebChromeClient file chooser with different accept types and permission
 * states. They watch what the page's ValueCallback receives, and when. The last test drives back
 * presses against a history that the shadow WebView holds.
 */
package com.solnorix.etc.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebActivityTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own logged-in
     * harness, and tearDown closes it.
     */
    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Only the mode, the single accept type and the capture flag carry values here. The title,
     * filename hint and createIntent all return null.
     */
    private static WebChromeClient.FileChooserParams accepting(final String type) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{type}; }
            @Override public boolean isCaptureEnabled() { return true; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    @Test
    public void webPageLoadsAndItsFilePickerTakesAPhoto() throws Exception {
        // Uri.encode keeps the whole page url, with its slashes and colon, as the one value of the
        // url parameter. The loaded url is then compared with the decoded form.
        Activity screen = host.start(host.route("ymm://etc/etc_webview?url=" + Uri.encode("https://h5.example/etc/help")));
        WebView web = screen.findViewById(R.id.wv_view);
        assertEquals("https://h5.example/etc/help", shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        final AtomicReference<Uri[]> picked = new AtomicReference<>();
        // The callback stores the array it is answered with, so a null in picked means the page
        // has not been answered yet.
        ValueCallback<Uri[]> callback = picked::set;

        chrome.onShowFileChooser(web, callback, accepting("text/plain"));
        // A text/plain request made before any permission is granted is expected to end in this
        // toast.
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());

        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chrome.onShowFileChooser(web, callback, accepting("image/*"));
        // settle runs the queued work, so that the camera intent has been started before the next
        // started activity is read.
        host.settle();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The page is not answered while the camera is open; the answer comes only with the
        // activity result.
        assertNull(picked.get());

        // a camera that writes to EXTRA_OUTPUT answers without data
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Even with a null result intent, the callback gets an array whose first element is the
        // EXTRA_OUTPUT uri handed to the camera.
        assertNotNull(picked.get());
        assertEquals(output, picked.get()[0]);
    }

    @Test
    public void fileInputOfAnotherTypeIsAnsweredWithNothingPicked() throws Exception {
        Activity screen = host.start(host.route("ymm://etc/etc_webview?url=" + Uri.encode("https://h5.example/etc/help")));
        WebView web = screen.findViewById(R.id.wv_view);
        final AtomicInteger answers = new AtomicInteger();
        // This callback counts answers and ignores their content, so an answer of nothing counts
        // as well.
        ValueCallback<Uri[]> callback = uris -> answers.incrementAndGet();

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onShowFileChooser(web, callback, accepting("application/pdf"));
        // An application/pdf request is answered at once, and exactly once.
        assertEquals(1, answers.get());

        // a photo asked for, and the camera permission refused
        chrome.onShowFileChooser(web, callback, accepting("image/*"));
        host.settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The grant array holds two DENIED entries, one for each of the two requested permissions.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        host.settle();
        // A count of 2 means the refusal produced exactly one more answer and the earlier pdf
        // answer was not repeated.
        assertEquals(2, answers.get());
    }

    @Test
    public void backReturnsToTheEarlierPageBeforeItClosesTheScreen() throws Exception {
        Activity screen = host.start(host.route("ymm://etc/etc_webview?url=" + Uri.encode("https://h5.example/etc/help")));
        WebView web = screen.findViewById(R.id.wv_view);
        // the page is shown and a link on it opens a second one
        shadowOf(web).pushEntryToHistory("https://h5.example/etc/help");
        shadowOf(web).pushEntryToHistory("https://h5.example/etc/help/faq");

        screen.onBackPressed();
        // The first back press calls goBack once and leaves the screen open. After that the shadow
        // history has no earlier entry, so the second press finishes the screen.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
