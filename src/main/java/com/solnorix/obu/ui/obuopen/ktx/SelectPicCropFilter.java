/*
 * Decides whether a picture should be cropped by checking a card number and a device model against
 * a JSON exclusion list read from the config key etc_obu_pic_no_crop. A match on either turns
 * cropping off. Any other outcome, including an empty list or a failure while reading or parsing
 * it, leaves cropping on.
 */
package com.solnorix.obu.ui.obuopen.ktx;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.solnorix.json.GsonHelper;
import com.solnorix.etcunite.common.EtcHelper;

import java.util.List;

public class SelectPicCropFilter {

    public static boolean shouldCrop(String model, String cardNo) {

        try {

            String key = "etc_obu_pic_no_crop";

            // With an empty default, an absent key skips the list, and the method returns true.
            String listTag = EtcHelper.getConfigValue(key, "");

            if (!TextUtils.isEmpty(listTag)) {

                List<SelectPicBean> errList = GsonHelper
                        .getInstance()
                        .fromJson(listTag, new TypeToken<List<SelectPicBean>>() {
                        }.getType());

                if (errList != null && errList.size() > 0) {
                    for (int i = 0; i < errList.size(); i++) {
                        SelectPicBean etb = errList.get(i);
                        if (!TextUtils.isEmpty(etb.cardNo)) {
                            // Entries are checked in list order, and the first match on cardNo or
                            // model returns false at once.
                            if (etb.cardNo.equals(cardNo)) {
                                return false;
                            }
                        }

                        if (!TextUtils.isEmpty(etb.model)) {
                            // An entry matches when its model appears anywhere inside the given
                            // model, so "A10" matches "XA10-2". A null model throws here, and the
                            // catch then falls through to true.
                            if (model.length() >= etb.model.length() && model.contains(etb.model)) {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return true;
    }
}
