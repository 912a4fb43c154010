/*
 * Reply data with a protocol list and sign flags kept as text.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Protocols of the invoice platform and whether the user has signed them.
 */
public class XingyunProtocInfo implements Serializable {
    public String autoSelect, agreement;
    public List<XingyunAgreementItem> protocs;

    /**
     * Only the exact lowercase text "true" counts as signed; null, "TRUE" or "1" all read false.
     */
    public boolean isAgreement() {
        return "true".equals(agreement);
    }
}
