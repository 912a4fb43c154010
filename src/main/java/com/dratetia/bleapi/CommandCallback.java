/*
 * Optional command hooks with empty defaults, so callers override only what they need.
 */
package com.dratetia.bleapi;

public  class CommandCallback<T> {
    public void onDone() {}
    public void onProgress(int progress, int total) {}
    public void onError(int error_code, String error_msg) {}
}
