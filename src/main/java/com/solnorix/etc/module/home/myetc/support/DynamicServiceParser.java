/*
 * Turns a JSON array string into DynamicServiceBean items and drops those that don't apply here:
 * null entries, other platforms, other user ids, and host or plugin version rules that exclude the
 * current version, all judged through VersionMatcher.
 */
package com.solnorix.etc.module.home.myetc.support;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.solnorix.etc.common.HostUserInfo;
import com.solnorix.etc.module.home.loader.ResponseParser;
import com.solnorix.etc.module.home.myetc.bean.DynamicServiceBean;
import com.solnorix.json.GsonHelper;
import com.solnorix.utils.AppLog;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.Iterator;
import java.util.List;

public class DynamicServiceParser implements ResponseParser {
    @Override
    public Object parse(String response) {
        return parseServices(response);
    }

    /**
     * 解析数据，并先做过滤
     *
     * @param data 服务数据
     * @return 过滤后的服务列表，解析失败或为空时返回null
     */
    public List<DynamicServiceBean> parseServices(String data) {
        // Any exception is logged and makes the whole result null, including a
        // NumberFormatException from a non-numeric version bound in VersionMatcher.
        try {
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            List<DynamicServiceBean> list = GsonHelper.getInstance().fromJson(
                    data, new TypeToken<List<DynamicServiceBean>>() {
                    }.getType());

            //数据排错
            if (CollectionUtils.isEmpty(list)) {
                return null;
            }

            //Filter items, 过滤掉非法的项
            Iterator<DynamicServiceBean> iterator = list.iterator();
            // The iterator allows removal during the walk; a list emptied by filtering is returned
            // empty, not null.
            while (iterator.hasNext()) {
                DynamicServiceBean bean = iterator.next();
                if (bean == null) {
                    //空对象也需剔除
                    iterator.remove();
                    continue;
                }

                //平台条件匹配
                if (VersionMatcher.isNotInList("android", bean.pf)) {
                    iterator.remove();
                    continue;
                }

                //用户Id匹配
                if (VersionMatcher.isNotInList(HostUserInfo.getUserId(), bean.uid)) {
                    iterator.remove();
                    continue;
                }

                //版本条件匹配
                if (bean.host_stgy != null) {
                    if (VersionMatcher.matchesHostVersion(bean.host_stgy.android)) {
                        iterator.remove();
                        continue;
                    }
                }

                if (bean.plugin_stgy != null) {
                    if (VersionMatcher.matchesFixedVersion(bean.plugin_stgy.android)) {
                        iterator.remove();
                        continue;
                    }
                }
            }
            return list;
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return null;
    }
}
