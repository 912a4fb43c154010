package com.solnorix.etc.channel.obu

import android.app.Activity
import com.solnorix.etc.channel.bean.ActivePreVerificationRsp
import com.solnorix.etc.channel.bean.ObuCmd
import com.solnorix.etcunite.config.Callback2
import com.solnorix.etcunite.config.Config
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * OBU渠道处理器
 * 包含OBU渠道的Callback2实现类
 */
class ObuChannelHandler {
    
    /**
     * 单元验证Callback2实现
     *
     * 该类用于处理返回值为Unit的异步回调
     */
    class UnitVerificationCallback(
        private val continuation: Continuation<Any?>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity,
        private val params: Map<String, Any>
    ) : Callback2 {
        
        /**
         * Only msg decides the wording here and code is ignored. A message containing
         * "TIMEOUT-ERROR" anywhere gets the fixed delay text, and any other message is passed
         * through with the description appended.
         */
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        /**
         * Every path ends in resumeWithException, so a business code never completes the call
         * normally. Only onData can resume with a value.
         */
        override fun put2(code: String, msg: String) {
            // Only the code "24171001" is tagged onto the message. With msg "x" and description
            // "d", this code gives "业务异常 : x (d)_24171001", so a caller can find the trailing code
            // in the exception text.
            if (code != "24171001") {
                // showRaw affects only codes other than "24171001". When true, the exception text
                // is msg alone, with no prefix and no description.
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                // This branch ignores showRaw and always adds the prefix, the description and the
                // code.
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        /**
         * Exactly one of onError, put2 or onData should reach this continuation. A Kotlin
         * continuation may be resumed only once, and a second resume throws IllegalStateException.
         */
        override fun onData(data: Any?) {
            try {
                // The cast is to a nullable type, so null data resumes the caller with null. A
                // value of any other type fails the cast and is reported as a data error.
                val unitData = data as Unit?
                continuation.resume(unitData)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    }
    /**
     * OBU指令验证Callback2实现
     *
     * 该类用于处理返回值为ObuCmd的异步回调
     */
    class ObuCmdVerificationCallback(
        private val continuation: Continuation<Any?>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity,
        private val params: Map<String, Any>
    ) : Callback2 {
        
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        override fun put2(code: String, msg: String) {
            // The error mapping is the same as in UnitVerificationCallback.put2. Only "24171001"
            // carries the code suffix, and showRaw applies to the other codes.
            if (code != "24171001") {
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        override fun onData(data: Any?) {
            try {
                // null is accepted and resumes with null. Any non-ObuCmd value fails the cast and
                // becomes the data error below.
                val obuCmdData = data as ObuCmd?
                continuation.resume(obuCmdData)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    }
    
    /**
     * Boolean验证Callback2实现
     *
     * 该类用于处理返回值为Boolean的异步回调
     */
    class BooleanVerificationCallback(
        private val continuation: Continuation<Any>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity,
        private val params: Map<String, Any>
    ) : Callback2 {
        
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        override fun put2(code: String, msg: String) {
            // The error mapping is the same as in UnitVerificationCallback.put2. Only "24171001"
            // carries the code suffix, and showRaw applies to the other codes.
            if (code != "24171001") {
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        override fun onData(data: Any?) {
            try {
                // The continuation is typed Continuation<Any>, so it cannot take null. This
                // non-null cast makes null data, and any non-Boolean value, fail and end as the
                // data error below instead of reaching resume.
                val booleanData = data as Boolean
                continuation.resume(booleanData)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    
    }
    
    /**
     * 激活预校验Callback2实现
     *
     * 该类用于处理返回值为ActivePreVerificationRsp的异步回调
     */
    class ActivePreVerificationCallback(
        private val continuation: Continuation<Any?>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity,
        private val params: Map<String, Any>
    ) : Callback2 {
        
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        override fun put2(code: String, msg: String) {
            if (code != "24171001") {
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        override fun onData(data: Any?) {
            try {
                // null is passed through as a null result. Only a value of another type turns into
                // the data error.
                val activeData = data as ActivePreVerificationRsp?
                continuation.resume(activeData)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    
    }
    
    /**
     * 嵌套Boolean验证Callback2实现
     *
     * 该类用于处理返回值为Boolean的异步回调
     */
    class NestedBooleanVerificationCallback(
        private val continuation: Continuation<Any>,
        private val config: Config,
        private val description: String,
        private val showRaw: Boolean,
        private val activity: Activity,
        private val params: Map<String, Any>
    ) : Callback2 {
        
        override fun onError(code: Int, msg: String) {
            try {
                // 处理网络异常
                if (msg.contains("TIMEOUT-ERROR")) {
                    continuation.resumeWithException(
                        Exception("网络异常 : 网络延迟，请稍后重新尝试 ($description)")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("网络异常 : $msg ($description)")
                    )
                }
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("网络异常 : $msg ($description)")
                )
            }
        }
        
        override fun put2(code: String, msg: String) {
            if (code != "24171001") {
                if (showRaw) {
                    continuation.resumeWithException(
                        Exception("$msg")
                    )
                } else {
                    continuation.resumeWithException(
                        Exception("业务异常 : $msg ($description)")
                    )
                }
            } else {
                continuation.resumeWithException(
                    Exception("业务异常 : $msg ($description)_" + code)
                )
            }
        }
        
        override fun onData(data: Any?) {
            try {
                // This uses the same non-null rule as BooleanVerificationCallback. Both null and
                // non-Boolean data are reported as a data error, because Continuation<Any> cannot
                // be resumed with null.
                val booleanData = data as Boolean
                continuation.resume(booleanData)
            } catch (e: Exception) {
                continuation.resumeWithException(
                    Exception("业务异常 : 返回数据异常 ($description)")
                )
            }
        }
    
    }
}
