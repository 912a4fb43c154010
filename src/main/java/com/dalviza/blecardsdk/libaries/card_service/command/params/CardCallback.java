/*
 * A single callback through which card and device commands report their outcome.
 */
package com.dalviza.blecardsdk.libaries.card_service.command.params;

/**
 * 卡片/设备指令结果：code为0表示指令通道成功，params携带返回数据
 */
public interface CardCallback {
    void onResult(int code, CardParams params, String msg);
}
