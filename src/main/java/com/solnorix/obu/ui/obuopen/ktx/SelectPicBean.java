/*
 * Serializable holder for a selected picture's card number and model, both defaulting to empty
 * strings.
 */
package com.solnorix.obu.ui.obuopen.ktx;

import java.io.Serializable;

/**
 * Describe:选择图片信息
 */
public class SelectPicBean implements Serializable {
    public String cardNo = "";
    public String model = "";
}
