package jl.obu.com.obu.BaseBleBusinessModule.service.callback;

import jl.obu.com.obu.BaseBleBusinessModule.service.ServiceStatus;

/**
 * 服务状态监听器
 *
 */
public interface StatusCallback {
	/**
	 * 服务状态改变回调
	 *
	 * @param newStatus
	 */
	void onStatusChanged(ServiceStatus newStatus);
}
