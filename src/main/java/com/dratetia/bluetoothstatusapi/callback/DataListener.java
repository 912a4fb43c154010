package com.dratetia.bluetoothstatusapi.callback;

/**
 * 一次传输的数据接收方（TransferState.sink）；发送层不在本树中，这里只作类型使用
 */
public interface DataListener {
}
