/*
 * Chooses the business-protocol handler from the protocol type reported by CompatibilityManager,
 * creating a fresh handler on each call. WxPlus33, Plus42, Plus50 and PlusShanxi50 each map to
 * their own ProtocolServiceBase subclass after a log line naming the protocol. Every other type
 * returns null, so callers must check the result before use.
 */
package jl.obu.com.obu.BaseBleBusinessModule.service;

import android.util.Log;

import jl.obu.com.obu.BaseBleBusinessModule.service.handler.ProtocolServiceBase;
import jl.obu.com.obu.BaseBleBusinessModule.service.card.pro42.Pro42Handler;
import jl.obu.com.obu.BaseBleBusinessModule.service.card.pro50.Pro50Handler;
import jl.obu.com.obu.BaseBleBusinessModule.service.card.shanxi50.ShanxiPro50Handler;
import jl.obu.com.obu.BaseBleBusinessModule.service.pro33.ProWx33FunctionHandler;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.CompatibilityManager;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.compatibler.ProtocolType;

/**
 * 创建协议功能处理对象工厂类
 */
public class HandlerFactory
{
	public HandlerFactory()
	{
	}

	/**
	 * 根据IOT协议特征，创建具体的业务功能处理模块
	 *
	 * @return 协议功能处理对象，协议无效或未实现时返回null
	 */
	public static ProtocolServiceBase createHandler()
	{
		// The compatibler is looked up with WxPlus33 as the argument, but the branch below is
		// picked from the type that compatibler reports, not from the argument.
		ProtocolType type = CompatibilityManager.getInstance().getCompatibler(ProtocolType.WxPlus33).getProtocolType();
		switch (type)
		{
			case WxPlus33:
				ProtocolServiceBase protocolServiceBase = new ProWx33FunctionHandler();
				Log.e("AcmeHandlerFactory", "###############启用微信+33协议###############");
				return protocolServiceBase;
			// WxPlus24 and Plus24 only log, then break out to the final null return.
			case WxPlus24:
				Log.e("AcmeHandlerFactory", "###############启用微信+24协议###############");
				break;
			case Plus24:
				Log.e("AcmeHandlerFactory", "###############启用纯24协议###############");
				break;
			case Plus42:
				// 接收到42认证，使用42协议处理
				Log.e("AcmeHandlerFactory", "###############启用纯42协议###############");
				return new Pro42Handler();
			case Plus50:
				// 接收到50认证，替换为默认的50协议处理
				Log.e("AcmeHandlerFactory", "###############启用纯50协议###############");
				return new Pro50Handler();
			case PlusShanxi50:
				// 接收到山西50认证，替换为默认的山西50协议处理
				Log.e("AcmeHandlerFactory", "###############启用山西50协议###############");
				return new ShanxiPro50Handler();
			default:
				break;
		}
		// 上面都不是，无效的协议
		return null;
	}
}
