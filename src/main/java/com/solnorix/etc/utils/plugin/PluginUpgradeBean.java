/*
 * Upgrade config parsed from JSON: tip text, target URL and exclusive version bounds.
 */
package com.solnorix.etc.utils.plugin;

import java.io.Serializable;

public class PluginUpgradeBean implements Serializable {

    public String tips;
    public String url;
    public int minV;
    public int maxV;

}
