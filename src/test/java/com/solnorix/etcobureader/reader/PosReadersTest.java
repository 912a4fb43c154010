/*
 * Checks several card reader classes against one fake card, built in card(). The card answers a
 * 5-byte READ BINARY with 61 05 and an exact GET RESPONSE with five data bytes and 90 00. It
 * answers anything else with 67 00. The VEF reader reaches the card through the static
 * deviceServiceEngine of VefPosManager, replaced by reflection. PiccReader gets a stub PiccManager
 * in its field, and JinYiObuReader wraps a stub ObuInterface. The tests expect the readers to
 * return only the data bytes, including after a 61xx answer. They also expect the VEF reader to
 * recover once the service is served again.
 */
package com.solnorix.etcobureader.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.device.PiccManager;
import android.os.Bundle;
import android.os.IBinder;

import com.android.recharge.ObuInterface;
import com.lannovio.android_gvbledevicesdk.manage.bean.DeviceInformation;
import com.lannovio.bluetooth.manage.BleApi;
import com.solnorix.utils.AppContext;
import com.synevik.util.SimpleUtils;
import com.ums.upos.uapi.a.DeviceServiceEngine;
import com.ums.upos.uapi.card.cpu.APDUCmd;
import com.ums.upos.uapi.card.cpu.CpuCardHandler;
import com.ums.upos.uapi.device.e.Printer;
import com.ums.upos.uapi.device.reader.a.CardReader;
import com.ums.upos.uapi.device.reader.a.OnSearchCardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import etc.obu.data.ServiceStatus;

/**
 * The POS terminals' card readers (and JinYi's OBU reader) against a card that answers READ BINARY with 61 05, leaving its
 * five bytes for GET RESPONSE.
 */
@RunWith(RobolectricTestRunner.class)
public class PosReadersTest {
    /**
     * These are the five bytes the fake card releases only through GET RESPONSE.
     */
    private static final byte[] DATA = {1, 2, 3, 4, 5};

    /** the card's answer, data then SW1 SW2 */
    private static byte[] card(byte[] apdu) {
        // Any 5-byte command whose INS is B0 matches, whatever its CLA, P1 and P2 are; for example
        // 00 B0 95 00 05. The SW 61 05 says five bytes are waiting.
        if (apdu.length == 5 && apdu[1] == (byte) 0xB0) {
            return new byte[]{0x61, 0x05};
        }
        // Only 00 C0 00 00 05 gets the data; a GET RESPONSE with another Le falls through to 67
        // 00.
        if (Arrays.equals(apdu, new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, 0x05})) {
            return new byte[]{1, 2, 3, 4, 5, (byte) 0x90, 0x00};
        }
        return new byte[]{0x67, 0x00};
    }

    /** the POS's CPU card handler over {@link #card} */
    private static CpuCardHandler vefCard() {
        // The handler rebuilds the command's five header bytes from APDUCmd, with Le cast to a
        // byte, and puts the card's answer back into the command.
        return new CpuCardHandler() {
            @Override
            public int reset(byte[] atr) {
                return 0;
            }

            @Override
            public int exchangeApdu(APDUCmd cmd) {
                byte[] r = card(new byte[]{cmd.getCla(), cmd.getIns(), cmd.getP1(), cmd.getP2(), (byte) cmd.getLe()});
                // Only the data part, without the two status bytes, goes into the output buffer.
                // For 61 05 that copies nothing and the length is 0.
                System.arraycopy(r, 0, cmd.getDataOut(), 0, r.length - 2);
                cmd.setDataOutLen(r.length - 2);
                cmd.setSwa(r[r.length - 2]);
                cmd.setSwb(r[r.length - 1]);
                return 0;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
    }

    /** the POS's device service, handing out cpu */
    private static void serveVef(CpuCardHandler cpu) {
        // The card search returns 0 without ever calling its listener.
        CardReader reader = new CardReader() {
            @Override
            public int searchCard(OnSearchCardListener listener, int timeoutSeconds, String[] options) {
                return 0;
            }

            @Override
            public void stopSearch() {
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
        // Every card reader type gets the same stub reader, and every getCpuCardHandler call
        // returns the handler passed in.
        ReflectionHelpers.setStaticField(VefPosManager.class, "deviceServiceEngine", new DeviceServiceEngine() {
            @Override
            public CardReader getCardReader(int type) {
                return reader;
            }

            @Override
            public CpuCardHandler getCpuCardHandler(CardReader r) {
                return cpu;
            }

            @Override
            public Printer getPrinter() {
                return null;
            }

            @Override
            public int login(Bundle params, String operator) {
                return 0;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
    }

    @Test
    public void readersFetchTheDataOfA61xxAnswerWithGetResponse() throws Exception {
        serveVef(vefCard());
        // "00B0950005" is READ BINARY. Getting DATA back means the reader followed the 61 05
        // answer with GET RESPONSE 00 C0 00 00 05.
        assertArrayEquals(DATA, new VEFICCReader(1).apdu("00B0950005"));

        PiccReader picc = new PiccReader();
        // The stub copies the data into resp and the SW into sw, and returns the data length, 0
        // for 61 05 and 5 for GET RESPONSE.
        ReflectionHelpers.setField(picc, "mPiccReader", new PiccManager() {
            @Override
            public int activate() {
                return 0;
            }

            @Override
            public int apduTransmit(byte[] cmd, int len, byte[] resp, byte[] sw) {
                byte[] r = card(Arrays.copyOf(cmd, len));
                System.arraycopy(r, 0, resp, 0, r.length - 2);
                sw[0] = r[r.length - 2];
                sw[1] = r[r.length - 1];
                return r.length - 2;
            }
        });
        assertArrayEquals(DATA, picc.apdu("00B0950005"));
    }

    @Test
    public void vefReaderTakesAFreshCardHandlerAfterACommandGetsNoAnswer() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        serveVef(vefCard());
        VEFICCReader vef = new VEFICCReader(1);
        // the handler's link is dead: the command comes back without any status word
        ReflectionHelpers.setField(vef, "mCpuCardHandler", new CpuCardHandler() {
            @Override
            public int reset(byte[] atr) {
                return 0;
            }

            @Override
            public int exchangeApdu(APDUCmd cmd) {
                return 0;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        // With no status word from this handler, the command throws instead of returning data.
        assertThrows(Exception.class, () -> vef.apdu("00B0950005"));
        serveVef(vefCard()); // the service is bound again
        // Passing here means the reader dropped the handler set by reflection and took the one the
        // engine hands out now.
        assertArrayEquals(DATA, vef.apdu("00B0950005"));
    }

    @Test
    public void jinYiReaderReturnsTheAnswersDataOnly() throws Exception {
        // Unlike the other stubs, this one copies the whole answer, data and SW, into rsp. It also
        // puts the SW into the static BleApi.mSwStatus and returns the answer as hex.
        ObuInterface obu = new ObuInterface(RuntimeEnvironment.getApplication()) {
            @Override
            public DeviceInformation getDeviceInformation() {
                return null;
            }

            @Override
            public ServiceStatus transCommand(boolean isFactory, byte password, byte[] req, int len, byte[] rsp) {
                byte[] r = card(Arrays.copyOf(req, len));
                System.arraycopy(r, 0, rsp, 0, r.length);
                // The & 0xFF masks keep a byte such as 0x90 from sign-extending, so 90 00 becomes
                // 0x9000.
                BleApi.mSwStatus = (r[r.length - 2] & 0xFF) << 8 | r[r.length - 1] & 0xFF;
                return new ServiceStatus(0, SimpleUtils.bytes2hex(r));
            }
        };
        JinYiObuReader reader = new JinYiObuReader(RuntimeEnvironment.getApplication(), obu);
        // GET RESPONSE is sent directly and the card answers 1 2 3 4 5 90 00. The reader is
        // expected to return the five data bytes without the SW.
        assertArrayEquals(DATA, reader.apdu(new byte[]{0x00, (byte) 0xC0, 0x00, 0x00, 0x05}));
    }
}
