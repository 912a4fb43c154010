/*
 * Flat data holder for one card in the cancel flow: identity and vehicle fields, int codes, the
 * cancel order already started, commit gates, the refund bank account, and a store id plus url for
 * every photo. The bank and photo fields use the same names as in CancelSubmitInfo, so values line
 * up with it field by field. Only obu, billDesc and haveCancelOrder have getters; every other
 * field is read directly.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * One ETC card found for a plate in the cancel flow, with the data already held for its cancel order.
 */
public class CancelCardInfo implements Serializable {
    public String cardNo, cardName, motorCard, vanNumber, color, vanPlateColor, deviceId, phone, owen, userName, credentialNo;
    /**
     * Primitive int codes: a code that was never set reads as 0, not null.
     */
    public int type, cardType, customerType, hasCard, haveOverage, serviceType;
    public String orderId, rate, etcCardBalance, reasonId, reasonName, newCardType, exchangeCardPhone;
    public String billDayString, billDayDesc, canNotCommitMsg, loanDeptStr;
    /**
     * canCommit and canNotCommitMsg go together: the message is the text that belongs to the case
     * where canCommit is false.
     */
    public boolean canCommit, haveCancelingOrder, isOwnerSubmit, orderBelongApplyUser;
    public boolean obu, billDesc, haveCancelOrder;
    public String bankProvince, bankCity, bankArea, bankName, bankBranchName, bankCardNo, bankUserName, bankUserMobile, bankUserIcNo;
    public String photoFrontId, photoFrontUrl, photoBackId, photoBackUrl, vehicleFrontId, vehicleFrontUrl, bankCardPhotoId, bankCardPhotoUrl;
    public String cutCardProveId, cutCardProveUrl, businessLicencePhotoId, businessLicencePhotoUrl, subpageDrivingLicenseId, subpageDrivingLicenseUrl;
    public String proxyPhotoId, proxyPhotoUrl, proxyAccount, attachment1, attachment1Url, attachment2, attachment2Url, newUserName, newIcNo;

    /**
     * The getters simply return the field, with no extra logic.
     */
    public boolean isObu() {
        return obu;
    }

    public boolean isBillDesc() {
        return billDesc;
    }

    public boolean isHaveCancelOrder() {
        return haveCancelOrder;
    }
}
