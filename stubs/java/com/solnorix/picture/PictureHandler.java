// Stand-in for the host's picture library PictureHandler: receives the outcome of a pick.
package com.solnorix.picture;

import android.content.Intent;
import android.net.Uri;

public interface PictureHandler {
    void onPhotoCropped(Uri uri, String fileName);

    void onCompressed(Uri uri, String fileName);

    void onCancel();

    void onFailed(String message);

    /** Starts an intent the library needs next (the crop screen) for a result. */
    void handleIntent(Intent intent, int requestCode);

    SelectPictureParams getCropParams();
}
