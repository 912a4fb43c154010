/*
 * Holds one shared cancel-card submission object in a static field, so screens in the cancel flow
 * can read and fill the same instance. Callers either take it through getSubmitInfo, which creates
 * an empty one on first use, or rebuild it from a card summary or an order detail. Rebuilding from
 * a detail also writes the reason, the card-change info and the service mode into CancelCardPrefs.
 */
package com.solnorix.etc.module.cancelcard.apply;

import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelDetailInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;

public final class CancelSubmitHelper {
    /**
     * Starts as null and is replaced by each fill method, so a reference taken earlier keeps
     * pointing at the old object.
     */
    private static CancelSubmitInfo submitInfo;

    /**
     * Creates the object lazily, so callers never get null even before any fill has run.
     */
    public static CancelSubmitInfo getSubmitInfo() {
        if (submitInfo == null) {
            submitInfo = new CancelSubmitInfo();
        }
        return submitInfo;
    }

    public static void fillFromCardInfo(CancelCardInfo cardInfo){
        // Starts from a fresh object, so fields set by an earlier fill or by callers are dropped
        // rather than merged.
        submitInfo = new CancelSubmitInfo();

        submitInfo.cardNo = cardInfo.cardNo;
        submitInfo.vanNumber = cardInfo.motorCard;
        submitInfo.phone = cardInfo.phone;
        submitInfo.customerType = cardInfo.type;
        // The source names differ from the target ones (owen to userName, motorCard to vanNumber,
        // type to customerType); the copy goes by position in this mapping, not by matching names.
        submitInfo.userName = cardInfo.owen;
        submitInfo.credentialNo = cardInfo.credentialNo;
        submitInfo.vanColor = cardInfo.color;
    }

    public static void fillFromDetailInfo(CancelDetailInfo cardInfo){
        // Like fillFromCardInfo, this replaces the whole shared object instead of updating it.
        submitInfo = new CancelSubmitInfo();

        submitInfo.vanColor = cardInfo.vanPlateColor;
        submitInfo.orderId = cardInfo.orderId;
        submitInfo.userName = cardInfo.userName;
        submitInfo.credentialNo = cardInfo.credentialNo;
        submitInfo.vanNumber = cardInfo.vanNumber;
        submitInfo.cardNo = cardInfo.cardNo;
        submitInfo.haveOverage = cardInfo.haveOverage;
        submitInfo.bankProvince = cardInfo.bankProvince;
        submitInfo.bankCity = cardInfo.bankCity;
        submitInfo.bankArea = cardInfo.bankArea;
        submitInfo.bankName = cardInfo.bankName;
        submitInfo.bankUserName = cardInfo.bankUserName;
        submitInfo.bankCardNo = cardInfo.bankCardNo;
        submitInfo.bankBranchName = cardInfo.bankBranchName;
        submitInfo.hasCard = cardInfo.hasCard;
        submitInfo.serviceType = cardInfo.serviceType;
        submitInfo.etcCardBalance = cardInfo.etcCardBalance;
        submitInfo.photoFrontId = cardInfo.photoFrontId;
        submitInfo.photoFrontUrl = cardInfo.photoFrontUrl;
        submitInfo.photoBackId = cardInfo.photoBackId;
        submitInfo.photoBackUrl = cardInfo.photoBackUrl;
        submitInfo.vehicleFrontId = cardInfo.vehicleFrontId;
        submitInfo.vehicleFrontUrl = cardInfo.vehicleFrontUrl;
        submitInfo.cutCardProveId = cardInfo.cutCardProveId;
        submitInfo.cutCardProveUrl = cardInfo.cutCardProveUrl;
        submitInfo.businessLicencePhotoId = cardInfo.businessLicencePhotoId;
        submitInfo.businessLicencePhotoUrl = cardInfo.businessLicencePhotoUrl;
        submitInfo.bankCardPhotoId = cardInfo.bankCardPhotoId;
        submitInfo.bankCardPhotoUrl = cardInfo.bankCardPhotoUrl;
        submitInfo.customerType = cardInfo.customerType;
        // The detail's rate becomes the submission's fee.
        submitInfo.fee = cardInfo.rate;
        submitInfo.subpageDrivingLicenseId = cardInfo.subpageDrivingLicenseId;
        submitInfo.subpageDrivingLicenseUrl = cardInfo.subpageDrivingLicenseUrl;
        submitInfo.attachment1 = cardInfo.attachment1;
        submitInfo.attachment1Url = cardInfo.attachment1Url;
        submitInfo.attachment2 = cardInfo.attachment2;
        submitInfo.attachment2Url = cardInfo.attachment2Url;
        submitInfo.proxyPhotoId = cardInfo.proxyPhotoId;
        submitInfo.proxyPhotoUrl = cardInfo.proxyPhotoUrl;
        submitInfo.newUserName = cardInfo.newUserName;
        submitInfo.newIcNo = cardInfo.newIcNo;
        submitInfo.proxyAccount = cardInfo.proxyAccount;
        submitInfo.bankUserMobile = cardInfo.bankUserMobile;
        submitInfo.bankUserIcNo = cardInfo.bankUserIcNo;

        try {
            // A numeric string such as "12" gives 12; null or non-numeric text throws
            // NumberFormatException, so reasonId keeps the new object's default.
            submitInfo.reasonId = Integer.parseInt(cardInfo.reasonId);
            // Runs only after a successful parse, so a bad reasonId also leaves the stored reason
            // unchanged.
            CancelCardPrefs.getInstance().setReasonInfo(submitInfo.reasonId, cardInfo.reasonName);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Sits outside the try block, so the card-change data is saved even when the reason parse
        // fails.
        CancelCardPrefs.getInstance().setChangeCardInfo(cardInfo.exchangeCardPhone,cardInfo.newCardType);

        // The store's service mode comes from cardInfo.type, while submitInfo.customerType above
        // comes from cardInfo.customerType.
        CancelCardPrefs.getInstance().setServiceMode(cardInfo.type);
    }
}
