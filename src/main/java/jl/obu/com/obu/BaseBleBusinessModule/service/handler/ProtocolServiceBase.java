package jl.obu.com.obu.BaseBleBusinessModule.service.handler;

/**
 * @describe 车机之间的协议基类用于具体实现车机之间类型的协议类集成
 */

public abstract class ProtocolServiceBase implements ProtocolService {

}
