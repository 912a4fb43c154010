/*
 * Captures an exception's printed stack trace as a string by writing it into an in-memory writer.
 */
package com.solnorix.etcunite.common

import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 异常堆栈文本
 */
fun Exception.getStackTraceStr(): String {
    val writer = StringWriter()
    val printWriter = PrintWriter(writer)
    printStackTrace(printWriter)
    // Closing flushes the PrintWriter's buffered output before the text is read.
    printWriter.close()
    try {
        writer.close()
    } catch (e: IOException) {
        //ignore
    }
    return writer.toString()
}
