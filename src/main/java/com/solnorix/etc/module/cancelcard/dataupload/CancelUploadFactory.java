/*
 * Builds the set of pictures a cancellation upload must carry, as a CancelPicStrategy.
 * createStrategy picks a base strategy from the resubmit flag and the card and overage values of a
 * CancelSubmitInfo. It then adds and removes DataPicEnum entries by card-number channel prefix,
 * customer type and a global flag, and because the flag step runs last, its removals override
 * earlier additions. createStrategyFromDetail starts from a detail strategy and keeps only the
 * pictures whose URLs a CancelDetailInfo already holds, copying them into a fresh submit info.
 */
package com.solnorix.etc.module.cancelcard.dataupload;

import com.solnorix.etc.module.cancelcard.bean.CancelDetailInfo;
import com.solnorix.etc.module.cancelcard.bean.CancelSubmitInfo;
import com.solnorix.etc.module.cancelcard.dataupload.strategy.CancelPicStrategy;
import com.solnorix.etc.module.cancelcard.dataupload.strategy.DetailPicStrategy;
import com.solnorix.etc.module.cancelcard.dataupload.strategy.NoCardStrategy;
import com.solnorix.etc.module.cancelcard.dataupload.strategy.NoOverageStrategy;
import com.solnorix.etc.module.cancelcard.dataupload.strategy.OverageCutCardStrategy;
import com.solnorix.etc.module.cancelcard.dataupload.strategy.OverageNoCutCardStrategy;
import com.solnorix.etc.module.cancelcard.dataupload.strategy.ResubmitPicStrategy;
import com.solnorix.etc.module.cancelcard.dataupload.bean.DataPicEnum;
import com.solnorix.etc.module.cancelcard.helper.CancelCardHelper;
import com.solnorix.etc.module.cancelcard.helper.CancelFlagChecker;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.utils.text.StringUtils;
public final class CancelUploadFactory {

    /**
     * 创建解约上传数据策略
     *
     * @param submitInfo 解约提交信息
     * @param taskType   任务类型
     * @return 策略， 返回Null时， 放弃此项任务
     */
    public static CancelPicStrategy createStrategy(CancelSubmitInfo submitInfo, int taskType, boolean isReSubmit) {

        // A NumberFormatException thrown anywhere in this block is printed and turns into a null
        // result, meaning the task is dropped. No other exception is caught, so a null submitInfo
        // throws a NullPointerException here.
        try {
            int customType = submitInfo.customerType;
            String cardNo = submitInfo.cardNo;
            boolean hasOverage = CancelCardHelper.isTypeOne(submitInfo.haveOverage);
            // hasCard compares the raw field with 1, while isNoCard tests the same field through
            // isTypeTwo. Only isNoCard selects NoCardStrategy.
            boolean hasCard = submitInfo.hasCard == 1;
            boolean isNoCard = CancelCardHelper.isTypeTwo(submitInfo.hasCard);
            CancelPicStrategy strategy;
            // When isReSubmit is true, no channel or customer-type addition runs, though the flag
            // step below can still remove pictures.
            if (isReSubmit) {
                strategy = new ResubmitPicStrategy();
            } else if (isNoCard) {
                strategy = new NoCardStrategy(customType);
            } else {
                if (hasOverage) {
                    // For example, hasOverage with hasCard gives OverageCutCardStrategy,
                    // hasOverage without it gives OverageNoCutCardStrategy, and no overage gives
                    // NoOverageStrategy.
                    strategy = hasCard ? new OverageCutCardStrategy() : new OverageNoCutCardStrategy();
                } else {
                    strategy = new NoOverageStrategy();
                }

                // 广东需要上传行驶证副本
                if (StringUtils.isNotBlank(cardNo) && cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_DONG.getNetNo())) {
                    if (hasOverage && hasCard) {
                        strategy.removePic(DataPicEnum.CUT_CARD_PROVE);
                    }
                    strategy.addPic(DataPicEnum.SUB_DRIVER_LIC);
                }
                // 广西需要上传行驶证副本，有余额有卡时还需要剪卡证明
                if (StringUtils.isNotBlank(cardNo) && cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_XI.getNetNo())) {
                    // CUT_CARD_PROVE is removed before SUB_DRIVER_LIC is added and is added again
                    // after it, so, unlike in the Guangdong case, it is requested again when this
                    // block ends.
                    if (hasOverage && hasCard) {
                        strategy.removePic(DataPicEnum.CUT_CARD_PROVE);
                    }
                    strategy.addPic(DataPicEnum.SUB_DRIVER_LIC);
                    if (hasOverage && hasCard) {
                        strategy.addPic(DataPicEnum.CUT_CARD_PROVE);
                    }
                }

                // This applies to any channel, and the flag step below may still remove it.
                if (CancelCardHelper.isModeTwo(customType)) {
                    strategy.addPic(DataPicEnum.BUSINESS_LICENSE);
                }

                // 广西有余额解约，需要上传银行卡信息
                if (StringUtils.isNotBlank(cardNo) && cardNo.startsWith(CardHandleClient.EtcChannel.GUANG_XI.getNetNo())) {
                    // This depends only on hasOverage, so a Guangxi card with overage needs
                    // BANK_APPLY whatever the value of hasCard.
                    if (hasOverage) {
                        strategy.addPic(DataPicEnum.BANK_APPLY);
                    }
                }
            }

            // 开关开启时，贵州、江苏、甘肃的有卡解约不需要上传身份证、行驶证和营业执照
            if (CancelFlagChecker.isCancelFlagEnabled() && !isNoCard && StringUtils.isNotBlank(cardNo)) {
                if (cardNo.startsWith(CardHandleClient.EtcChannel.GUI_ZHOU.getNetNo()) ||
                        cardNo.startsWith(CardHandleClient.EtcChannel.JIANG_SU.getNetNo()) ||
                        cardNo.startsWith(CardHandleClient.EtcChannel.GAN_SU.getNetNo())) {
                    strategy.removePic(DataPicEnum.ID_CARD_FRONT);
                    strategy.removePic(DataPicEnum.ID_CARD_BACK);
                    strategy.removePic(DataPicEnum.DRIVING_LICENSE);
                    strategy.removePic(DataPicEnum.BUSINESS_LICENSE);
                }
            }

            // Only task type 1 copies the submit info into the strategy; other types get just the
            // picture set.
            if (taskType == 1) {
                strategy.fillSubmitInfo(submitInfo);
            }

            return strategy;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从解约信息中创建上传数据策略
     *
     * @param cancelInfo 解约详情
     * @return 策略
     */
    public static CancelPicStrategy createStrategyFromDetail(CancelDetailInfo cancelInfo) {
        if (cancelInfo == null) {
            return null;
        }

        // Each block below copies a URL and its id only when the URL is non-empty, and otherwise
        // removes that picture kind. For example, a detail with only photoFrontUrl set keeps
        // ID_CARD_FRONT and removes every other kind checked here. Entries DetailPicStrategy holds
        // beyond these kinds are left untouched.
        CancelPicStrategy strategy = new DetailPicStrategy();
        CancelSubmitInfo submitInfo = new CancelSubmitInfo();

        if (StringUtils.isNotEmpty(cancelInfo.photoFrontUrl)) {
            submitInfo.photoFrontUrl = cancelInfo.photoFrontUrl;
            submitInfo.photoFrontId = cancelInfo.photoFrontId;
        } else {
            strategy.removePic(DataPicEnum.ID_CARD_FRONT);
        }

        if (StringUtils.isNotEmpty(cancelInfo.photoBackUrl)) {
            submitInfo.photoBackUrl = cancelInfo.photoBackUrl;
            submitInfo.photoBackId = cancelInfo.photoBackId;
        } else {
            strategy.removePic(DataPicEnum.ID_CARD_BACK);
        }

        if (StringUtils.isNotEmpty(cancelInfo.vehicleFrontUrl)) {
            submitInfo.vehicleFrontUrl = cancelInfo.vehicleFrontUrl;
            submitInfo.vehicleFrontId = cancelInfo.vehicleFrontId;
        } else {
            strategy.removePic(DataPicEnum.DRIVING_LICENSE);
        }

        if (StringUtils.isNotEmpty(cancelInfo.subpageDrivingLicenseUrl)) {
            submitInfo.subpageDrivingLicenseUrl = cancelInfo.subpageDrivingLicenseUrl;
            submitInfo.subpageDrivingLicenseId = cancelInfo.subpageDrivingLicenseId;
        } else {
            strategy.removePic(DataPicEnum.SUB_DRIVER_LIC);
        }

        if (StringUtils.isNotEmpty(cancelInfo.cutCardProveUrl)) {
            submitInfo.cutCardProveUrl = cancelInfo.cutCardProveUrl;
            submitInfo.cutCardProveId = cancelInfo.cutCardProveId;
        } else {
            strategy.removePic(DataPicEnum.CUT_CARD_PROVE);
        }

        if (StringUtils.isNotEmpty(cancelInfo.bankCardPhotoUrl)) {
            submitInfo.bankCardPhotoUrl = cancelInfo.bankCardPhotoUrl;
            submitInfo.bankCardPhotoId = cancelInfo.bankCardPhotoId;
        } else {
            strategy.removePic(DataPicEnum.BANK_APPLY);
        }
        if (StringUtils.isNotEmpty(cancelInfo.businessLicencePhotoUrl)) {
            submitInfo.businessLicencePhotoUrl = cancelInfo.businessLicencePhotoUrl;
            submitInfo.businessLicencePhotoId = cancelInfo.businessLicencePhotoId;
        } else {
            strategy.removePic(DataPicEnum.BUSINESS_LICENSE);
        }
        if (StringUtils.isNotEmpty(cancelInfo.mailingCardUrl)) {
            submitInfo.mailingCardUrl = cancelInfo.mailingCardUrl;
            submitInfo.mailingCardId = cancelInfo.mailingCardId;
        } else {
            strategy.removePic(DataPicEnum.EXPRESS_ORDER);
        }

        if (StringUtils.isNotEmpty(cancelInfo.proxyPhotoUrl)) {
            submitInfo.proxyPhotoUrl = cancelInfo.proxyPhotoUrl;
            submitInfo.proxyPhotoId = cancelInfo.proxyPhotoId;
        } else {
            strategy.removePic(DataPicEnum.ENGAGEMENT_LETTER);
        }

        // 附件
        if (StringUtils.isNotEmpty(cancelInfo.attachment1Url)) {
            submitInfo.attachment1Url = cancelInfo.attachment1Url;
            submitInfo.attachment1 = cancelInfo.attachment1;
        } else {
            strategy.removePic(DataPicEnum.ATTACHMENT_1);
        }

        if (StringUtils.isNotEmpty(cancelInfo.attachment2Url)) {
            submitInfo.attachment2Url = cancelInfo.attachment2Url;
            submitInfo.attachment2 = cancelInfo.attachment2;
        } else {
            strategy.removePic(DataPicEnum.ATTACHMENT_2);
        }

        // 上传合同，车辆转移登记证明文件，车辆转移凭证
        if (StringUtils.isNotEmpty(cancelInfo.vehicleSalesContractUrl)) {
            submitInfo.vehicleSalesContractUrl = cancelInfo.vehicleSalesContractUrl;
            submitInfo.vehicleSalesContract = cancelInfo.vehicleSalesContract;
        } else {
            strategy.removePic(DataPicEnum.VEHICLE_SALES_CONTRACT);
        }

        if (StringUtils.isNotEmpty(cancelInfo.vehicleRegistrationCertificateUrl)) {
            submitInfo.vehicleRegistrationCertificateUrl = cancelInfo.vehicleRegistrationCertificateUrl;
            submitInfo.vehicleRegistrationCertificate = cancelInfo.vehicleRegistrationCertificate;
        } else {
            strategy.removePic(DataPicEnum.VEHICLE_REGISTRATION_CERTIFICATE);
        }

        if (StringUtils.isNotEmpty(cancelInfo.transferProveUrl)) {
            submitInfo.transferProveUrl = cancelInfo.transferProveUrl;
            submitInfo.transferProver = cancelInfo.transferProver;
        } else {
            strategy.removePic(DataPicEnum.TRANSFER_PROVER);
        }

        // Called last, so the strategy receives the submit info once the picture set is final.
        strategy.fillSubmitInfo(submitInfo);

        return strategy;
    }
}
