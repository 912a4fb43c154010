package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 挽留原因
 */
public class RetainReasonBean implements Serializable {
}
