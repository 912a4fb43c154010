/*
 * Base for handlers that report the outcome of a service. Each report writes a code and a message,
 * and optionally an object, into the ServiceStatus passed to the constructor. It then counts down
 * the latch it was given, so the thread waiting on that latch can read the result.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service.handler;

import android.util.Log;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.TimedCountDownLatch;

/**
 * @describe 状态码handler
 */

 public abstract class BaseServiceHandler {
    private String logTag = "BaseServiceHandler";
    protected TimedCountDownLatch latch;
    protected ServiceStatus serviceStatus;
    protected ProtocolServiceBase protocolCallback;
     protected  String   serviceName;

    public BaseServiceHandler(TimedCountDownLatch latch, ProtocolServiceBase callback, String serviceName, ServiceStatus status) {
        this.latch = latch;
        this.protocolCallback = callback;
        this.serviceName = serviceName;
        this.serviceStatus = status;
    }

    //返回服务执行的结果状态及信息
    protected void reportResult(int code, String msg) {
        // The status is written before countDown, so a waiter released by the latch reads values
        // that are already set.
        serviceStatus.setServiceCode(code);
        serviceStatus.setServiceInfo(msg);
        latch.countDown();
    }

    //返回服务执行的结果状态及信息
    protected void reportResultWithObject(int code, String msg, Object object) {
        Log.e(logTag, "code=======" + code + "   serviceStatusOut== +" + serviceStatus);
        serviceStatus.setServiceCode(code);
        serviceStatus.setServiceInfo(msg);
        serviceStatus.setServiceObject(object);
        latch.countDown();
      
    }
}
