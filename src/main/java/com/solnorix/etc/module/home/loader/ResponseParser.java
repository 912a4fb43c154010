/*
 * Turns raw text into an untyped object that callers cast themselves.
 */
package com.solnorix.etc.module.home.loader;

/**
 * 把配置原文解析为数据，无法解析时返回 null
 */
public interface ResponseParser {

    Object parse(String response);
}
