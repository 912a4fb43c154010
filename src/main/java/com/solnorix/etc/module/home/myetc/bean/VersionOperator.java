/*
 * Serializable holder for four comparison bounds, each kept as a string.
 */
package com.solnorix.etc.module.home.myetc.bean;

import java.io.Serializable;

public class VersionOperator implements Serializable {

    public String eq;//=
    public String ne;//!=
    public String le;//<=
    public String ge;//>=
}
