package com.lanritor.interfaces;

/**
 * 微信 AirSync protobuf 协议（ProtoBufProtocol 实现）
 */
public interface IProtobuf {
}
