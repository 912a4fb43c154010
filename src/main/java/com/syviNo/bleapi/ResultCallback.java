/*
 * Status callback whose success, progress and failure hooks do nothing unless overridden.
 */
package com.syviNo.bleapi;

public class ResultCallback<T> {

    public void onSuccess() { }

    public void onProgress(int step, int maxStep) {  }

    public void onFailure(int errCode, String message) {  }

}
