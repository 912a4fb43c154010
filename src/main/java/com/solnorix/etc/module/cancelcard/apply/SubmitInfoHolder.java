/*
 * Holds one shared CancelSubmitInfo in a static field, which carries cancel-card submission data
 * between screens of this flow. getSubmitInfo creates the object on first use. The two fill
 * methods replace it with a fresh object built either from a CancelCardInfo or from a
 * CancelDetailInfo. The detail path also writes reason, card-exchange and service-mode values into
 * CancelCardPrefs.
 */
package com.solnorix.etc.module.cancelcard.apply;

import com.solnorix.etc.module.cancelcard.bean.CancelCardInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelDetailInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.helper.CancelCardPrefs;

public final class SubmitInfoHolder {

    /**
     * Process-wide state that every caller shares; it lives until a fill method replaces it.
     */
    private static CancelSubmitInfo submitInfo;

    /**
     * Creates the object lazily, so callers never receive null. Each fill call swaps in a new
     * instance, so a reference obtained before a fill keeps pointing at the old data.
     */
    public static CancelSubmitInfo getSubmitInfo() {
        if (submitInfo == null) {
            submitInfo = new CancelSubmitInfo();
        }
        return submitInfo;
    }

    /**
     * Starts from a fresh object, so fields from an earlier fill (bank, photos, reason) do not
     * carry over. Only seven identity and vehicle fields are copied. A null cardInfo throws
     * NullPointerException after the old object has already been discarded.
     */
    public static void fillFromCardInfo(CancelCardInfo cardInfo) {
        submitInfo = new CancelSubmitInfo();
        submitInfo.cardNo = cardInfo.cardNo;
        submitInfo.vanNumber = cardInfo.motorCard;
        submitInfo.phone = cardInfo.phone;
        submitInfo.customerType = cardInfo.type;
        submitInfo.userName = cardInfo.owen;
        submitInfo.credentialNo = cardInfo.credentialNo;
        submitInfo.vanColor = cardInfo.color;
    }

    /**
     * Rebuilds the submission from a stored detail record, copying bank, photo, attachment, proxy
     * and new-owner fields one by one. Note that vanColor comes from vanPlateColor and fee from
     * rate.
     */
    public static void fillFromDetailInfo(CancelDetailInfo detailInfo) {
        submitInfo = new CancelSubmitInfo();
        submitInfo.vanColor = detailInfo.vanPlateColor;
        submitInfo.orderId = detailInfo.orderId;
        submitInfo.userName = detailInfo.userName;
        submitInfo.credentialNo = detailInfo.credentialNo;
        submitInfo.vanNumber = detailInfo.vanNumber;
        submitInfo.cardNo = detailInfo.cardNo;
        submitInfo.haveOverage = detailInfo.haveOverage;
        submitInfo.bankProvince = detailInfo.bankProvince;
        submitInfo.bankCity = detailInfo.bankCity;
        submitInfo.bankArea = detailInfo.bankArea;
        submitInfo.bankName = detailInfo.bankName;
        submitInfo.bankUserName = detailInfo.bankUserName;
        submitInfo.bankCardNo = detailInfo.bankCardNo;
        submitInfo.bankBranchName = detailInfo.bankBranchName;
        submitInfo.hasCard = detailInfo.hasCard;
        submitInfo.serviceType = detailInfo.serviceType;
        submitInfo.etcCardBalance = detailInfo.etcCardBalance;
        submitInfo.photoFrontId = detailInfo.photoFrontId;
        submitInfo.photoFrontUrl = detailInfo.photoFrontUrl;
        submitInfo.photoBackId = detailInfo.photoBackId;
        submitInfo.photoBackUrl = detailInfo.photoBackUrl;
        submitInfo.vehicleFrontId = detailInfo.vehicleFrontId;
        submitInfo.vehicleFrontUrl = detailInfo.vehicleFrontUrl;
        submitInfo.cutCardProveId = detailInfo.cutCardProveId;
        submitInfo.cutCardProveUrl = detailInfo.cutCardProveUrl;
        submitInfo.businessLicencePhotoId = detailInfo.businessLicencePhotoId;
        submitInfo.businessLicencePhotoUrl = detailInfo.businessLicencePhotoUrl;
        submitInfo.bankCardPhotoId = detailInfo.bankCardPhotoId;
        submitInfo.bankCardPhotoUrl = detailInfo.bankCardPhotoUrl;
        submitInfo.customerType = detailInfo.customerType;
        submitInfo.fee = detailInfo.rate;
        submitInfo.subpageDrivingLicenseId = detailInfo.subpageDrivingLicenseId;
        submitInfo.subpageDrivingLicenseUrl = detailInfo.subpageDrivingLicenseUrl;
        submitInfo.attachment1 = detailInfo.attachment1;
        submitInfo.attachment1Url = detailInfo.attachment1Url;
        submitInfo.attachment2 = detailInfo.attachment2;
        submitInfo.attachment2Url = detailInfo.attachment2Url;
        submitInfo.proxyPhotoId = detailInfo.proxyPhotoId;
        submitInfo.proxyPhotoUrl = detailInfo.proxyPhotoUrl;
        submitInfo.newUserName = detailInfo.newUserName;
        submitInfo.newIcNo = detailInfo.newIcNo;
        submitInfo.proxyAccount = detailInfo.proxyAccount;
        submitInfo.bankUserMobile = detailInfo.bankUserMobile;
        submitInfo.bankUserIcNo = detailInfo.bankUserIcNo;
        // reasonId arrives as text. "12" becomes 12 and is saved with its name. Null or
        // non-numeric text throws NumberFormatException, which skips both the assignment and the
        // prefs write.
        try {
            submitInfo.reasonId = Integer.parseInt(detailInfo.reasonId);
            CancelCardPrefs.getInstance().setReasonInfo(submitInfo.reasonId, detailInfo.reasonName);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // These prefs writes sit outside the try, so they run even when reasonId fails to parse.
        CancelCardPrefs.getInstance().setChangeCardInfo(detailInfo.exchangeCardPhone,
                detailInfo.newCardType);
        CancelCardPrefs.getInstance().setServiceMode(detailInfo.type);
    }

}
