/*
 * Shows one picture slot of an upload form. The image view shows a local file, a remote url or the
 * type's placeholder, and the description under it comes from the picture's type.
 */
package com.solnorix.etc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicBean;
import com.solnorix.etcunite.common.EtcUniteKt;
import com.solnorix.phantom.plugin.etc.R;

/**
 * 上传资料的一个图片位：占位图或已选图片，下方是说明文字
 */
public class UploadCommonPicView extends LinearLayout {
    /**
     * Public so that callers can reach the image view directly.
     */
    public ImageView mIvPic;
    private final TextView mTvDesc;

    public UploadCommonPicView(Context context) {
        this(context, null);
    }

    public UploadCommonPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.v_upload_common_pic, this, true);
        mIvPic = findViewById(R.id.iv_upload_pic);
        mTvDesc = findViewById(R.id.tv_upload_pic_desc);
    }

    /**
     * The local file wins over the uploaded url; with neither the slot shows its placeholder.
     */
    public void setPicInfo(DataPicBean pic) {
        // A null bean leaves the slot as it was.
        if (pic == null) {
            return;
        }
        // descId is used as a string resource id.
        mTvDesc.setText(pic.dataPicEnum.descId);
        // Priority is local path, then url, then placeholder; a bean with both a path and a url
        // shows the local file.
        if (!TextUtils.isEmpty(pic.localPath)) {
            EtcUniteKt.show(mIvPic, pic.localPath);
        } else if (!TextUtils.isEmpty(pic.picUrl)) {
            EtcUniteKt.show(mIvPic, pic.picUrl);
        } else {
            // The placeholder drawable comes from the picture's type as well.
            mIvPic.setImageResource(pic.dataPicEnum.defaultDrawableId);
        }
    }
}
