/*
 * Turns a nearby agent record into a route-planning link and hands that link to the view.
 * openNavigation reads the device location and, when one exists, uses it as the start point. The
 * agent's address and coordinates form the end point, and those coordinates are converted when
 * their system is empty or BD09. All values go, in insertion order, into the query of a fixed
 * activity link.
 */
package com.solnorix.etc.module.agent.presenter;

import android.text.TextUtils;

import com.solnorix.etc.model.entities.NearbyProxyBean;
import com.solnorix.etc.module.agent.ui.view.NearbyProxyView;
import com.solnorix.etc.module.agent.utils.CoordinateUtil;
import com.solnorix.etc.mvp.BasePresenter;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.plugins.LocationInfo;
import com.solnorix.etc.track.EtcRouter;
import com.solnorix.utils.text.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AgentNearbyPresenter extends BasePresenter<NearbyProxyView> {

    public AgentNearbyPresenter(NearbyProxyView view) {
        super(view);
    }

    /**
     * Returns without opening anything when the view is detached or the bean is null.
     */
    public void openNavigation(NearbyProxyBean bean) {
        NearbyProxyView view = getView();
        if (view == null) {
            return;
        }

        if (bean == null) {
            return;
        }
        LocationInfo locationInfo = EtcPublicFun.getInstance().getLocation();
        Map<String, String> params = new LinkedHashMap<>();
        // The address type describes only the agent's point; the device location is already in
        // the map's coordinate system and is sent as it is.
        boolean needConvertGps = needsConversion(bean.sonAddressCsystype);
        // Without a location the start keys sName, sLat and sLon are left out, and only the end
        // point is sent.
        if (locationInfo != null) {
            params.put("sName", locationInfo.formattedAddress);
            double sLat = locationInfo.lat;
            double sLon = locationInfo.lon;
            params.put("sLat", String.valueOf(sLat));
            params.put("sLon", String.valueOf(sLon));
        }
        String eName = "";
        // Same rule as the list row: both address parts must be present, equal parts are used
        // once, and otherwise eName stays empty.
        if (StringUtils.isNotEmpty(bean.sonAddress) && StringUtils.isNotEmpty(bean.detailAddress)){
            eName = bean.sonAddress.equals(bean.detailAddress) ? bean.detailAddress : bean.sonAddress + bean.detailAddress;
        }
        params.put("eName", eName);

        double eLat = bean.sonAddressLat;
        double eLon = bean.sonAddressLng;
        if (needConvertGps) {
            CoordinateUtil.Gps gps = convertToGps(bean.sonAddressLat, bean.sonAddressLng);
            eLat = gps.lat;
            eLon = gps.lng;
        }
        params.put("eLat", String.valueOf(eLat));
        params.put("eLon", String.valueOf(eLon));

        try {
            String scheme = EtcRouter.buildUrlPath("wlqq://activity/truck_navigation_amap?_module_=amap&source=etc", params);
            // The built link is URL-decoded as UTF-8 before it reaches the view; if that charset
            // were rejected, the stack trace is printed and nothing opens.
            view.openRoutePlanning(URLDecoder.decode(scheme, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private CoordinateUtil.Gps convertToGps(double lat, double lng) {
        return CoordinateUtil.transformCoordinate(lat, lng);
    }

    private boolean needsConversion(String csType) {
        // An empty type counts the same as BD09, so agents with no declared system are converted
        // too; any other value is sent unchanged.
        return TextUtils.isEmpty(csType) || "BD09".equals(csType);
    }
}
