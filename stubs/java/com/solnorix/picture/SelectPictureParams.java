// Stand-in for the host's picture library SelectPictureParams: where a picked picture is stored
// and how it is cropped (aspect ratio, certificate ratio) and compressed.
package com.solnorix.picture;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class SelectPictureParams {
    public final Context context;
    /** Crop aspect ratio; 0 and 0 leave the crop free. */
    public int aspectX;
    public int aspectY;
    public boolean enableCrop = true;
    public boolean compress = true;
    /** Crops to the ID card ratio (85.6 x 54). */
    public boolean isCertificatePhoto;
    public int compressQuality = 80;
    public String fileName = "picture";
    public Uri uri;

    public SelectPictureParams(Context context, int aspectX, int aspectY) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        refreshUri(fileName);
    }

    /** Names the file the picture is stored in (in the app's cache folder). */
    public void refreshUri(String name) {
        if (name != null && !name.isEmpty()) {
            fileName = name;
        }
        uri = Uri.fromFile(file(""));
    }

    File file(String suffix) {
        File dir = new File(context.getCacheDir(), "pictures");
        dir.mkdirs();
        return new File(dir, fileName + suffix + ".jpg");
    }
}
