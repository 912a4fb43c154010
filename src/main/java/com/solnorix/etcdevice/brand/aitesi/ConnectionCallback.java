/*
 * Reports the result of a connection attempt: success, or failure with an error text.
 */
package com.solnorix.etcdevice.brand.aitesi;

public interface ConnectionCallback {
    void onSuccess();
    void onFailure(String error);
}
