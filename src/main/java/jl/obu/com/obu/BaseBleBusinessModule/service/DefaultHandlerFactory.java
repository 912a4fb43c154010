/*
 * Static factory whose createHandler returns a new ProtocolHandler as the default HandlerBase on
 * every call.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service;

import jl.obu.com.obu.BaseBleBusinessModule.service.handler.HandlerBase;
import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolHandler;

/**
 * 具体设备功能实现对象的工厂类，创建默认的功能实现对象
 */
public class DefaultHandlerFactory
{
	public DefaultHandlerFactory()
	{
	}

	
	public static HandlerBase createHandler()
	{
		return new ProtocolHandler();
	}

}
