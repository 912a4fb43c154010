/*
 * Appends text to log files, creating parent directories first, and asks the media scanner to
 * index every entry of a directory. Failures are only logged, never thrown.
 */
package jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.file;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志文件写入
 */
public class FileLogWriter {

    /** 追加一行 */
    public static void write(String path, String content) {
        write(path, content, true);
    }

    /**
     * @param newLine 为true时在内容后加换行
     */
    public static void write(String path, String content, boolean newLine) {
        File file = new File(path);
        File dir = file.getParentFile();
        // A missing directory that cannot be created stops the write; an existing directory or a
        // path without a parent goes straight on.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.e("FileLogWriter", "mkdirs failed: " + dir);
            return;
        }
        // Opened in append mode and closed after each call, so the text reaches the file before
        // the method returns.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(newLine ? content + "\n" : content);
        } catch (IOException e) {
            Log.e("FileLogWriter", "write failed: " + e.getMessage());
        }
    }

    /** 日志目录整理后通知媒体库，使文件在电脑上可见 */
    public static void trim(String directory, Context context) {
        File[] files = new File(directory).listFiles();
        // A null context, or a directory that is unreadable or empty, leaves nothing to scan.
        if (context == null || files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
}
