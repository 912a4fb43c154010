/*
 * Flat server copy of one cancel order: card and vehicle fields, int progress codes, status and
 * description texts, times, fee, express numbers for both directions, the refund bank account and
 * an id/url pair for every photo. Plate colour is held both as color and as vanPlateColor.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Detail of one cancel order as the server keeps it.
 */
public class CancelDetailInfo implements Serializable {
    public String orderId, cardNo, cardName, vanNumber, motorCard, color, vanPlateColor, deviceId, phone, owen, userName, credentialNo;
    public int type, customerType, hasCard, haveOverage, serviceType, cancelProgressStatus, obuStatus, subStatus, thirdProgress;
    public String status, statusDesc, subStatusDesc, description, subDescription, refundStatus;
    /**
     * These three times are text, while refundTime below is a long, so the two kinds need
     * different handling.
     */
    public String addTime, cancelTime, remainingTime;
    public long refundTime;
    public String rate, etcCardBalance, reasonId, reasonName, newCardType, exchangeCardPhone, payType;
    /**
     * fee is a boolean here, unlike the fee text in CancelSubmitInfo and CancelTypeItem.
     */
    public boolean obu, fee;
    public String expressCompany, expressNo, sendExpressCompany, sendExpressNumber, returnExpressCompany, returnExpressNumber;
    public String bankProvince, bankCity, bankArea, bankName, bankBranchName, bankCardNo, bankUserName, bankUserMobile, bankUserIcNo;
    public String photoFrontId, photoFrontUrl, photoBackId, photoBackUrl, vehicleFrontId, vehicleFrontUrl, bankCardPhotoId, bankCardPhotoUrl;
    public String cutCardProveId, cutCardProveUrl, businessLicencePhotoId, businessLicencePhotoUrl, subpageDrivingLicenseId, subpageDrivingLicenseUrl;
    public String proxyPhotoId, proxyPhotoUrl, proxyAccount, attachment1, attachment1Url, attachment2, attachment2Url, newUserName, newIcNo;
    public String mailingCardId, mailingCardUrl, transferProver, transferProveUrl;
    public String vehicleSalesContract, vehicleSalesContractUrl, vehicleRegistrationCertificate, vehicleRegistrationCertificateUrl;

    public boolean isObu() {
        return obu;
    }

    public boolean isFee() {
        return fee;
    }

    /** The pay type as shown: the server's text, or "-" when it sent none. */
    public String payTypeString() {
        // For example, a null payType or "" gives "-", but " " is returned as it is, because only
        // isEmpty is checked.
        return payType == null || payType.isEmpty() ? "-" : payType;
    }
}
