// Stand-in for the maker's common-business invoke library ChooserInvoke: shows a picture chooser
// and answers with the picked or taken picture's Uri. It needs an ActivityInvoker context to start
// the gallery or camera; the camera needs the CAMERA permission.
package com.lorvonix.lib.commonbusiness.ymmbase.invoke;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.lorvonix.lib.picker.picture.CommonPickChooser;
import com.lorvonix.lib.picker.picture.OnChooseCallback;

import java.io.File;

public class ChooserInvoke {
    private final CommonPickChooser chooser;

    public ChooserInvoke(CommonPickChooser chooser) {
        this.chooser = chooser;
    }

    public Invoke<CommonPickChooser, Uri> choice() {
        return new Invoke<CommonPickChooser, Uri>() {
            @Override
            public void invoke(final Context context, final InvokeCallback<Uri> callback) {
                final Invoke<CommonPickChooser, Uri> self = this;
                final Dialog dialog = new Dialog(context);
                if (chooser.view.getParent() != null) {
                    ((ViewGroup) chooser.view.getParent()).removeView(chooser.view);
                }
                dialog.setContentView(chooser.view);
                dialog.setOnCancelListener(d -> cancelled());
                chooser.cancel.setOnClickListener(v -> {
                    dialog.dismiss();
                    cancelled();
                });
                chooser.gallery.setOnClickListener(v -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    start(context, intent, null, self, callback);
                });
                chooser.camera.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        OnChooseCallback choose = chooser.getOnChooseCallback();
                        if (choose != null) {
                            choose.onPermissionDenied();
                        }
                        return;
                    }
                    File dir = new File(context.getCacheDir(), "pictures");
                    dir.mkdirs();
                    Uri output = Uri.fromFile(new File(dir, "photo_" + System.currentTimeMillis() + ".jpg"));
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
                    start(context, intent, output, self, callback);
                });
                dialog.show();
            }
        };
    }

    private void cancelled() {
        OnChooseCallback choose = chooser.getOnChooseCallback();
        if (choose != null) {
            choose.onChooseCancel();
        }
    }

    private void start(Context context, Intent intent, final Uri output, final Invoke<CommonPickChooser, Uri> invoke,
                       final InvokeCallback<Uri> callback) {
        if (!(context instanceof ActivityInvoker)) {
            throw new IllegalArgumentException("ChooserInvoke needs an ActivityInvoker context");
        }
        ActivityInvoker invoker = (ActivityInvoker) context;
        final int code = invoker.createRequestCode();
        invoker.startActivity(new ActivityInvoke() {
            @Override
            public boolean setResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != code) {
                    return false;
                }
                if (resultCode != Activity.RESULT_OK) {
                    cancelled();
                    return true;
                }
                callback.onResult(invoke, output != null ? output : (data == null ? null : data.getData()));
                return true;
            }
        }, intent, code);
    }
}
