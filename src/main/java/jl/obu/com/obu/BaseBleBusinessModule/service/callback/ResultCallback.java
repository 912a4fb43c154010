package jl.obu.com.obu.BaseBleBusinessModule.service.callback;

/**
 * 任务回调接口
 *
 */
public interface ResultCallback {
	/**
	 * 回调任务执行结果
	 *
	 * @param success 表示是否任务执行成功
	 */
	void onResult(boolean success);
}
