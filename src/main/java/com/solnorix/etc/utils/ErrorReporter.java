/*
 * Deprecated reporting methods whose bodies are empty, so calls have no effect.
 */
package com.solnorix.etc.utils;

/**
 * 错误报告工具
 *
 */
@Deprecated
public class ErrorReporter {

    public static void reportException(Exception e, String clazz, String method) {
    }

    public static void reportError(String reason, String clazz, String method, int lineNumber) {
    }
}
