/*
 * Parses a fixed-offset binary card record into public fields, overwriting every default except
 * possibly extInfo2. Bytes 10–11 give the card type, which is normalised first and then decides,
 * together with subVersion, whether bytes 41–42 stay one hex value or split into extInfo and
 * extInfo2.
 */
package com.solnorix.etcdevice.util;

import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;

public class CardInfo {
    public byte[] cardId = "".getBytes("GBK");
    public byte version = 0x16;
    public byte subVersion = 0x01;
    public String cardType = "6101";
    public byte[] random = new byte[8];
    public String issuerId = "0000";
    public String issuerNo = "0000";
    public String cardName = "            ";
    public byte flag = 0x00;
    public String extInfo = "00";
    public String extInfo2 = "01";

    public CardInfo(byte[] data) throws Exception {
        BytesBuffer buf = new BytesBuffer(data);
        this.cardId = buf.getValueN(0, 8);
        this.version = buf.getByteAt(8);
        this.subVersion = buf.getByteAt(9);
        this.cardType = SimpleUtils.bytes2hex(buf.getValueN(10, 2));
        // Remapping runs before the branch below, so a raw 2001 is handled as 3201 and a raw 0000
        // as 6201, and getCardTypeBytes returns the remapped code.
        if ("2001".equals(cardType)) {
            this.cardType = "3201";
        } else if ("0000".equals(cardType)) {
            this.cardType = "6201";
        }
        this.random = buf.getValueN(12, 8);
        this.issuerId = SimpleUtils.bytes2hex(buf.getValueN(20, 4));
        this.issuerNo = SimpleUtils.bytes2hex(buf.getValueN(24, 4));
        this.cardName = new String(buf.getValueN(28, 12), "GBK");
        this.flag = buf.getByteAt(40);
        this.extInfo = SimpleUtils.bytes2hex(buf.getValueN(41, 2));
        if ("6101".equals(cardType) || "3201".equals(cardType)) {
            // subVersion is a signed byte, so 0x80 to 0xFF read as negative and take this two-byte
            // path. A value of 0x45 splits the bytes and 0x20 keeps them together, and whenever
            // the two bytes stay together extInfo2 keeps 01.
            if (this.subVersion <= 0x10) {
                this.extInfo = SimpleUtils.bytes2hex(buf.getValueN(41, 2));
            } else {
                if (this.subVersion >= 0x40) {
                    this.extInfo = SimpleUtils.bytes2hex(buf.getValueN(41, 1));
                    this.extInfo2 = SimpleUtils.bytes2hex(buf.getValueN(42, 1));
                } else {
                    this.extInfo = SimpleUtils.bytes2hex(buf.getValueN(41, 2));
                }
            }
        } else {
            this.extInfo = SimpleUtils.bytes2hex(buf.getValueN(41, 1));
            this.extInfo2 = SimpleUtils.bytes2hex(buf.getValueN(42, 1));
        }
    }

    public byte[] getCardTypeBytes() {
        return SimpleUtils.hex2bytes(cardType);
    }

    public String getRandomHex() {
        return SimpleUtils.bytes2hex(random);
    }
}
