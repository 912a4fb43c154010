/*
 * Reads the bundled asset region_json.txt as UTF-8 text and parses it with Gson into the top-level
 * list of ExpressRegion trees. Returns null when the text is empty or reading throws an
 * IOException, and closes the stream either way.
 */
package com.solnorix.etc.module.common.region;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.solnorix.json.GsonHelper;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.io.IoUtils;
import com.solnorix.utils.io.thirdparty.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

class RegionLoader {

    static List<ExpressRegion> loadRegions() {
        InputStream inputStream = null;
        try {
            inputStream = AppContext.getContext().getAssets().open("region_json.txt");

            String result = StreamUtils.readToString(inputStream, "utf-8");
            if(!TextUtils.isEmpty(result)){
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // ExpressRegion objects, nested children included.
                Type type = new TypeToken<List<ExpressRegion>>() {
                }.getType();
                return (List<ExpressRegion>) GsonHelper.getInstance().fromJson(result, type);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }
}
