/*
 * Passes queued items to a single consumer one at a time. Both enqueue and release call dispatch,
 * which hands over the head item only while busy is false and then keeps busy set until the
 * consumer calls release. Each accepted item therefore needs exactly one release, or the queue
 * stalls.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.queue;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 简单的消息模型，接收消息后依次交给消费者处理，消费者处理完后需调用release才会消费下一条消息
 * 是一个单例模式，获取到实例后通过release方法来发射消息
 * @param <T> 消息的类型，如String, Map等
 */
public class ConsumerQueue<T> {

    protected final String tag = this.getClass().getSimpleName();
    /**
     * getInstance is static, so calling it through a subclass name such as LogQueue returns this
     * same shared object.
     */
    private static ConsumerQueue instance = new ConsumerQueue();
    private boolean busy = false;
    private LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<>();
    private Consumer2<T> consumer;

    protected ConsumerQueue() {
        this.busy = false;
    }

    public static ConsumerQueue getInstance(){
        return instance;
    }

    public void clear() {
        // Resetting busy lets the next enqueue dispatch even if a release never arrived.
        busy=false;
        queue.clear();
    }

    public void enqueue(T s) {
        queue.offer(s);
        dispatch();
    }

    public void release(){
        busy=false;
        dispatch();
    }

    private void dispatch(){
        if (!busy && queue.size() > 0){
            T s = queue.poll();
            if (consumer != null) {
                busy = true;
                // When the queue is idle, enqueue dispatches right away, so accept runs on the
                // thread that called enqueue.
                consumer.accept(s);
            }
        }
    }

    public void setConsumer(ConsumerQueue.Consumer2<T> consumer) {
        this.consumer = consumer;
    }

    /**
     * 消息接受者
     * @param <T> 消息的类型，如String, Map等
     */
    public interface Consumer2<T> {
        void accept(T t);
    }
}
