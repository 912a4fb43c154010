/*
 * Holds a single bubble text string.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 气泡文案
 */
public class BubbleTextBean implements Serializable {
    public String bubbleText;
}
