/*
 * Checks ErrorObuTipEnum.getTipBySource(source, netNo). Entries from a JSON list, read through
 * UniteConfig's signer under etc_obu_err_tip_list, are tried before the built-in constants. The
 * test swaps the signer to supply that list and restores the original after each test.
 */
package com.solnorix.obu.ui.obuopen.ktx;

import static org.junit.Assert.assertEquals;

import com.solnorix.etcunite.UniteConfig;

import kotlin.jvm.functions.Function2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tip an OBU error dialog shows for a raw error: the server-configured list first, then the
 * built-in entries; a channel-bound entry only for its channel; "keep" entries keep the raw text.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorObuTipEnumTest {
    /**
     * The shared UniteConfig signer is saved so tearDown can put it back after config replaces it.
     */
    private final Function2<String, String, String> signer = UniteConfig.instance.getSigner();

    @After
    public void tearDown() {
        UniteConfig.instance.setSigner(signer);
    }

    private static void config(String list) {
        // Only the tip-list key gets the given list; every other key gets its default.
        UniteConfig.instance.setSigner((key, def) -> "etc_obu_err_tip_list".equals(key) ? list : def);
    }

    @Test
    public void tipsFollowConfigThenBuiltInEntries() {
        config("");
        assertEquals(ErrorObuTipEnum.ERR_TIP_1.userTip, ErrorObuTipEnum.getTipBySource("系统提醒你:车辆信息不存在", "3201"));
        // On channel 4501 the same text comes back unchanged, because that built-in entry is bound
        // to another channel.
        assertEquals("系统提醒你:车辆信息不存在", ErrorObuTipEnum.getTipBySource("系统提醒你:车辆信息不存在", "4501"));
        // A keep entry returns the raw text with the tip appended in parentheses.
        assertEquals("getReleaseData 超时(" + ErrorObuTipEnum.ERR_TIP_4.userTip + ")",
                ErrorObuTipEnum.getTipBySource("getReleaseData 超时", "4501"));
        assertEquals("连接失败", ErrorObuTipEnum.getTipBySource("连接失败", "4501"));

        config("[{\"sourceErr\":\"连接失败\",\"userTip\":\"请重启OBU\",\"netNo\":\"\",\"keep\":\"false\"},"
                + "{\"sourceErr\":\"getReleaseData\",\"userTip\":\"稍后再试\",\"netNo\":\"4501\",\"keep\":\"true\"}]");
        // An empty netNo in the list applies to every channel, so 5201 gets the configured tip.
        assertEquals("请重启OBU", ErrorObuTipEnum.getTipBySource("连接失败", "5201"));
        assertEquals("getReleaseData 超时(稍后再试)", ErrorObuTipEnum.getTipBySource("getReleaseData 超时", "4501"));
        // a configured entry for another channel leaves the built-in entry in force
        assertEquals("getReleaseData 超时(" + ErrorObuTipEnum.ERR_TIP_4.userTip + ")",
                ErrorObuTipEnum.getTipBySource("getReleaseData 超时", "3201"));
    }
}
