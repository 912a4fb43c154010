/*
 * Holds one static Callback slot that any class can read or replace.
 */
package com.aldaria.lw.etc.f;

import com.aldaria.lw.etc.e.Callback;

public class ClientHolder {
    public static Callback callback;
}
