/*
 * Builds a single instance lazily from a one-argument creator, using double-checked locking on a
 * volatile field.
 */
package com.solnorix.etcunite.common

import kotlin.jvm.Volatile

/**
 * 单例模式
 * 主要用于类的双重检查单例
 * 在双重检查前还需要传入构造函数参数
 */
open class SingletonHolder<out T, in A>(creator: ((A) -> T)) {
    private var creator: ((A) -> T)? = creator

    @Volatile
    private var value: Any? = null

    fun getValue(arg: A): T {
        return value as? T ?: synchronized(this) {
            value as? T ?: run {
                val created = this@SingletonHolder.creator!!(arg)
                value = created
                // The creator is cleared after first use, so later arguments are ignored and
                // whatever the lambda captured can be released.
                this@SingletonHolder.creator = null
                created
            }
        }
    }
}
