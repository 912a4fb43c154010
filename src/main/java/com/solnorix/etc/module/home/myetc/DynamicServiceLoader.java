/*
 * Builds a loader for the dynamic service list by giving BaseLoader a DynamicServiceParser and a
 * ConfigStore.
 */
package com.solnorix.etc.module.home.myetc;

import com.solnorix.etc.module.home.loader.BaseLoader;
import com.solnorix.etc.module.home.loader.LoadCallback;
import com.solnorix.etc.module.home.myetc.bean.DynamicServiceBean;
import com.solnorix.etc.module.home.myetc.support.ConfigStore;
import com.solnorix.etc.module.home.myetc.support.DynamicServiceParser;

import java.util.List;

public class DynamicServiceLoader extends BaseLoader<List<DynamicServiceBean>> {
    public DynamicServiceLoader(String key, LoadCallback<List<DynamicServiceBean>> callback) {
        // The same key serves both as the request parameter and as the suffix of the cache key in
        // ConfigStore.
        super(new DynamicServiceParser(), new ConfigStore(key, key), callback);
    }
}
