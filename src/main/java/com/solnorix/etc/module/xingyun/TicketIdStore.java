/*
 * Keeps the ticket id in a static field, mirrored to preferences under a key suffixed with the
 * session user's bound mobile, so each bound number has its own stored id. Reads use the in-memory
 * value when it is non-empty and otherwise reload it from preferences. ensureAuthorized opens
 * XingyunAuthActivity and returns false when no id is found.
 */
package com.solnorix.etc.module.xingyun;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.utils.io.PreferenceHelper;

public class TicketIdStore {

    /**
     * Shared by every caller; empty means cleared or not yet loaded, which makes getTicketId
     * consult preferences.
     */
    private static String ticketId = "";

    public static void saveTicketId(Context context,String id) {
        try {
            // Set before the session lookup, so the memory copy changes even if the preference
            // write throws.
            ticketId = id;
            String bindMobile = EtcPublicFun.getInstance().getSession().user.bindMobile;
            PreferenceHelper.open(context).putString("key_ticket_id_" + bindMobile, ticketId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearTicketId(Context context) {
        saveTicketId(context,"");
    }

    public static String getTicketId(Context context) {
        if (!TextUtils.isEmpty(ticketId)) {
            return ticketId;
        }
        try {
            String bindMobile = EtcPublicFun.getInstance().getSession().user.bindMobile;
            ticketId = PreferenceHelper.open(context).getString("key_ticket_id_" + bindMobile,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ticketId;
    }

    public static boolean ensureAuthorized(Context context) {
        boolean result = true;
        if (TextUtils.isEmpty(getTicketId(context))) {
            //跳转至认证页
            Intent intent = new Intent(context, XingyunAuthActivity.class);
            context.startActivity(intent);
            result = false;
        }
        return result;
    }
}
