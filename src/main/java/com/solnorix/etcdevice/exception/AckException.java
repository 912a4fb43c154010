/*
 * Checked exception that carries an ObuAckStatusCode and takes that code's message as its own.
 */
package com.solnorix.etcdevice.exception;

import com.solnorix.etcdevice.brand.jingyi.exception.ObuAckStatusCode;

public class AckException extends Exception {
    private ObuAckStatusCode mObuAckStatusCode;

    /**
     * A null status code throws NullPointerException here, because getMessage is called before the
     * field is set.
     */
    public AckException(ObuAckStatusCode obuAckStatusCode) {
        super(obuAckStatusCode.getMessage());
        this.mObuAckStatusCode = obuAckStatusCode;
    }

    public ObuAckStatusCode getObuAckStatusCode() {
        return mObuAckStatusCode;
    }
}
