// Stand-in for the maker's bundle manager (xray) CombPublishVersion: a published bundle version.
package com.lorvonix.xray.comb;

public class CombPublishVersion {
    public String project;
    public String biz;
    public String version;
}
