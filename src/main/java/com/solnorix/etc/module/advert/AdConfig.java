/*
 * Maps each page to its fixed ad slot id. The banner getters return the int constant as it is; the
 * dialog getters wrap their constant in an AdParams.
 */
package com.solnorix.etc.module.advert;

import com.lorvonix.biz.advertisement.AdParams;

/**
 * 各页面的广告位编号
 */
public class AdConfig {

    /** 记账卡首页横幅 */
    public static final int DEBIT_CARD_BANNER = 1101;
    /** 储值卡首页横幅 */
    public static final int DEPOSIT_CARD_BANNER = 1102;
    /** 发票首页横幅 */
    public static final int INVOICE_BANNER = 1103;
    /** 预付卡首页横幅 */
    public static final int PREPAID_BANNER = 1104;
    /** 卡管理页弹窗 */
    public static final int CARD_MANAGER_DIALOG = 1105;
    /** 预付卡首页弹窗 */
    public static final int PREPAID_DIALOG = 1106;

    /**
     * Returns DEBIT_CARD_BANNER, the same value that getDebitCardSpaceId gives.
     */
    public int getDebitCardAdPosition() {
        return DEBIT_CARD_BANNER;
    }

    /**
     * Returns 1101, just like getDebitCardAdPosition, so both calls always address the same slot.
     */
    public int getDebitCardSpaceId() {
        return DEBIT_CARD_BANNER;
    }

    /**
     * Deposit card banner id, 1102.
     */
    public int getDepositCardAdId() {
        return DEPOSIT_CARD_BANNER;
    }

    public int getInvoiceAdPosition() {
        return INVOICE_BANNER;
    }

    public int getPrepaidBannerPosition() {
        return PREPAID_BANNER;
    }

    /**
     * Builds a new AdParams on every call, so two callers never share one object.
     */
    public AdParams getCardManagerAdParams() {
        return new AdParams(CARD_MANAGER_DIALOG);
    }

    /**
     * Wraps PREPAID_DIALOG (1106), not PREPAID_BANNER.
     */
    public AdParams getDialogAdParams() {
        return new AdParams(PREPAID_DIALOG);
    }
}
