/*
 * Wraps one page of consume items.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 通行消费记录分页
 */
public class EtcConsumeInfo implements Serializable {
    public List<EtcNewConsumeItem> list;
}
