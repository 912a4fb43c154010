/*
 * A single shared last-in-first-out store of command responses. Every method is synchronized on
 * the one instance. peek returns the most recent push, or null when the store is empty.
 */
package com.dalviza.blecardsdk.libaries.command_mode.base.entitys;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 一次任务中各条指令的返回数据，任务开始前清空
 */
public class CommandStack {
    private static final CommandStack instance = new CommandStack();
    private final Deque<String> responses = new ArrayDeque<>();

    public static CommandStack getInstance() {
        return instance;
    }

    public synchronized void push(String response) {
        responses.push(response);
    }

    public synchronized String peek() {
        return responses.peek();
    }

    /**
     * Call this before a task starts, so peek cannot return a response left over from an earlier
     * task.
     */
    public synchronized void clear() {
        responses.clear();
    }
}
