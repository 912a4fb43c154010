/*
 * Binds DataPicBean items to grid cells showing each picture's description and image. The image
 * comes from the local file when set, otherwise from picUrl, otherwise from the color_F7F7F7
 * resource. One set of placeholder options, built in the constructor, serves every cell.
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

public class CancelPicAdapter extends BaseListAdapter<DataPicBean> {

    private ImageOptions options;

    public CancelPicAdapter(Context context, List<DataPicBean> list) {
        super(context, list);
        if (options == null) {
            options = ImageLoaderHelper.placeholderOptions(R.color.color_F7F7F7);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CancelPicViewHolder viewHolder;
        // A row is inflated and its holder stored as the tag only when convertView is null.
        // Recycled rows reuse that holder, so the tag must always be a CancelPicViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_grid_cancel_pic, parent, false);
            viewHolder = new CancelPicViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CancelPicViewHolder) convertView.getTag();
        }

        DataPicBean dataPicBean = mList.get(position);
        // A null entry skips binding, so a recycled row keeps its previous text and image.
        if (dataPicBean != null) {
            viewHolder.descView.setText(dataPicBean.dataPicEnum.descId);

            if (StringUtils.isNotEmpty(dataPicBean.localPath)) {
                ImageLoaderHelper.displayWithOptions("file://" + dataPicBean.localPath, viewHolder.picView, options);
            } else if (StringUtils.isNotEmpty(dataPicBean.picUrl)) {
                ImageLoaderHelper.displayWithOptions(dataPicBean.picUrl, viewHolder.picView, options);
            } else {
                viewHolder.picView.setImageResource(R.color.color_F7F7F7);
            }
        }

        return convertView;
    }


    public static class CancelPicViewHolder {

        ImageView picView;

        TextView descView;

        CancelPicViewHolder(View itemView) {
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

}
