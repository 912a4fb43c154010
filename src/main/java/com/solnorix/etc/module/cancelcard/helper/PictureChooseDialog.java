/*
 * Shows a bottom-anchored dialog that lets the user pick a picture from the gallery, take one with
 * the camera, or cancel. Before showing, it sets a sample image, margins and tip text chosen by
 * the DataPicEnum, and marks the caller's SelectPictureParams as a certificate photo. The picture
 * buttons dismiss the dialog and start a PictureHelper intent for a result, with targetImage
 * passed to the intent builder. The calling activity must therefore handle request code 127 for
 * the gallery, 130 for the newer camera path and 128 for the older one.
 */
package com.solnorix.etc.module.cancelcard.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.picture.PictureHelper;
import com.solnorix.picture.SelectPictureParams;

/**
 * 图片选择器
 */
public final class PictureChooseDialog {

    /**
     * 显示选择拍照还是读取本地图片弹窗(统一全局)
     *
     * @param activity          activity
     * @param info              CancelSubmitInfo
     * @param selectPictureParam 图片相关参数
     * @param targetImage       上传的ImageView
     * @param dataPicEnum       图片类型
     */
    public static void showPictureChooseDialog(final Activity activity, CancelSubmitInfo info, final SelectPictureParams
            selectPictureParam, final ImageView targetImage, DataPicEnum dataPicEnum) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_picture_full, null);
        final Dialog chooseDialog = new Dialog(activity, R.style.FullScreenDialog);
        chooseDialog.setContentView(view);
        Window window = chooseDialog.getWindow();
        if (window != null) {
            // Full width and wrapped height; the gravity set below anchors the dialog to the
            // bottom of the screen.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 使用ViewGroup.LayoutParams，以便Dialog 宽度充满整个屏幕
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);// 设置Dialog 显示的位置
        }

        ImageView imgDefault = view.findViewById(R.id.img_default);
        TextView tvPicTips = view.findViewById(R.id.tv_pic_tips);
        // If the layout has no img_default, the whole switch is skipped and isCertificatePhoto is
        // left untouched. tv_pic_tips is assumed present whenever img_default is.
        if (imgDefault != null) {
            // The cast requires img_default to sit inside a RelativeLayout. The default margins
            // are dimen_27 at the sides and dimen_107_5 at the bottom, with no top margin.
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) imgDefault.getLayoutParams();
            relativeParams.setMargins(
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_27),
                    0,
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_27),
                    activity.getResources().getDimensionPixelSize(R.dimen.dimen_107_5));
            // Every branch, including default, sets isCertificatePhoto to true on the caller's
            // object, so the change outlives this dialog.
            switch (dataPicEnum) {
                case ID_CARD_FRONT:
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_font_big);
                    tvPicTips.setText(R.string.tips_upload_id_font);
                    break;
                case ID_CARD_BACK:
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_back_big);
                    tvPicTips.setText(R.string.tips_upload_id_back);
                    break;
                case DRIVING_LICENSE:
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_v_lic_big);
                    tvPicTips.setText(R.string.tips_upload_v_lic);
                    break;
                case CUT_CARD_PROVE:
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_cut_etc_big);
                    tvPicTips.setText(R.string.tips_upload_cut_card);
                    break;
                case BANK_APPLY:
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_bank_card_big);
                    tvPicTips.setText(R.string.tips_upload_bank_pic);
                    break;
                case BUSINESS_LICENSE:
                    // The business licence sample gets wider side margins, dimen_76 instead of
                    // dimen_27, which overwrite those set above.
                    relativeParams.setMargins(
                            activity.getResources().getDimensionPixelSize(R.dimen.dimen_76),
                            0,
                            activity.getResources().getDimensionPixelSize(R.dimen.dimen_76),
                            activity.getResources().getDimensionPixelSize(R.dimen.dimen_107_5));
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_biz_lic_big);
                    tvPicTips.setText(R.string.tips_upload_biz_lic);
                    break;
                case ENGAGEMENT_LETTER:
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_power_of_attorney_big);
                    // The generic letter image is set first. It is replaced by the personal
                    // variant only when info is non-null and CancelCardHelper.isModeOne accepts
                    // its customerType.
                    if (info != null && CancelCardHelper.isModeOne(info.customerType)) {
                        imgDefault.setImageResource(R.drawable.ic_power_of_attorney_person_big);
                    }
                    tvPicTips.setText(R.string.tips_upload_power_of_attorney);
                    break;
                case SUB_DRIVER_LIC:
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_v_sub_lic_big);
                    tvPicTips.setText(R.string.tips_upload_sub_lic);
                    break;
                case EXPRESS_ORDER:
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_express_big);
                    tvPicTips.setText(R.string.tips_upload_express_order);
                    break;
                case ROAD_TRANSPORT_PERMIT:
                    selectPictureParam.isCertificatePhoto = true;
                    imgDefault.setImageResource(R.drawable.ic_road_transport_big);
                    tvPicTips.setText(R.string.tips_upload_road_transport);
                    break;
                // Other picture types keep the layout's own image and tip text.
                default:
                    selectPictureParam.isCertificatePhoto = true;
                    break;
            }
        }

        /*从本地选择图片*/
        view.findViewById(R.id.btn_browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picture button closes the dialog before starting the picker activity.
                chooseDialog.dismiss();
                Intent intent = PictureHelper.buildGalleryIntent(activity, selectPictureParam, targetImage);
                // Request code 127 marks a gallery result for the activity's onActivityResult.
                activity.startActivityForResult(intent, 127);
            }
        });

        /*拍照选择图片*/
        view.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
                // 根据配置决定是否使用新的拍照方式
                final String configData = ConfigManager.getString(
                        "etc_is_new_take_phone", "false");
                // Only the exact string true turns on the new camera path. The default false, a
                // null value or any other text, such as TRUE, uses the old path.
                boolean isOpenPermission = configData != null && "true".equals(configData);
                if (isOpenPermission) {
                    Intent intent = PictureHelper.newBuildCameraIntent(activity, selectPictureParam, targetImage);
                    // Results from this path come back with request code 130; the old path uses
                    // 128.
                    activity.startActivityForResult(intent, 130);
                } else {
                    // 旧的拍照方式
                    Intent intent = PictureHelper.buildCameraIntent(activity, selectPictureParam, targetImage);
                    activity.startActivityForResult(intent, 128);
                }
            }
        });
        view.findViewById(com.lorvonix.lib.advert.view.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. Nothing is launched, and the params keep the flag
                // set above.
                chooseDialog.dismiss();
            }
        });
        chooseDialog.show();
    }

}
