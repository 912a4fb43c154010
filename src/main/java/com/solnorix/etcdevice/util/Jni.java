/*
 * Loads the native cardsdk library when the class initialises; getRandom is implemented natively.
 */
package com.solnorix.etcdevice.util;

import android.util.Log;

public class Jni {

    static {
        System.loadLibrary("cardsdk");
        Log.e("JNI_SDK", "loadLibrary cardsdk over");
    }

    public static native String getRandom(int i, String str);
}
