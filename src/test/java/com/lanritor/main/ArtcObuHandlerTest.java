package com.lanritor.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.lanritor.bean.ConnectStatus;
import com.lanritor.bean.ServiceStatus;
import com.lanritor.bluetooth.manage.ArtcBlueToothService;
import com.lanritor.bluetooth.manage.BleApi;
import com.solnorix.devicesim.MainLooperWorker;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.SimObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ARTC OBU: the calls ObuConnectManger and the ARTC reader make on ArtcObuHandler and its
 * ServiceControl, against a simulated AirSync OBU named "Artc_Wechat".
 */
@RunWith(RobolectricTestRunner.class)
public class ArtcObuHandlerTest {
    @Test
    public void connectExchangeApdusAndDisconnect() throws Exception {
        SimCard card = new SimCard() {
            @Override
            public synchronized byte[] iccApdu(byte[] apdu) {
                // a read of 128 bytes answers 128 zero bytes, then 9000
                byte[] r = new byte[130];
                r[128] = (byte) 0x90;
                return apdu.length == 5 && apdu[4] == (byte) 0x80 ? r : super.iccApdu(apdu);
            }
        };
        SimObu obu = new SimObu("Artc_Wechat", "00:11:22:33:44:AA", card, SimObu.Link.AIRSYNC, true);
        obu.startAdvertising();
        Application app = RuntimeEnvironment.getApplication();
        // the system's part of binding: create the service and hand out its binder
        ArtcBlueToothService service = Robolectric.setupService(ArtcBlueToothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ArtcBlueToothService.class),
                service.onBind(null));

        ArtcObuHandler handler = new ArtcObuHandler(app);
        handler.initialize();
        shadowOf(Looper.getMainLooper()).idle();

        ServiceStatus connect = MainLooperWorker.call(handler::connectDevice);
        assertEquals(connect.getMessage(), 0, connect.getServiceCode());
        assertEquals(ConnectStatus.SERVICES_DISCOVERED, handler.getConnectStatus());

        ServiceControl control = handler.getServiceControl();
        String icc = MainLooperWorker.call(() -> control.cosCommand("00B095000A"));
        assertEquals("A30005" + "00" + "00B095000A", obu.received.get(obu.received.size() - 1));
        assertEquals(card.iccApdu("00B095000A"), icc.toUpperCase());

        byte[] out = new byte[64];
        assertEquals(Boolean.TRUE, MainLooperWorker.call(() -> control.cardCommand("805C000204", out)));
        assertEquals(card.iccApdu("805C000204"), SimCard.hexOf(out).substring(0, 12));

        // the device id query goes out as A5 with its one-byte command C0
        MainLooperWorker.call(BleApi::readSn);
        assertEquals("A501C0", obu.received.get(obu.received.size() - 1));

        // a file command answer of 130 bytes keeps its whole length: count 01, length 82, the answer
        String file = MainLooperWorker.call(() -> BleApi.proCommand(0xa8, "0500B0960080"));
        assertEquals(4 + 2 * 130, file == null ? 0 : file.length());

        handler.disconnectDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectStatus.DIS_CONNECTED, handler.getConnectStatus());
    }
}
