/*
 * Reads a byte stream fully into a String by decoding it with a charset and copying the characters
 * through a char buffer into a StringWriter. The copy helpers are layered: copy wraps the stream
 * in a reader, copyToInt narrows the count, copyToLong supplies an 8192-char buffer, and
 * copyWithBuffer runs the loop. None of them close the streams they are given.
 */
package com.solnorix.utils.io.thirdparty;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * 简单Stream实现
 */
public final class StreamUtils {

    /**
     * Uses "\n" if the system property is not set.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    public static String readToString(InputStream input, Charset encoding) throws IOException {
        StringWriter writer = new StringWriter();
        copy(input, writer, encoding);
        return writer.toString();
    }

    public static String readToString(InputStream input, String encoding) throws IOException {
        // Charset.forName throws an unchecked exception for an unknown or malformed charset name
        // before any bytes are read.
        return readToString(input, Charset.forName(encoding));
    }

    public static void copy(InputStream input, Writer output, Charset encoding) throws IOException {
        InputStreamReader reader = new InputStreamReader(input, encoding);
        copyToInt(reader, output);
    }

    public static int copyToInt(Reader input, Writer output) throws IOException {
        long count = copyToLong(input, output);
        // Counts above Integer.MAX_VALUE return -1 instead of a wrapped negative number, but the
        // copy itself has already finished.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyToLong(Reader input, Writer output) throws IOException {
        return copyWithBuffer(input, output, new char[8192]);
    }

    public static long copyWithBuffer(Reader input, Writer output, char[] buffer) throws IOException {
        long count = 0;
        int n = 0;
        // Loops until read signals end of input with -1. For 10000 chars with an 8192 buffer, it
        // writes 8192 and then 1808, returning 10000.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
