/*
 * Each handler owns one ServiceControl and forwards lifecycle calls to it. Only connectDevice does
 * extra work: it turns the FunctionStatus result into a ServiceStatus that holds a numeric code,
 * the status name and a readable message.
 */
package com.lanritor.main;

import android.content.Context;

import com.lannovio.android_gvbledevicesdk.manage.bean.FunctionStatus;
import com.lanritor.bean.ConnectStatus;
import com.lanritor.bean.ServiceStatus;

/**
 * 艾特斯 OBU 对外入口：启动蓝牙服务、扫描连接 "Artc_Wechat" 设备、断开。
 * 卡片与设备指令经 getServiceControl() 返回的 ServiceControl 执行。
 */
public class ArtcObuHandler {
    private final Context context;
    private final ServiceControl serviceControl = new ServiceControl();

    public ArtcObuHandler(Context context) {
        // The context is kept for initialize, which passes it to startService.
        this.context = context;
    }

    /**
     * 绑定蓝牙服务（异步完成）
     */
    public boolean initialize() {
        return serviceControl.startService(context);
    }

    /**
     * 扫描并连接设备，阻塞至连接完成或失败；serviceCode 为 0 表示成功
     */
    public ServiceStatus connectDevice() {
        FunctionStatus status = serviceControl.connectDevice();
        ServiceStatus serviceStatus = new ServiceStatus();
        // SUCCESS maps to 0 and any other status to its negated ordinal, so the codes depend on
        // the enum's declaration order. For example, the third constant gives -2.
        serviceStatus.setServiceCode(status == FunctionStatus.SUCCESS ? 0 : -(status.ordinal()));
        serviceStatus.setServiceInfo(status.name());
        serviceStatus.setMessage(status == FunctionStatus.SUCCESS ? "连接成功" : "连接失败：" + status.name());
        return serviceStatus;
    }

    public void disconnectDevice() {
        serviceControl.disconnectDevice();
    }

    public ConnectStatus getConnectStatus() {
        return serviceControl.getConnectStatus();
    }

    public ServiceControl getServiceControl() {
        return serviceControl;
    }
}
