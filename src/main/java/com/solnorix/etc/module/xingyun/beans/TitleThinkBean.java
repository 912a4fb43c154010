/*
 * A single public string holding one suggested company name.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * A company name suggested while a title is typed.
 */
public class TitleThinkBean implements Serializable {
    public String companyName;
}
