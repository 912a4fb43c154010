/*
 * Captures an exception's printed stack trace, causes included, as an in-memory string.
 */
package com.solnorix.etcunite.common

import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 获取异常堆栈信息
 */
fun Exception.getStackTraceString(): String {
    val errors = StringWriter()
    val pw = PrintWriter(errors)
    printStackTrace(pw)
    // Closing flushes the PrintWriter into errors before it is read.
    pw.close()
    try {
        errors.close()
    } catch (ignored: IOException) {
    }
    return errors.toString()
}
