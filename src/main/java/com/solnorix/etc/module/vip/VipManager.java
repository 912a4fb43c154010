/*
 * Keeps each user's VIP info as JSON in preferences, fetches fresh info from the member service,
 * and sends users to the apply or member-center page. requestVipInfo stores the server result
 * through saveVipInfo and then fires both notifiers. getVipInfo and isVip read only that stored
 * copy. openVipRouter sets needsRefresh, and a later refreshIfPending call consumes it to fetch
 * once.
 */
package com.solnorix.etc.module.vip;

import android.text.TextUtils;

import com.solnorix.etc.common.HostUserInfo;
import com.solnorix.etc.config.ConfigManager;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.json.GsonHelper;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.io.PreferenceHelper;

import java.util.HashMap;

public class VipManager {
    /**
     * Set by openVipRouter and cleared by refreshIfPending, so each router opening leads to at
     * most one later re-fetch.
     */
    private boolean needsRefresh = false;

    private VipManager(){}

    public static VipManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null when there is no session, no user id, no stored entry, or unreadable JSON; it
     * never hits the network.
     */
    public VipInfoBean getVipInfo() {
        try {
            if(!EtcPublicFun.getInstance().hasSession()){
                return null;
            }
            String userId = HostUserInfo.getUserId();
            if(TextUtils.isEmpty(userId)){
                return null;
            }
            // The key holds the user id, so user "42" reads "sp_vip_info_42" and another account
            // never sees this record.
            String vipInfoStr = PreferenceHelper.open(AppContext.getContext()).getString("sp_vip_info_"+userId);
            if(TextUtils.isEmpty(vipInfoStr)){
                return null;
            }
            return GsonHelper.getInstance().fromJson(vipInfoStr, VipInfoBean.class);
        }catch (Exception e) {
            AppLog.printStackTrace(e);
            return null;
        }
    }

    public boolean isVip() {
        VipInfoBean vipInfo = getVipInfo();
        // With nothing stored the user counts as non-VIP.
        if(vipInfo ==null) {
            return false;
        }
        return vipInfo.isVip();
    }

    public void requestVipInfo() {
        if(!EtcPublicFun.getInstance().hasSession()){
            return;
        }
        // Overrides onSucceed to send results through onVipInfoReceived, which still calls the
        // base onSucceed first.
        VipInfoTask vipInfoTask = new VipInfoTask(null) {
            @Override
            protected void onSucceed(VipInfoBean result) {
                onVipInfoReceived(result);
            }
            protected void onVipInfoReceived(VipInfoBean vipInfoBean) {
                super.onSucceed(vipInfoBean);
                if(vipInfoBean!=null) {
                    // Saving before notifying lets listeners that call getVipInfo see the new
                    // data.
                    saveVipInfo(vipInfoBean);

                    // Both notifiers fire with a null argument, so listeners must re-read the
                    // cache rather than use the payload.
                    VipStateNotifier.getInstance().notifyListeners(null);
                    VipChangeNotifier.getInstance().notifyListeners(null);
                }
            }

        };
        vipInfoTask.execute(new RequestParams(new HashMap<>()));
    }

    private void saveVipInfo(VipInfoBean vipInfoBean) {
        if(vipInfoBean==null) {
            return;
        }
        try {
            String userId = HostUserInfo.getUserId();
            if(TextUtils.isEmpty(userId)) {
                return;
            }
            String vipInfoStr = GsonHelper.getInstance().toJson(vipInfoBean);
            if(TextUtils.isEmpty(vipInfoStr)) {
                return;
            }
            PreferenceHelper.open(AppContext.getContext()).putString("sp_vip_info_"+userId, vipInfoStr);
        }catch (Exception e) {
            AppLog.printStackTrace(e);
        }
    }

    public void openVipRouter(){
        needsRefresh = true;
        VipInfoBean vipInfo = getVipInfo();
        // Status 0 or 1 opens the member center, while null info or any other status, such as 2,
        // opens the apply page. Status 1 goes to the center even though isVip returns false for
        // it.
        if(vipInfo==null || !(vipInfo.status==0 || vipInfo.status==1)) {
            //申请会员
            String vipApplyRouterUrl = ConfigManager.getString("etc_vip_apply_router_url", "");
            // An empty configured URL opens nothing, but needsRefresh is already set.
            if(!TextUtils.isEmpty(vipApplyRouterUrl)){
                EtcRouter2.openUrlInCurrent(vipApplyRouterUrl);
            }
        }else {
            //会员中心
            String vipRouterUrl = ConfigManager.getString("etc_vip_router_url", "");
            if(!TextUtils.isEmpty(vipRouterUrl)) {
                EtcRouter2.openUrlInCurrent(vipRouterUrl);
            }
        }
    }

    public void refreshIfPending() {
        if(!EtcPublicFun.getInstance().hasSession()){
            return;
        }
        // Without a session the method returns before this check, so the flag survives until a
        // later call that has a session.
        if(needsRefresh){
            // Clearing before the request keeps repeated calls from starting duplicate fetches.
            needsRefresh = false;
            requestVipInfo();
        }
    }

    private static class SingletonHolder {
        /**
         * The JVM builds this once, on the first getInstance call.
         */
        private static final VipManager INSTANCE = new VipManager();
    }
}
