/*
 * Binds each configured service into a recycled grid cell, loading its icon by URL and showing its
 * name as text, and makes a tap open the service's router. A cell whose login value is "1" first
 * goes through the login check, which is given the same router; when that check returns false the
 * tap stops there. Any other login value, including null, opens the router directly.
 */
package com.solnorix.etc.module.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.etc.module.charge.BaseListAdapter;
import com.solnorix.etc.module.home.myetc.bean.DynamicServiceBean;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.etc.utils.LoginUtils;
import com.solnorix.etc.utils.image.ImageLoadHelper;
import com.solnorix.etc.widget.PreventOverFastClickListener;
import com.solnorix.phantom.plugin.etc.R;

import java.util.List;

/**
 * 我的ETC页“我的服务”宫格：配置下发的服务（图标、名称），点击打开其路由；需登录的服务先检查登录
 */
public class MyEtcServiceAdapter extends BaseListAdapter<DynamicServiceBean> {

    public MyEtcServiceAdapter(Context context, List<DynamicServiceBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new cell, and it is not attached so the parent can
        // lay it out; a passed-in cell is reused as it is.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_tab_debit_icon, parent, false);
        }
        final DynamicServiceBean service = getItem(position);
        ImageLoadHelper.load(service.icon, (ImageView) convertView.findViewById(R.id.iv_debit_icon));
        ((TextView) convertView.findViewById(R.id.tv_debit_text)).setText(service.name);
        // A new listener is set on every bind, so a reused cell always opens the service now at
        // this position, not the one it showed before.
        convertView.setOnClickListener(new PreventOverFastClickListener() {
            @Override
            public void onPerformClick(View v) {
                if ("1".equals(service.login) && !LoginUtils.checkLoginWithRedirect(service.router)) {
                    return;
                }
                EtcRouter2.openUrlInCurrent(service.router);
            }
        });
        return convertView;
    }
}
