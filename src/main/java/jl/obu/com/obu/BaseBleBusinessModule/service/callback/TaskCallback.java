package jl.obu.com.obu.BaseBleBusinessModule.service.callback;

import jl.obu.com.obu.BleChannelLib.doneblelib.exception.BleException;

/**
 * 任务统一回调接口
 *
 */
public interface TaskCallback {
    /**
     * 任务开始回调方法
     */
    void onStart();

    /**任务完成回调方法
     * */
    void onComplete();

    /**
     * 任务执行错误回调方法
     * @param bleException ble通讯统一异常
     */
    void onError(BleException bleException);
}
