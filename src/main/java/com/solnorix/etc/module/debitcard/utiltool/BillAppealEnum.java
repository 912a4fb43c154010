/*
 * Maps appeal status codes from the server to a display label and a text color resource. Both
 * lookups scan values() and fall back to a fixed default when nothing matches, so an unknown or
 * null code never throws.
 */
package com.solnorix.etc.module.debitcard.utiltool;

import com.solnorix.phantom.plugin.etc.R;

public enum BillAppealEnum {

    WAIT_PROCESS ("WAIT_PROCESS","待处理", R.color.color_457DFF),
    PROCESSING_OPERATOR ("PROCESSING_OPERATOR","运营处理中", R.color.color_457DFF),
    PROCESSED ("PROCESSED","已处理", R.color.color_457DFF),
    CANCEL ("CANCEL","已撤销", R.color.color_457DFF),
    REJECT ("REJECT","被驳回", R.color.color_F43838),
    PROCESSING_DEVELOPER ("PROCESSING_DEVELOPER","技术处理中", R.color.color_457DFF),
    PROCESSING_HIGHWAY ("PROCESSING_HIGHWAY","高速处理中", R.color.color_457DFF),
    PROCESSING_PLATFORM ("PROCESSING_PLATFORM","平台处理中", R.color.color_457DFF),
    PROCESSING_FINANCE ("PROCESSING_FINANCE","金融处理中", R.color.color_457DFF),
    FINISH ("FINISH","已完成", R.color.color_457DFF);

    public String serverParam;
    public String describe;
    public int textColor;

    /**
     * The first argument is stored as serverParam and the second as describe, whatever the
     * parameter names say.
     */
    BillAppealEnum(String serverInt, String color,int colorId) {
        this.describe = color;
        this.serverParam = serverInt;
        this.textColor = colorId;
    }

    public static String getDescribeByParam(String param) {
        for (BillAppealEnum e : values()) {
            if (e.serverParam.equals(param)) {
                return e.describe;
            }
        }

        // Reached for unmatched or null codes, because equals(null) is false for every entry.
        return "申诉";
    }

    public static int getTextColorByParam(String param) {
        for (BillAppealEnum e : values()) {
            if (e.serverParam.equals(param)) {
                return e.textColor;
            }
        }

        // Same resource as every state except REJECT, so an unknown code is colored like an
        // ordinary status.
        return R.color.color_457DFF;
    }

}
