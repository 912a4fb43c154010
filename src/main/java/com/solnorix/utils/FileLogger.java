/*
 * Appends text entries to one log file in a caller-given directory, using background pool threads.
 * Each appendLog call queues a task, and the task opens the file in append mode unless the current
 * length plus the new content would exceed maxFileSize, in which case it overwrites the file with
 * that content. Output is GBK-encoded with CRLF line ends.
 */
package com.solnorix.utils;

import com.amh.biz.threadpool.proxy.ProxyThreadPoolExecutor;
import com.solnorix.utils.io.IoUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FileLogger {

    /**
     * Unbounded queue shared with the executor below, where tasks wait while all threads are busy.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Numbers threads from 1 in creation order, e.g. "FileLog #1".
            return new Thread(r, "FileLog #" + counter.getAndIncrement());
        }
    };

    private static final ThreadPoolExecutor executor = new ProxyThreadPoolExecutor(
            5,
            128,
            1L, TimeUnit.SECONDS,
            taskQueue, threadFactory);

    public static final class SingletonHolder {
        public static final FileLogger INSTANCE = new FileLogger();
    }

    private FileLogger() {
    }

    public static FileLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns at once; since several pool threads can run tasks together, entries from separate
     * calls are not guaranteed to land in call order. A CRLF is added here and another at write
     * time, so each entry is followed by a blank line.
     */
    public void appendLog(String fileName, String content, File dir, long maxFileSize) {
        executor.submit(new LogWriteTask(
                dir,
                fileName,
                content + "\r\n",
                maxFileSize
        ));
    }

    private static final class LogWriteTask implements Runnable {

        public File file;
        public String fileName;
        public String content;
        public long maxSize;

        public LogWriteTask(File file, String fileName, String content, long maxSize) {
            this.file = file;
            this.fileName = fileName;
            this.content = content;
            this.maxSize = maxSize;
        }

        @Override
        public void run() {
            try {
                appendToFile(file, content, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void appendToFile(File file, String content, String fileName) {
            // A null directory drops the entry without any output.
            if (file == null) {
                return;
            }

            File fileLoger = new File(file, getFileName(fileName));
            boolean append = true;
            // 超过最大长度时覆盖原文件
            if (fileLoger.length() + content.length() > maxSize) {
                append = false;
            }

            BufferedWriter outq = null;
            try {
                outq = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileLoger, append), "GBK"));
                outq.write(content);
                outq.write("\r\n");
                outq.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(outq);
            }
        }

        private String getFileName(String fileName) {
            // The argument is not used, so every caller writing to the same directory shares this
            // one file.
            return "ExampleAppDebugLog" + ".txt";
        }
    }
}
