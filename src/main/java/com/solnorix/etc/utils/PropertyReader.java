/*
 * Reads one value from a properties file bundled in the app assets. When HttpDebug reports debug
 * mode, the test file is used instead.
 */
package com.solnorix.etc.utils;

import android.content.Context;

import com.solnorix.etc.http.HttpDebug;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

public class PropertyReader {
    public static String getProperty(Context cxt, String key, String defaultValue) {
        Properties properties = new Properties();
        try {
            if (!HttpDebug.isDebug()) {
                InputStream in = cxt.getAssets().open("property.properties");
                properties.load(in);
            } else {
                InputStream in = cxt.getAssets().open("property_test.properties");
                properties.load(in);
            }

            // The default is returned when the key is absent from the loaded file.
            String value = properties.getProperty(key, defaultValue);
            PrintStream out = System.out;
            return value;
        } catch (Exception e) {
        }
        // Any exception, such as a missing asset, yields null rather than defaultValue.
        return null;
    }
}
