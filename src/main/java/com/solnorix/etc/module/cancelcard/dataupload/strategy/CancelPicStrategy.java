/*
 * Keeps an ordered list of DataPicBean slots in which each kind appears at most once. A subclass
 * constructor passes its starting kinds, then addPic and removePic reshape the list, and
 * fillSubmitInfo copies saved store ids and urls from a CancelSubmitInfo into the matching slots.
 * getPicList returns the live list, so anything a caller does to it changes the strategy's slots
 * too.
 */
package com.solnorix.etc.module.cancelcard.dataupload.strategy;

import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicBean;
import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo slots a cancel order asks for, in the order the upload grid shows them. Subclasses
 * set the starting slots; the factory then adds or removes slots by province and customer type.
 */
public abstract class CancelPicStrategy {

    /**
     * The reference is final, but the contents change through addPic, removePic and anyone holding
     * the list from getPicList.
     */
    private final List<DataPicBean> picList = new ArrayList<>();

    protected CancelPicStrategy(DataPicEnum... pics) {
        // Goes through addPic so a repeated kind among the arguments is dropped: the arguments (A,
        // B, A) give the slots A, B.
        for (DataPicEnum pic : pics) {
            addPic(pic);
        }
    }

    /** Adds a slot at the end, unless the kind is already asked for. */
    public void addPic(DataPicEnum picEnum) {
        // Linear scan; enum constants are single instances, so == matches slots by kind.
        for (DataPicBean bean : picList) {
            if (bean.dataPicEnum == picEnum) {
                return;
            }
        }
        picList.add(new DataPicBean(picEnum));
    }

    /**
     * Removing a kind that is not in the list does nothing.
     */
    public void removePic(DataPicEnum picEnum) {
        // Walks from the end so that removing index i does not shift the elements still to be
        // checked; a forward loop would skip the element after each removal.
        for (int i = picList.size() - 1; i >= 0; i--) {
            if (picList.get(i).dataPicEnum == picEnum) {
                picList.remove(i);
            }
        }
    }

    public List<DataPicBean> getPicList() {
        return picList;
    }

    /** Copies the store ids and urls the submit info already holds into the matching slots. */
    public void fillSubmitInfo(CancelSubmitInfo info) {
        // A null info leaves every slot as it is.
        if (info == null) {
            return;
        }
        // Only slots already in the list are touched; kinds that are not asked for are ignored
        // even when info holds ids for them.
        for (DataPicBean bean : picList) {
            switch (bean.dataPicEnum) {
                case ID_CARD_FRONT:
                    // fill writes both values even when they are null, so a slot holding an
                    // earlier upload is cleared when info has no value for that photo.
                    fill(bean, info.photoFrontId, info.photoFrontUrl);
                    break;
                case ID_CARD_BACK:
                    fill(bean, info.photoBackId, info.photoBackUrl);
                    break;
                case DRIVING_LICENSE:
                    fill(bean, info.vehicleFrontId, info.vehicleFrontUrl);
                    break;
                case SUB_DRIVER_LIC:
                    fill(bean, info.subpageDrivingLicenseId, info.subpageDrivingLicenseUrl);
                    break;
                case CUT_CARD_PROVE:
                    fill(bean, info.cutCardProveId, info.cutCardProveUrl);
                    break;
                case BANK_APPLY:
                    fill(bean, info.bankCardPhotoId, info.bankCardPhotoUrl);
                    break;
                case BUSINESS_LICENSE:
                    fill(bean, info.businessLicencePhotoId, info.businessLicencePhotoUrl);
                    break;
                case ENGAGEMENT_LETTER:
                    fill(bean, info.proxyPhotoId, info.proxyPhotoUrl);
                    break;
                case EXPRESS_ORDER:
                    fill(bean, info.mailingCardId, info.mailingCardUrl);
                    break;
                case ATTACHMENT_1:
                    fill(bean, info.attachment1, info.attachment1Url);
                    break;
                case ATTACHMENT_2:
                    fill(bean, info.attachment2, info.attachment2Url);
                    break;
                case TRANSFER_PROVER:
                    fill(bean, info.transferProver, info.transferProveUrl);
                    break;
                case VEHICLE_SALES_CONTRACT:
                    fill(bean, info.vehicleSalesContract, info.vehicleSalesContractUrl);
                    break;
                case VEHICLE_REGISTRATION_CERTIFICATE:
                    fill(bean, info.vehicleRegistrationCertificate, info.vehicleRegistrationCertificateUrl);
                    break;
                // ROAD_TRANSPORT_PERMIT lands here and keeps whatever values it already had.
                default:
                    break;
            }
        }
    }

    /**
     * Replaces storeId and picUrl; localPath is left unchanged.
     */
    private static void fill(DataPicBean bean, String storeId, String url) {
        bean.storeId = storeId;
        bean.picUrl = url;
    }
}
