/*
 * Abstract callback with separate hooks for an error message and for cancellation.
 */
package com.syviNo.bleapi;

public abstract class FailureCallback<T> {

    public abstract void onError(String errMsg);

    public abstract void onCancel();

}
