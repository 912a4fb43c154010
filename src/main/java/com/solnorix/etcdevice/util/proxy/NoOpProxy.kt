/*
 * Provides a shared invocation handler that ignores every proxied call and its arguments.
 */
package com.solnorix.etcdevice.util.proxy

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class NoOpProxy {

    object NoOpInvocationHandler : InvocationHandler {
        override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?) {
        }
    }
}
