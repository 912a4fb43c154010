/*
 * A contract for a unit of work that is started by calling execute with no arguments.
 */
package com.dalviza.blecardsdk.libaries.command_mode.base.entitys;

/**
 * 可执行的任务
 */
public interface Executable {
    void execute();
}
