/*
 * Holds two global, mutable static boolean switches for logging behaviour.
 */
package com.solnorix.etcobureader.jlobu.constants;

/**
 * 包含一些开关设置字段
 *
 */
public class Config {
    public static boolean isDBG = true;// 用以标识失败日志是要表示
    public static boolean catchLog = false;
}
