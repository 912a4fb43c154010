package com.solnorix.etc.model.entities;

import java.io.Serializable;

/**
 * 气泡文字
 */
public class BubbleTextBean implements Serializable {
    public String bubbleText;
}
