/*
 * A single public field filled from the bind reply, with no checks or defaults.
 */
package com.solnorix.etc.module.xingyun.beans;

import java.io.Serializable;

/**
 * Answer to binding a card: the user type the card is bound under.
 */
public class BindCardBean implements Serializable {
    public String userType;
}
