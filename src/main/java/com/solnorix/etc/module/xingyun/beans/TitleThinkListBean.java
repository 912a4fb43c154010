/*
 * Wraps the suggestion list under a single data field.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Company names suggested for a keyword.
 */
public class TitleThinkListBean implements Serializable {
    public List<TitleThinkBean> data;
}
