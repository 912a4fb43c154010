/*
 * Dispatches outgoing strings and incoming bytes to the indication or notification strategy
 * according to the service's getDataTransmissionType(), handing the service to that strategy's
 * single instance.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;

public class GVGBTransmitStrategy {
    public final static int INDICATION = 0;
    public final static int NOTIFICATION = 1;

    /**
     * 发送数据，根据通信协议相应分类
     */
    public static int sendData(BluetoothService service,String data,String [] errors){

        // -12 for a missing service and -50 for null or empty data are returned before any
        // strategy is touched. A type other than the two constants returns 0.
        if(service == null){
            return -12;
        }
        if (data == null || data.equals("")) {
            return -50;
        }

        int type = service.getDataTransmissionType();

        int errno = 0;

        switch (type) {
            case INDICATION:
                errno = GVGBIndicationStrategy.getInstance(service).sendFrame(data, errors);
                break;
            case NOTIFICATION:
                errno = GVGBNotificationStrategy.getInstance(service).sendFrame(data, errors);
                break;
        }

        return errno;
    }

    /**
     * 接收数据，根据通信协议相应分类
     */
    public static void recvData(BluetoothService service,byte[] data){
        // Incoming bytes go to the matching strategy's writeRing; bytes for any other type are
        // dropped.
        int type = service.getDataTransmissionType();
        switch (type) {
            case INDICATION:
                GVGBIndicationStrategy.getInstance(service).writeRing(data);
                break;
            case NOTIFICATION:
                GVGBNotificationStrategy.getInstance(service).writeRing(data);
                break;
        }

    }

}
