/*
 * Listener with a single no-argument completion hook, onFinish.
 */
package com.syviNo.bleapi;

public interface FinishListener {
    void onFinish();
}
