/*
 * Holds one node of a region tree parsed by Gson; getName, getId and getChild return k, i and c,
 * with c nesting the next lower level.
 */
package com.solnorix.etc.module.common.region;

import java.io.Serializable;
import java.util.List;

/**
 * 特殊的行政区划，仅速运中用
 * 字段名与 JSON 中的键一致，由 Gson 按名称解析
 */
public class ExpressRegion implements Serializable{
    /**下级地区*/
    public List<ExpressRegion> c;
    public long i;
    /**广东省*/
    public String k;
    public int t;

    public String getName(){
        return k;
    }

    public long getId(){
        return i;
    }

    public List<ExpressRegion> getChild(){
        return c;
    }
}
