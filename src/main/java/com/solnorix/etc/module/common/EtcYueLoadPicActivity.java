/*
 * Uploads a certificate picture for the card described by the GdPicInfo extra "pic_info", then
 * submits the returned storeId with the card number. Tapping the image requests permissions and
 * opens a gallery or camera dialog. Picker results under request codes 127 to 129 are passed to
 * PictureHelper.handleResult, and the crop or compress callbacks hand the file to uploadFile. A
 * successful upload stores storeId and shows the remote image. The submit button sends cardNo and
 * storeId, and on success it sets uploaded and finishes. onDestroy uses uploaded and a config flag
 * to decide whether to start order creation.
 */
package com.solnorix.etc.module.common;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.GdOwnerPicUploadTask;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.http.task.UploadImageTask;
import com.solnorix.etc.model.entities.GdPicInfo;
import com.solnorix.etc.model.entities.UploadImageFileResponse;
import com.solnorix.etc.track.TrackerDataReport;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.utils.image.core.ImageOptions;
import com.solnorix.etc.utils.permission.PermissionRequester;
import com.solnorix.etc.utils.permission.SimplePermissionCallback;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.picture.PictureHandler;
import com.solnorix.picture.PictureHelper;
import com.solnorix.picture.SelectPictureParams;

import java.io.File;
import java.util.HashMap;

public class EtcYueLoadPicActivity extends BaseActivity implements PictureHandler {

    /**
     * Read from the intent in setupView; when it is missing the screen shows a toast and finishes,
     * and later uses still check it for null.
     */
    private GdPicInfo picInfo;
    private ImageView certImage;
    private ImageOptions imageOptions;
    /**
     * Stays empty until an upload returns both an image URL and a store id; submitPic refuses to
     * run while it is empty.
     */
    private String storeId = "";
    private String filePath;
    private SelectPictureParams pictureParams;
    /**
     * Set only after a successful submit and read in onDestroy.
     */
    private boolean uploaded = false;


    @Override
    protected int getTitleResourceId() {
        return R.string.yue_load_cer_pic;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.etc_activity_yue_load_pic;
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
        picInfo = (GdPicInfo) getIntent().getSerializableExtra("pic_info");
        if (picInfo == null) {
            showToast(R.string.yue_pic_info_null);
            finish();
        }
    }

    public void loadImage(String uri, ImageView imageView) {
        if (imageOptions == null) {
            imageOptions = ImageLoaderHelper.placeholderOptions(getPlaceholderResId());
        }
        ImageLoaderHelper.displayWithOptions(uri, imageView, imageOptions);
    }

    /**
     * Returns the business-license drawable only when vehicleLisType is "3", because the "not 2"
     * test is always true then. Type "2", any other value and a null picInfo all give id_card_f.
     */
    private int getPlaceholderResId() {
        if (picInfo != null) {
            if (!"2".equals(picInfo.vehicleLisType) && "3".equals(picInfo.vehicleLisType)) {
                return R.drawable.img_qykk_yyzz;
            }
        }
        return R.drawable.id_card_f;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        findViewById(R.id.tv_summit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackerDataReport.reportClickedData("yue_load_pic_summit");
                submitPic();
            }
        });
        // The label is set only for types "2" and "3"; any other type keeps the layout's own text.
        TextView tvCerName = (TextView) findViewById(R.id.tv_cer_name);
        if (picInfo != null) {
            if ("2".equals(picInfo.vehicleLisType)) {
                tvCerName.setText(mActivity.getString(R.string.car_owner_cer));
            } else if ("3".equals(picInfo.vehicleLisType)) {
                tvCerName.setText(mActivity.getString(R.string.company_business_license));
            }
        }

        certImage = (ImageView) findViewById(R.id.img_cer);
        certImage.setImageResource(getPlaceholderResId());
        certImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionRequester.request(mActivity, new SimplePermissionCallback(){
                    @Override
                    public void grantSuccess(String... permissions) {
                        showPickDialog(certImage, "carPic.jpg", getPlaceholderResId());
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }
        });
    }

    /**
     * Unlike the toggles elsewhere, crop and compress are not set here, so the params keep
     * whatever the constructor gives them.
     */
    private void showPickDialog(final ImageView target, String fileName, int defImageResId) {
        PictureHelper.defaultCropHandler = this;
        pictureParams = new SelectPictureParams(mActivity,0, 0);
        pictureParams.refreshUri(fileName);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_choose_picture, null);
        final Dialog dialog = new Dialog(mActivity, R.style.MyDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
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
     * A cancelled pick changes nothing, so any storeId from an earlier upload is still used by
     * submit.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onPhotoCropped(Uri uri, String savedFileName) {
        onPictureResult(uri);
    }

    @Override
    public void onCompressed(Uri uri, String saveFileName) {
        onPictureResult(uri);
    }

    @Override
    public void onFailed(String message) {
        showToast(message);
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // The intent from PictureHelper is started as is, under its own request code.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public SelectPictureParams getCropParams() {
        return pictureParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 127:
            case 128:
            case 129:
                // Codes 127, 128 and 129 go back to PictureHelper; results for other codes reach
                // only the superclass.
                PictureHelper.handleResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Keeps the local path in a field and runs the upload through the main-thread helper.
     */
    private void onPictureResult(Uri uri) {
        filePath = uri.getPath();

        EtcHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                uploadFile(filePath);
            }
        });
    }

    private void uploadFile(String path) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        File file = new File(path);
        // A missing file shows a toast and skips the request.
        if (!file.exists()) {
            showToast(R.string.upload_pic_file_not_exist);
            return;
        }

        params.put("file", "file://" + file);

        UploadImageTask uploadImageTask = new UploadImageTask(this) {
            @Override
            protected void onSucceed(UploadImageFileResponse response) {
                handleUploadResponse(response);
            }

            // Success needs both imageUrl and storeId to be non-empty. In that case storeId is
            // replaced and the uploaded image is shown from its URL; otherwise a failure toast
            // appears and any earlier storeId is kept.
            protected void handleUploadResponse(UploadImageFileResponse response) {
                super.onSucceed(response);
                if (response != null && !TextUtils.isEmpty(response.imageUrl) && !TextUtils.isEmpty(response.storeId)) {
                    storeId = response.storeId;
                    loadImage(response.imageUrl, certImage);
                } else {
                    showToast(R.string.upload_pic_fail);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                showToast(R.string.upload_pic_fail);
            }
        };
        uploadImageTask.execute(new RequestParams(params));
    }

    /**
     * Submitting needs a storeId from a successful upload. cardNo is added only when picInfo is
     * present, while storeId is always sent.
     */
    private void submitPic() {
        if (TextUtils.isEmpty(storeId)) {
            showToast(R.string.upload_pic_file_null);
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (picInfo != null) {
            params.put("cardNo", picInfo.cardNo);
        }
        params.put("storeId", storeId);
        GdOwnerPicUploadTask task = new GdOwnerPicUploadTask(this) {
            @Override
            protected void onSucceed(Void result) {
                onUploadResult(result);
            }

            // uploaded is set before finish so that onDestroy sees the submit as done.
            protected void onUploadResult(Void object) {
                super.onSucceed(object);
                uploaded = true;
                showToast(R.string.upload_pic_success);
                finish();
            }

            @Override
            protected void onError() {
                super.onError();
                showToast(R.string.upload_pic_fail);
            }
        };
        task.execute(new RequestParams(params));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pictureParams = null;
        PictureHelper.reset();
        // Go on to order creation unless the upload is forced and was not done
        if (uploaded) {
            EtcHelper.startCreateOrder(mActivity);
        } else {
            // The config value must be exactly "false" to proceed, and a missing key also counts
            // as "false". For example, "true" or "TRUE" leaves the user without order creation
            // when no submit succeeded.
            String result = ConfigManager.getString("etc_4401_force_load_pic", "false");
            if ("false".equals(result)) {
                EtcHelper.startCreateOrder(mActivity);
            }
        }
    }
}
