/*
 * Writes log lines to local files through a one-at-a-time queue and prunes old or oversized log
 * files. The singleton's constructor installs a default config and registers a consumer on the
 * shared queue from LogQueue.getInstance(). Each message passed to print is written on the
 * LogFlusher thread, and the queue is released 10 ms later through MainHandler, so writes never
 * overlap. init swaps in a caller's config and then runs trimLogs, which deletes expired
 * date-named files, then oversized files, and finally calls FileLogWriter.trim.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.LogFlusher;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.thread.MainHandler;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.crypto.CryptoHelper;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.file.FileLogWriter;
import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.queue.ConsumerQueue;

/**
 * {@link #print(String)}会直接将数据推送到队列，由后台线程依次写入文件
 *
 * 使用时需要{@link #init(Context, LogConfig)}设置日志配置，可{@link #trimLogs()}遍历已有日志文件并删除超标日志
 *
 * 效果：1.将日志输出到本地文件 2.超过规定大小的日志文件会被删除 3.超过规定时间的日志文件会被删除
 * 相关配置可以在 {@link LogConfig} 中修改。
 */
public class LogPrinter {
    /**
     * Eager singleton, so the queue consumer is wired when the class loads, before any print call.
     */
    private static final LogPrinter instance = new LogPrinter();
    private Context context;
    /**
     * Shared by LogConfig, which builds dated names with it, and by trimLogs, which parses them
     * back, so both sides use the same yyyy-MM-dd form.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Starts false; while it is false, print and printWithTag return without enqueuing anything.
     */
    private boolean logEnabled = false;

    public static class LogConfig{
        private String fileName = "Log.txt";
        private String directory = Environment.getExternalStorageDirectory().getAbsolutePath();
        private boolean dateNamed = false;
        private boolean encoded = false;
        private int keepDays = 5;//保留的日志天数
        private int maxSizeMb = 5;// 单个文件最大M数
        /**
         * Fixed when the config is built: the creation date in yyyy-MM-dd form followed by
         * Log.txt, so a long-lived config keeps writing to that one day's file.
         */
        private String datedFileName;

        public LogConfig() {
            Date date = new Date();
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }
            datedFileName = dateFormat.format(date) + "Log.txt";
        }

        public LogConfig withFileName(String fileName){
            this.fileName = fileName;
            return this;
        }
        public LogConfig withDateNamed(boolean dateNamed) {
            this.dateNamed = dateNamed;
            return this;
        }

        public LogConfig withDirectory(String directory){
            this.directory = directory;
            return this;
        }
        public LogConfig withEncoded(boolean encoded){
            this.encoded = encoded;
            return this;
        }

        public String timestamp(){
            Date date = new Date();
            // The pattern ends in '#'. The writer joins the timestamp directly to the message, so
            // this mark is what separates them.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss#").format(date);
        }

        public String resolveFileName(){
            // dateNamed takes precedence; fileName is used only when dateNamed is false.
            if (!dateNamed){
                return fileName;
            }
            return datedFileName;
        }

        public String getDirectory() {
            return directory;
        }

        public boolean isEncoded() {
            return encoded;
        }
    }
    /** 日志配置 */
    private LogConfig config;

    private LogPrinter(){
        config = createDefaultConfig();
        // Clearing drops leftover items and resets the busy flag, so the first message enqueued
        // after this is dispatched at once.
        LogQueue.getInstance().clear();
        LogQueue.getInstance().setConsumer(new ConsumerQueue.Consumer2() {
            @Override
            public void accept(Object data) {
                // The file write runs on LogFlusher, which keeps file I/O off the thread that
                // called print.
                LogFlusher.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!config.isEncoded()) {// 不加密，正常创建
                            // Plain mode writes the timestamp and message with the two-argument
                            // write and adds no newline here.
                            FileLogWriter.write(config.getDirectory() + File.separator + config.resolveFileName(), config.timestamp() + String.valueOf(data));
                        } else {//加密
                            String content = config.timestamp() + String.valueOf(data);
                            // Encoded mode appends the newline before encrypting, so each
                            // encrypted record covers one whole line. The result goes through the
                            // three-argument write.
                            String encrypt = CryptoHelper.encrypt(content +"\n");
                            FileLogWriter.write(config.getDirectory() + File.separator + config.resolveFileName(), encrypt, false);
                        }
                        // 写完后延迟 10 毫秒释放队列，继续处理下一条日志
                        MainHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogQueue.getInstance().release();
                            }
                        }, 10);

                    }
                });
            }
        });
    }
    // 单例
    public static LogPrinter getInstance() {
        return instance;
    }

    /**
     * 初始化
     * @param context 传给文件工具使用
     * @param config 日志配置，为空时沿用默认配置
     */
    public void init(Context context, LogConfig config){
        // A null config keeps whatever config is already in place.
        if(config != null) {
            this.config = config;
        }
        this.context = context;
        // The trim is posted after the new config is stored, so it scans the new directory.
        trimLogs();

    }

    /** 将新日志加入队列 */
    public void print(String content) {
        if (!logEnabled){
            return;
        }
        LogQueue.getInstance().enqueue(content);
    }

    public void printWithTag(String tag, String content){
        if (!logEnabled){
            return;
        }
        LogQueue.getInstance().enqueue(tag + ":" + content);
    }

    /** 删除过期及超大的日志文件 */
    public void trimLogs(){
        LogFlusher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                File f = new File(config.getDirectory());
                //遍历目录下所有的日志文件。。。
                File[] files = f.listFiles();
                // The age check runs only for date-named configs, because only those file names
                // carry a parseable date.
                if (config.dateNamed && files != null && files.length > 0){
                    for (File file : files) {
                        Log.e("CZLocalLogPrinter","file name = " + file.getName());
                        int end_index = file.getName().indexOf("Log.txt");
                        // 不是日志文件，跳过
                        if (end_index < 0) {
                            continue;
                        }
                        // The part of the name before "Log.txt" is taken as the date. A prefix
                        // that is not in yyyy-MM-dd form throws ParseException, which is caught,
                        // and that file is kept.
                        String data_name = file.getName().substring(0, end_index);
                        try {
                            Date date = dateFormat.parse(data_name);
                            // With keepDays 5 the limit is 5*24*60*60*1000 = 432,000,000 ms. The
                            // parsed date is midnight of that day, so a file dated six days back
                            // exceeds the limit and is deleted.
                            boolean dateValid = (System.currentTimeMillis() - date.getTime()) > config.keepDays * 24 * 60 * 60 * 1000;
                            if (dateValid){ //log已经过期
                                file.delete();
                                // The deletion notice goes through print, so it is queued and
                                // written later like any other message.
                                print("删除过期日志文件："+file.getAbsolutePath());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }

                //判断文件大小是否符合要求
                File[] files2 = f.listFiles();
                if (files2 != null && files2.length > 0){
                    for (File file : files2) {
                        // Applies only to log files in the directory; 5 MB is 5,242,880
                        // bytes.
                        if (file.getName().indexOf("Log.txt") < 0 && !file.getName().equals(config.fileName)) {
                            continue;
                        }
                        // The comparison is strictly greater, so a file of exactly the limit is
                        // kept.
                        boolean sizeValid = file.length() > config.maxSizeMb * 1024 * 1024;
                        if (sizeValid){
                            file.delete();
                            print("删除超大日志文件："+file.getAbsolutePath());
                        }
                    }
                }
                // 日志文件修改完之后执行一下这些处理
                FileLogWriter.trim(config.getDirectory(), context);
            }
        });
    }

    /**
     * The default writes date-named, unencoded files under external storage's /Log folder. Because
     * dateNamed is true, the Log.txt name matters only to the size filter in trimLogs.
     */
    private LogConfig createDefaultConfig(){
        return new LogConfig()
                .withFileName("Log.txt")
                .withDirectory(Environment.getExternalStorageDirectory() + "/Log")
                .withEncoded(false)
                .withDateNamed(true);
    }

}
