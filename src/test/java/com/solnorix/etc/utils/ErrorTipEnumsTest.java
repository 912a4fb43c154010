package com.solnorix.etc.utils;

import static org.junit.Assert.assertEquals;

import com.solnorix.etc.card.APDUErrorCode;
import com.solnorix.etcdevice.exception.APDUDeviceErrorCode;
import com.solnorix.etcdevice.exception.ApduError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device and NFC error texts turned into the tips the read/write screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorTipEnumsTest {

    @Test
    public void tipIsTheFirstDeclaredMatch() {
        // Both ERR_TIP_22 and ERR_TIP_24 occur in this text; the earlier constant wins.
        assertEquals(ErrorBlueTipEnum.ERR_TIP_22.userTip,
                ErrorBlueTipEnum.getTipBySource("Attempt to get length of null array新国密认证码获取失败:接收数据超时"));
        // "258" is tried last, after every other pattern.
        assertEquals(ErrorBlueTipEnum.ERR_TIP_100.userTip, ErrorBlueTipEnum.getTipBySource("code 2580"));
        // ERR_TIP_12 is declared before ERR_TIP_14, so a timeout after a null array gets its tip.
        assertEquals(ErrorNfcTipEnum.ERR_TIP_12.userTip,
                ErrorNfcTipEnum.getTipBySource("Attempt to get length of null array:接收数据超时"));
        assertEquals(ErrorNfcTipEnum.ERR_TIP_14.userTip, ErrorNfcTipEnum.getTipBySource("接收数据超时"));
    }

    @Test
    public void unknownOrEmptyErrorsGiveNoTip() {
        assertEquals("", ErrorBlueTipEnum.getTipBySource(null));
        assertEquals("", ErrorBlueTipEnum.getTipBySource(""));
        assertEquals("", ErrorBlueTipEnum.getTipBySource("all fine"));
        assertEquals("", ErrorNfcTipEnum.getTipBySource(null));
        assertEquals("", ErrorNfcTipEnum.getTipBySource("all fine"));
    }

    @Test
    public void apduLookupWithAMessageLeavesTheSharedCodesAlone() {
        APDUErrorCode.fromCode("6A82", "写卡失败");
        APDUErrorCode.fromCode("1234", "读卡失败");
        assertEquals("ErrorCode 6A82 ,未找到文件", APDUErrorCode.fromCode("6A82").getMessage());
        assertEquals("未知错误", APDUErrorCode.fromCode("5678").getMessage());
        com.solnorix.etcobureader.utils.APDUErrorCode.fromCode("1234", "读卡失败");
        assertEquals("未知错误", com.solnorix.etcobureader.utils.APDUErrorCode.UNKNOWN.getMessage());
        APDUDeviceErrorCode.fromCode("6983", "PIN 已锁");
        assertEquals("ErrorCode 6983 ,验证方法锁定", new ApduError(APDUDeviceErrorCode.fromCode("6983")).getMessage());
    }
}
