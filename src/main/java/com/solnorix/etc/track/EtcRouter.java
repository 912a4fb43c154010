/*
 * Routes a JSON page descriptor to one of two EtcRouter2 openers, and appends query parameters to
 * a URL. Both methods catch and print every exception, so bad input leads to no navigation or to
 * the URL coming back unchanged, not to a crash.
 */
package com.solnorix.etc.track;

import android.net.Uri;
import android.text.TextUtils;

import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @see EtcRouter2
 */
@Deprecated
public class EtcRouter {

    public static void openWebUrlByType(String pageInfo) {
        if (TextUtils.isEmpty(pageInfo)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(pageInfo);
            // getString throws when "type" or "url" is absent, and the catch below then skips
            // navigation entirely, so "type" is required even for plain URLs.
            String type = jsonObject.getString("type");
            String url = jsonObject.getString("url");

            if (!TextUtils.isEmpty(url)) {
                if ("ymm".equals(type)) {
                    EtcRouter2.openYmmWebUrl(url);
                } else {
                    EtcRouter2.openUrlInCurrent(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildUrlPath(String url, Map<String, String> map) {
        if (TextUtils.isEmpty(url) || CollectionUtils.isEmpty(map)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            Set<String> set = map.keySet();
            // Keys are appended in the map's own iteration order and encoded by Uri.Builder, and
            // existing parameters are kept. For example, "page?x=1" with {y=2} becomes
            // "page?x=1&y=2".
            for (String key : set) {
                builder.appendQueryParameter(key, map.get(key));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
