// Stand-in for the maker's config center MBConfigService: a configuration value by group and key;
// the host registers its implementation with ApiManager (PrefConfigService here).
package com.lorvonix.biz.configcenter.service;

public interface MBConfigService {
    <T> T getConfig(String group, String key, T defValue);
}
