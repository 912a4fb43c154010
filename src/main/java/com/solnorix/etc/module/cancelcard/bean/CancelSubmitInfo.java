/*
 * Mutable carrier for a cancel order. Each photo is held as a pair of store id and url, and
 * CancelPicStrategy.fillSubmitInfo reads these pairs into the photo slots. For example,
 * photoFrontId with photoFrontUrl fills ID_CARD_FRONT, and proxyPhotoId with proxyPhotoUrl fills
 * ENGAGEMENT_LETTER. reasonId is an int here, while CancelCardInfo keeps it as text.
 */
package com.solnorix.etc.module.cancelcard.bean;

import java.io.Serializable;

/**
 * Everything sent with a cancel order; filled step by step through the cancel screens.
 */
public class CancelSubmitInfo implements Serializable {
    public String orderId, cardNo, vanNumber, motorCard, color, vanColor, userName, credentialNo, phone;
    public int customerType, hasCard, haveOverage, reasonId, serviceType;
    public String fee, etcCardBalance;
    public String bankProvince, bankCity, bankArea, bankName, bankBranchName, bankCardNo, bankUserName, bankUserMobile, bankUserIcNo;
    public String photoFrontId, photoFrontUrl, photoBackId, photoBackUrl, vehicleFrontId, vehicleFrontUrl, bankCardPhotoId, bankCardPhotoUrl;
    public String cutCardProveId, cutCardProveUrl, businessLicencePhotoId, businessLicencePhotoUrl, subpageDrivingLicenseId, subpageDrivingLicenseUrl;
    public String proxyPhotoId, proxyPhotoUrl, proxyAccount, attachment1, attachment1Url, attachment2, attachment2Url, newUserName, newIcNo;
    public String mailingCardId, mailingCardUrl, transferProver, transferProveUrl;
    public String vehicleSalesContract, vehicleSalesContractUrl, vehicleRegistrationCertificate, vehicleRegistrationCertificateUrl;
}
