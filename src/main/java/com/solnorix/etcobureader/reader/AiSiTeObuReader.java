/*
 * Drives an ArtcObuHandler as a CardReaderDevice. Only CloseCard, apdu and the two information
 * getters reach the handler; OpenDevice and CloseDevice do nothing, and OpenCard returns an empty
 * array. Each command is passed to the inherited reportData, along with either its reply or its
 * failing status word.
 */
package com.solnorix.etcobureader.reader;

import android.content.Context;

import com.elvelin.gz.hcb.CardReaderDevice;
import com.elvelin.utils.ApduException;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInformation;
import com.lanritor.bluetooth.manage.BleApi;
import com.lanritor.main.ArtcObuHandler;
import com.synevik.util.SimpleUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * 艾特斯obu驱动分支
 */
public class AiSiTeObuReader extends ObuReader implements CardReaderDevice {

    AiSiTeObuReader(Context context, ArtcObuHandler artcObuHandler) {
        super(context);
        mArtObuHandler = artcObuHandler;
    }

    @Override
    public void OpenDevice(Map<String, Object> params) throws Exception {

    }

    @Override
    public void CloseDevice() throws Exception {

    }

    @Override
    public byte[] OpenCard() throws Exception {
        return new byte[0];
    }

    @Override
    public void CloseCard() throws Exception {
        if (mArtObuHandler != null) {
            mArtObuHandler.disconnectDevice();
        }
    }

    @Override
    public byte[] apdu(byte[] command) throws Exception {
        return apdu(SimpleUtils.bytes2hex(command));
    }

    /**
     * 卡片指令：成功时返回去掉状态字9000的数据，否则以状态字抛出ApduException
     */
    @Override
    public byte[] apdu(String command) throws Exception {
        // A null or empty command returns null instead of throwing.
        if (null == command || command.length() <= 0) {
            return null;
        }
        // Commands that begin with 0020 are reported as send_apdu_pin; all others are reported as
        // send_apdu_all.
        reportData(command, SDPU_SEND, "AiSiTeObuReader", command.startsWith("0020") ? send_apdu_pin : send_apdu_all);
        String result = mArtObuHandler.getServiceControl().cosCommand(command);
        if (result == null) {
            // A null reply means failure. The status word is read from BleApi and formatted as
            // four uppercase hex digits of its low 16 bits, so 0x6A82 gives "6A82".
            String sw = String.format(Locale.US, "%04X", BleApi.getSwStatus() & 0xFFFF);
            // "6A83" is reported as recv_6A83, and any other word as its numeric value, so "6A82"
            // is reported as 27266.
            reportData(sw, SDPU_RECV, "AiSiTeObuReader", "6A83".equals(sw) ? recv_6A83 : Integer.parseInt(sw, 16));
            throw new ApduException(sw);
        }
        reportData(result, SDPU_RECV, "AiSiTeObuReader", recv_9000);
        byte[] bytes = SimpleUtils.hex2bytes(result);
        // The last two bytes are cut off. max(0, …) stops a reply shorter than two bytes from
        // giving a negative length, so such a reply returns an empty array.
        return Arrays.copyOf(bytes, Math.max(0, bytes.length - 2));
    }

    @Override
    public String getSnNumber() {
        // Serial and battery both come from a fresh getDeviceInformation call each time, and each
        // is empty when that call returns null.
        DeviceInformation information = mArtObuHandler.getServiceControl().getDeviceInformation();
        return information == null ? "" : information.Sn;
    }

    @Override
    public String getBattery() {
        DeviceInformation information = mArtObuHandler.getServiceControl().getDeviceInformation();
        return information == null ? "" : information.Battery;
    }
}
