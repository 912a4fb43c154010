/*
 * Wraps the list of AgreementItem protocols; the list is null until it is set.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 充值协议
 */
public class ProtocolInfo implements Serializable {
    public List<AgreementItem> protocs;
}
