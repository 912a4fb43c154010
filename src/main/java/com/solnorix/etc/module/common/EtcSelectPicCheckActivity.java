/*
 * Lets a user pick a picture from the gallery or camera, or through PicSelectProxyActivity, then
 * shows it, uploads it and logs each step into a text view. Tapping the image asks for camera and
 * storage permissions and then opens showPickDialog, which builds pictureParams from the crop and
 * compress toggles and registers this activity as the static PictureHelper.defaultCropHandler. The
 * gallery or camera result comes back under request code 127 or 128 and is passed to
 * PictureHelper.handleResult. The PictureHandler callbacks onPhotoCropped and onCompressed then
 * feed onPictureResult, which displays and uploads the file on the main thread. pictureParams and
 * the static handler are cleared in onDestroy.
 */
package com.solnorix.etc.module.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.UploadImageTask;
import com.solnorix.etc.model.entities.UploadImageFileResponse;
import com.solnorix.etc.module.switchdebit.apply.PicSelectProxyActivity;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.PermissionTipEnum;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.utils.image.core.ImageOptions;
import com.solnorix.etc.utils.permission.PermissionCallback;
import com.solnorix.etc.utils.permission.PermissionRequester;
import com.solnorix.etcunite.PicInfoBean;
import com.solnorix.etcunite.PicSelectCallback;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.picture.PictureHandler;
import com.solnorix.picture.PictureHelper;
import com.solnorix.picture.SelectPictureParams;

import java.io.File;
import java.util.HashMap;

public class EtcSelectPicCheckActivity extends BaseActivity implements PictureHandler {
    private TextView pathText;
    private ImageView certImage;
    private ImageOptions imageOptions;
    private String path;
    private SelectPictureParams pictureParams;
    private TextView logText;
    private TextView cropText;
    private TextView compressText;
    /**
     * Both toggles are read only when showPickDialog builds new params, so a change affects the
     * next pick, not one already in progress.
     */
    private boolean cropEnabled = true;
    private boolean compressEnabled = true;
    /**
     * Accumulated text of the call log; it is reset each time the pick dialog opens.
     */
    private String logContent = "";
    /**
     * Picture type sent with the next PicSelectProxyActivity pick; pickPicture switches it between
     * 0 and 205.
     */
    private int pictureType = 0;


    @Override
    protected int getTitleResourceId() {
        return R.string.yue_load_cer_pic;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_activity_select_pic_check;
    }

    @Override
    public String getPageAlias() {
        return "pv_etc_yue_load_pic";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setupView() {
        super.setupView();

    }

    /**
     * The image options are built once with the placeholder drawable and then reused for every
     * later load.
     */
    public void loadImage(String uri, ImageView imageView) {
        if (imageOptions == null) {
            imageOptions = ImageLoaderHelper.placeholderOptions(getPlaceholderResId());
        }
        ImageLoaderHelper.displayWithOptions(uri, imageView, imageOptions);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        cropText = (TextView)findViewById(R.id.tv_crop);
        cropText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the label text.
                if (cropEnabled) {
                    cropText.setText("不裁剪图片");
                    cropEnabled = false;
                } else {
                    cropText.setText("裁剪图片");
                    cropEnabled = true;
                }
            }
        });
        compressText = (TextView)findViewById(R.id.tv_compress);
        compressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (compressEnabled) {
                    compressText.setText("不压缩图片");
                    compressEnabled = false;
                } else {
                    compressText.setText("压缩图片");
                    compressEnabled = true;
                }
            }
        });
        findViewById(R.id.tv_lib_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPicture();
            }
        });
        pathText = (TextView) findViewById(R.id.tv_path_pic);
        logText = (TextView) findViewById(R.id.tv_call_log);

        certImage = (ImageView) findViewById(R.id.img_cer);
        certImage.setImageResource(getPlaceholderResId());
        // The picker dialog opens only when both permissions are granted; grantFail is empty, so a
        // denial does nothing.
        final String[] permissionArr = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        certImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionRequester.requestWithTips(mActivity, PermissionTipEnum.CAMERA.tip, new PermissionCallback() {
                    @Override
                    public void grantSuccess(String... permissions) {
                        showPickDialog(certImage, "carPic.jpg", getPlaceholderResId());
                    }

                    @Override
                    public void grantFail(Activity activity, String... permissions) {
                    }
                }, permissionArr);
            }
        });
        setTitleText("图片检查");
    }

    /**
     * Clears the path and the log so that the log shows only this pick, then prepares fresh params
     * for the chosen source.
     */
    private void showPickDialog(final ImageView target, String fileName, int defImageResId) {
        pathText.setText("");
        logText.setText("");
        logContent = "";
        // The handler is static and shared, and it is set before any picker intent starts.
        // onDestroy calls PictureHelper.reset to pair with it.
        PictureHelper.defaultCropHandler = this;
        pictureParams = new SelectPictureParams(mActivity,0, 0);
        pictureParams.refreshUri(fileName);
        // The toggle values are copied in at this point, so changing a toggle while the dialog is
        // open does not affect this pick.
        if (cropEnabled) {
            pictureParams.enableCrop = true;
        } else {
            pictureParams.enableCrop = false;
        }
        if (compressEnabled) {
            pictureParams.compress = true;
        } else {
            pictureParams.compress = false;
        }
        // The output URI is generated after both flags are set, and the flags are then logged so
        // the log records the settings this pick used.
        PictureHelper.generateOutputUri(pictureParams);
        appendLog("enableCrop=" + pictureParams.enableCrop);
        appendLog("compress=" + pictureParams.compress);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_choose_picture, null);
        final Dialog dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog is pinned to the bottom of the window when it has one.
            window.setGravity(Gravity.BOTTOM);
        }
        ImageView imgDefault = (ImageView) view.findViewById(R.id.img_default);
        if (imgDefault != null) {
            imgDefault.setImageResource(defImageResId);
        }
        view.findViewById(R.id.btn_browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = PictureHelper.buildGalleryIntent(mActivity, pictureParams, target);
                // Gallery picks use request code 127 and camera picks use 128; onActivityResult
                // only forwards these codes and 129.
                startActivityForResult(intent, 127);
            }
        });

        view.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = PictureHelper.buildCameraIntent(mActivity, pictureParams, target);
                startActivityForResult(intent, 128);
            }
        });
        view.findViewById(com.lorvonix.lib.advert.view.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each entry is prefixed with two newlines and the whole log is rewritten to the view, so the
     * first entry also starts after a blank gap.
     */
    private void appendLog(String content) {
        logContent += "\n\n" + content;
        logText.setText(logContent);
    }

    /**
     * A null uri is logged with an empty path and scheme; onPictureResult then ignores it.
     */
    @Override
    public void onPhotoCropped(Uri uri, String savedFileName) {
        String path = "";
        String scheme = "";
        if (uri != null) {
            path = uri.getPath();
            scheme = uri.getScheme();
        }
        appendLog("onPhotoCropped--path=" + path + "&scheme=" + scheme + "&fileName=" + savedFileName);
        onPictureResult(uri);
    }

    @Override
    public void onCompressed(Uri uri, String saveFileName) {
        String path = "";
        String scheme = "";
        if (uri != null) {
            path = uri.getPath();
            scheme = uri.getScheme();
        }
        appendLog("onCompressed--path=" + path + "&scheme=" + scheme + "&fileName=" + saveFileName);
        onPictureResult(uri);
    }

    @Override
    public void onCancel() {
        appendLog("onCancel()");
    }

    @Override
    public void onFailed(String message) {
        // Failures are logged and also shown to the user as a toast.
        appendLog("onCancel--message=" + message);
        showToast(message);
    }

    /**
     * A null intent is only logged. Any other intent is started with the request code it came
     * with, so its result comes back through onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        String action = intent != null ? intent.toString() : "";
        appendLog("handleIntent--requestCode=" + requestCode + "&Intent=" + action);
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns the params from the most recent showPickDialog call; the value is null before the
     * first dialog and after onDestroy.
     */
    @Override
    public SelectPictureParams getCropParams() {
        appendLog("getCropParams()");
        return pictureParams;
    }

    /**
     * Only codes 127, 128 and 129 are logged and passed to PictureHelper.handleResult; any other
     * code goes only to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 127:
            case 128:
            case 129:
                String action = data != null ? data.toString() : "";
                appendLog("onActivityResult--requestCode=" + requestCode + "&resultCode=" + resultCode + "&Intent=" + action);
                PictureHelper.handleResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The path goes into a field that the posted runnable reads when it runs, so a newer result
     * that arrives before then replaces the one shown.
     */
    private void onPictureResult(Uri uri) {
        if (uri == null) {
            return;
        }
        path = uri.getPath();
        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showPicture(path);
            }
        });
    }

    private void showPicture(String path) {
        pathText.setText(path);
        String uri = "file://" + path;
        loadImage(uri, certImage);
        uploadFile(path);
    }

    private void uploadFile(String path) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        File file = new File(path);
        if (!file.exists()) {
            showToast(R.string.upload_pic_file_not_exist);
            return;
        }

        params.put("file", "file://" + file);

        // Success and error only delegate to the base task; this screen does nothing with the
        // upload result.
        UploadImageTask uploadImageTask = new UploadImageTask(this) {
            @Override
            protected void onSucceed(UploadImageFileResponse response) {
                handleUploadResponse(response);
            }

            protected void handleUploadResponse(UploadImageFileResponse response) {
                super.onSucceed(response);
            }

            @Override
            protected void onError() {
                super.onError();
            }
        };
        uploadImageTask.execute(new RequestParams(params));
    }

    /**
     * Clears the params and resets PictureHelper, pairing with the static defaultCropHandler set
     * in showPickDialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pictureParams = null;
        PictureHelper.reset();
    }

    /**
     * The current type goes into the request before the field switches, so picks use 0, 205, 0 and
     * so on. The title carries the type, for example a suffix of 0 on the first pick.
     */
    private void pickPicture() {
        PicInfoBean info = new PicInfoBean();
        info.pictureType = pictureType;

        // Alternate the picture type on each pick
        if (pictureType == 0) {
            pictureType = 205;
        } else if (pictureType == 205) {
            pictureType = 0;
        }
        info.pageName = "图片选择";
        info.referPageName = "图片选择11";
        info.direction = 0;
        info.chooseType = 0;
        info.title = "图片选择" + info.pictureType;
        PicSelectProxyActivity.start(mActivity, info, new PicSelectCallback() {
            @Override
            public void onPicSelected(PicInfoBean info) {
                // Only a non-null result with code 0 is shown; any other result is dropped without
                // notice.
                if (info != null && info.code == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPicture(info.filePath);
                        }
                    });

                }
            }
        });
    }

    /**
     * Always returns the same ID-card placeholder drawable.
     */
    private int getPlaceholderResId() {
            return R.drawable.id_card_f;
    }
}
