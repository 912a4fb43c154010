/*
 * A lazily created shared pair of bounded queues, each holding at most two items: ServiceStatus
 * commands and response strings. With capacity 2, put blocks and offer returns false when a queue
 * is full.
 */
package com.dratetia.bleapi;

import com.dratetia.bleapi.model.ServiceStatus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueue {

    private static MessageQueue instance;

    // 定义命令队列
    public BlockingQueue<ServiceStatus> commands = new LinkedBlockingQueue<ServiceStatus>(2);

    // 定义反馈队列
    public BlockingQueue<String> responses = new LinkedBlockingQueue<String>(2);

    public MessageQueue() {
    }

    public static MessageQueue getInstance() {

        if (instance == null) {
            instance = new MessageQueue();
        }
        return instance;
    }
}
