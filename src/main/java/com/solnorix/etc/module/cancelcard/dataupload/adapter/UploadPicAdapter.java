/*
 * Binds DataPicBean items to upload grid cells, reusing rows through an UploadPicViewHolder stored
 * as the view tag. Each cell shows the description, then the local file, remote URL or default
 * image. The placeholder and empty-state image are the drawable named by each bean's DataPicEnum,
 * so each picture kind shows its own default.
 */
package com.solnorix.etc.module.cancelcard.dataupload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicBean;
import com.solnorix.etc.utils.image.core.ImageOptions;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.text.StringUtils;
import java.util.List;

public class UploadPicAdapter extends BaseListAdapter<DataPicBean> {


    public UploadPicAdapter(Context context, List<DataPicBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadPicViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_cancel_card_pic_upload_grid, parent, false);
            holder = new UploadPicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UploadPicViewHolder) convertView.getTag();
        }

        DataPicBean dataPicBean = mList.get(position);
        // A null entry is not bound, leaving a recycled row with its previous text and image.
        if (dataPicBean != null) {
            holder.descView.setText(dataPicBean.dataPicEnum.descId);

            // These options are rebuilt on every bind because the placeholder drawable differs by
            // picture kind.
            ImageOptions options = ImageLoaderHelper.placeholderOptions(dataPicBean.dataPicEnum.defaultDrawableId);

            if (StringUtils.isNotEmpty(dataPicBean.localPath)) {
                ImageLoaderHelper.displayWithOptions("file://" + dataPicBean.localPath, holder.picView, options);
            } else if (StringUtils.isNotEmpty(dataPicBean.picUrl)) {
                ImageLoaderHelper.displayWithOptions(dataPicBean.picUrl, holder.picView, options);
            } else {
                holder.picView.setImageResource(dataPicBean.dataPicEnum.defaultDrawableId);
            }
        }

        return convertView;
    }

    public static class UploadPicViewHolder {
        /**
         * Unlike descView, picView is public, so code outside this class can reach the image view
         * through the holder.
         */
        public ImageView picView;
        TextView descView;

        UploadPicViewHolder(View itemView) {
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
