/*
 * Writes or reads a whole file as one string in the platform default charset, so text reads back
 * unchanged only under the same default charset. Streams are always closed, and close errors are
 * swallowed.
 */
package com.solnorix.utils.io.thirdparty;

import com.solnorix.utils.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 简单文件读写：整个文件写入或读出为字符串（默认字符集）
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static void writeStringToFile(File file, String data) throws IOException {
        // Opening without append truncates an existing file, even if the write that follows then
        // fails.
        FileOutputStream output = new FileOutputStream(file);
        try {
            output.write(data.getBytes(Charset.defaultCharset()));
        } finally {
            IoUtils.closeQuietly(output);
        }
    }

    public static String readFileToString(File file) throws IOException {
        FileInputStream input = new FileInputStream(file);
        try {
            return StreamUtils.readToString(input, Charset.defaultCharset());
        } finally {
            IoUtils.closeQuietly(input);
        }
    }
}
