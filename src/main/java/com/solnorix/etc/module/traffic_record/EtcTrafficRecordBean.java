/*
 * Holds one toll trip read from the server: exit time, entry and exit stations, amount and source
 * table. The fields have getters but no setters, so other code only reads them.
 */
package com.solnorix.etc.module.traffic_record;

import java.io.Serializable;

/**
 * 通行记录：出口时间（毫秒）、出入口收费站、金额（元）
 */
public class EtcTrafficRecordBean implements Serializable {
    private long id;
    private long outTime;
    private String inStation;
    private String outStation;
    /**
     * The amount is kept as text, not as a number.
     */
    private String consumeMoney;
    private String tableName;

    public long getId() {
        return id;
    }

    public long getOutTime() {
        return outTime;
    }

    public String getInStation() {
        return inStation;
    }

    public String getOutStation() {
        return outStation;
    }

    public String getConsumeMoney() {
        return consumeMoney;
    }

    /**
     * The server table the record comes from; the next page is asked from there.
     */
    public String getTableName() {
        return tableName;
    }
}
