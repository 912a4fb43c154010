/*
 * Holds the rights-package flag and a url, both as plain strings.
 */
package com.solnorix.etc.module.debitcard.bean;

import java.io.Serializable;

/**
 * Whether the user has the rights package.
 */
public class RightPackageInfo implements Serializable {
    public String showRightPackage, url;
}
