/*
 * Serializable wrapper around one list of url strings.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Several photo urls of one upload.
 */
public class EtcMultiPicInfo implements Serializable {
    public List<String> picUrls;
}
