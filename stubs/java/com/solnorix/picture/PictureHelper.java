// Stand-in for the host's picture library PictureHelper: builds the gallery and camera intents,
// then turns their results (request codes 127 gallery, 128 camera, 129 crop) into a stored,
// optionally cropped and compressed picture reported to defaultCropHandler, and shown in the
// target view when one was given.
package com.solnorix.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public final class PictureHelper {
    public static final int REQUEST_GALLERY = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_CROP = 129;

    public static PictureHandler defaultCropHandler;
    private static WeakReference<ImageView> target = new WeakReference<>(null);

    private PictureHelper() {
    }

    public static void reset() {
        defaultCropHandler = null;
        target = new WeakReference<>(null);
    }

    /** Points params at a fresh file named after its file name. */
    public static void generateOutputUri(SelectPictureParams params) {
        File file = params.file("");
        file.delete();
        params.uri = Uri.fromFile(file);
    }

    public static Intent buildGalleryIntent(Context context, SelectPictureParams params, ImageView targetView) {
        target = new WeakReference<>(targetView);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public static Intent buildCameraIntent(Activity activity, SelectPictureParams params, ImageView targetView) {
        target = new WeakReference<>(targetView);
        generateOutputUri(params);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent newBuildCameraIntent(Activity activity, SelectPictureParams params, ImageView targetView) {
        return buildCameraIntent(activity, params, targetView);
    }

    public static void handleResult(int requestCode, int resultCode, Intent data) {
        PictureHandler handler = defaultCropHandler;
        if (handler == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCancel();
            return;
        }
        SelectPictureParams params = handler.getCropParams();
        try {
            switch (requestCode) {
                case REQUEST_GALLERY:
                    if (data == null || data.getData() == null) {
                        handler.onFailed("未选择图片");
                        return;
                    }
                    copy(params.context, data.getData(), params.file(""));
                    picked(handler, params);
                    break;
                case REQUEST_CAMERA:
                    if (!params.file("").exists()) {
                        handler.onFailed("未拍摄照片");
                        return;
                    }
                    picked(handler, params);
                    break;
                case REQUEST_CROP:
                    deliver(handler, params, Uri.fromFile(params.file("_crop")));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            handler.onFailed(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private static void picked(PictureHandler handler, SelectPictureParams params) throws Exception {
        Uri source = Uri.fromFile(params.file(""));
        if (!params.enableCrop) {
            deliver(handler, params, source);
            return;
        }
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(source, "image/*");
        crop.putExtra("crop", "true");
        int x = params.isCertificatePhoto ? 856 : params.aspectX;
        int y = params.isCertificatePhoto ? 540 : params.aspectY;
        if (x > 0 && y > 0) {
            crop.putExtra("aspectX", x);
            crop.putExtra("aspectY", y);
        }
        crop.putExtra("return-data", false);
        crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(params.file("_crop")));
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        handler.handleIntent(crop, REQUEST_CROP);
    }

    private static void deliver(PictureHandler handler, SelectPictureParams params, Uri picture) throws Exception {
        handler.onPhotoCropped(picture, params.fileName);
        Uri shown = picture;
        if (params.compress) {
            File out = params.file("_compressed");
            Bitmap bitmap;
            try (InputStream in = params.context.getContentResolver().openInputStream(picture)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IllegalStateException("图片无法解析");
            }
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, os);
            }
            shown = Uri.fromFile(out);
            handler.onCompressed(shown, params.fileName);
        }
        ImageView view = target.get();
        if (view != null) {
            view.setImageURI(shown);
        }
    }

    private static void copy(Context context, Uri from, File to) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            if (in == null) {
                throw new IllegalStateException("无法读取图片:" + from);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
