/*
 * Agreement entry pairing a display name with its URL.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 协议条目
 */
public class AgreementItem implements Serializable {
    public String name;
    public String url;
}
