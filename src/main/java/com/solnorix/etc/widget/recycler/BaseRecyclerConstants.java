/*
 * Integer view-type constants grouped by the labels beside them; all four values are distinct.
 */
package com.solnorix.etc.widget.recycler;

public class BaseRecyclerConstants {

    //轴型布局
    public static final int AXLE_ITEM = 701;

    //智能还款
    public static final int ONLINE_BILL_DAYS = 801;

    //前置Adapter
    public static final int SWITCH_DEBIT_PRODUCT = 901;
    public static final int SWITCH_DEBIT_CHANEL = 902;
}
