/*
 * Binds each nearby agent record to a list row: a door-head photo, a name, service labels, and one
 * line that holds the distance and the address in two colours. getView reuses rows through a
 * ViewHolder kept in the row's tag, and bindItem fills that holder from the item at the row's
 * position. A tap on the contact area dials the agent. A tap on the navigation area passes the
 * record to the AgentNearbyPresenter that the screen shares, and that presenter builds the route
 * link. Both taps first send a tap event under the list page alias.
 */
package com.solnorix.etc.module.agent.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.etc.model.entities.NearbyProxyBean;
import com.solnorix.etc.module.agent.presenter.AgentNearbyPresenter;
import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.track.MbTrackHelper;
import com.solnorix.etc.utils.EtcHelper;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.utils.image.core.ImageOptions;
import com.solnorix.etc.widget.LabelLayout;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.phone.PhoneUtils;
import com.solnorix.utils.text.StringUtils;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyProxyAdapter extends BaseListAdapter<NearbyProxyBean> {

    /**
     * Receives navigation requests from row taps; nothing here checks it for null, so the caller
     * has to pass one.
     */
    private AgentNearbyPresenter presenter;
    /**
     * One set of placeholder options, built in the constructor with a neutral colour and used for
     * every row's photo load.
     */
    private ImageOptions imageOptions;

    public NearbyProxyAdapter(Context context, List<NearbyProxyBean> proxyBeanList, AgentNearbyPresenter presenter) {
        super(context, proxyBeanList);
        this.presenter = presenter;
        if (imageOptions == null) {
            imageOptions = ImageLoaderHelper.placeholderOptions(R.color.hcb_neutral_9);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated without attaching it to the parent, because the ListView attaches
        // it itself; its holder goes into the tag, so later reuse skips the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_proxy, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row can arrive without a holder in its tag; one is built then and there,
            // so binding always has views to fill.
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        }

        bindItem(getItem(position), viewHolder);
        return convertView;
    }

    private void bindItem(final NearbyProxyBean bean, ViewHolder viewHolder) {
        // For a null item the row is left as it is, so a recycled view keeps whatever it showed
        // before.
        if (bean == null) {
            return;
        }

        // 门头照
        ImageLoaderHelper.displayWithOptions(bean.photoAgentDoorHeadUrl, viewHolder.doorHead, imageOptions);

        // 名称
        viewHolder.name.setText(bean.sonName);

        // 标签
        List<String> serviceLabels = bean.servicesList;
        // INVISIBLE, unlike GONE, keeps the label area's space in the row.
        if (CollectionUtils.isEmpty(serviceLabels)) {
            viewHolder.serviceLabels.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.serviceLabels.setVisibility(View.VISIBLE);
            // The labels are passed as a copy, so the label layout never holds the bean's own
            // list.
            ArrayList<String> labels = new ArrayList<>(serviceLabels);
            viewHolder.serviceLabels.setLabels(labels);
        }

        // 地理位置信息
        bindLocationInfo(bean, viewHolder.locationInfo);

        // 拨打电话
        viewHolder.contactLayout.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // Both listeners are set again on every bind and capture this bean, so a recycled
                // row always acts on its current item; with an empty phone number the tap does
                // nothing, and no tap event is sent either.
                if (StringUtils.isNotEmpty(bean.sonPhone)) {
                    MbTrackHelper.trackTap("pv_etc_proxy_list", "label_etc_proxy_view_more_phone_click");
                    PhoneUtils.dialPhone(mContext, bean.sonPhone);
                }
            }
        });

        // 地图导航
        viewHolder.navigationLayout.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                // This tap is always tracked; the presenter itself ignores the call when its view
                // is gone or the bean is null.
                MbTrackHelper.trackTap("pv_etc_proxy_list", "label_etc_proxy_view_more_map_click");
                presenter.openNavigation(bean);
            }
        });
    }

    private void bindLocationInfo(NearbyProxyBean bean, TextView locationInfo) {
        if (bean == null) {
            return;
        }

        // 距离
        int distance = (int) Math.floor(bean.distance);
        String distanceFormat;
        if (distance >= 1000) {
            distanceFormat = EtcHelper.divideFormat1(String.valueOf(distance), 1000L) + "km";
        } else {
            distanceFormat = String.valueOf(distance) + "m";
        }
        final String distanceTips = mContext.getString(R.string.label_distance_tips, distanceFormat);

        // 地址
        String address = "";
        // The address needs both parts; equal parts are shown only once, and if either part is
        // empty no address is shown.
        if (StringUtils.isNotEmpty(bean.sonAddress) && StringUtils.isNotEmpty(bean.detailAddress)) {
            address = bean.sonAddress.equals(bean.detailAddress) ? bean.detailAddress : bean.sonAddress + bean.detailAddress;
        }

        String infoString = distanceTips + address;

        SpannableString infoSpannableString = new SpannableString(infoString);

        ForegroundColorSpan distanceColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.hcb_neutral_1));
        ForegroundColorSpan addressColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.hcb_neutral_4));
        // The spans are placed by length: the first covers exactly distanceTips, and the second
        // covers the rest, which is empty when there is no address.
        infoSpannableString.setSpan(distanceColorSpan, 0, distanceTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoSpannableString.setSpan(addressColorSpan, distanceTips.length(), infoString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        locationInfo.setText(infoSpannableString);
    }

    /**
     * Holds the row's views, looked up once, so reused rows skip repeated findViewById calls.
     */
    static class ViewHolder {

        private ImageView doorHead;
        private TextView name;
        private TextView locationInfo;
        private RelativeLayout navigationLayout;
        private RelativeLayout contactLayout;
        private LabelLayout serviceLabels;

        public ViewHolder(View convertView) {
            doorHead = (ImageView) convertView.findViewById(R.id.iv_nearby_proxy_door_head);
            name = (TextView) convertView.findViewById(R.id.tv_nearby_proxy_name);
            locationInfo = (TextView) convertView.findViewById(R.id.tv_nearby_proxy_location_info);
            navigationLayout = (RelativeLayout) convertView.findViewById(R.id.rl_nearby_proxy_navigation);
            contactLayout = (RelativeLayout) convertView.findViewById(R.id.rl_nearby_proxy_contact);
            serviceLabels = (LabelLayout) convertView.findViewById(R.id.label_nearby_proxy_service);
        }
    }
}
