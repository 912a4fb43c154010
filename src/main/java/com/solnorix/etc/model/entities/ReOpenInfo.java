/*
 * Reopen rules after cancelling: an opened flag kept as text, and a list of TimeRule ranges, each
 * giving from, to and amount as strings.
 */
package com.solnorix.etc.model.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 注销后重新开通的规则
 */
public class ReOpenInfo implements Serializable {
    public String opened;
    public List<TimeRule> timeRuleList;

    public static class TimeRule implements Serializable {
        public String from;
        public String to;
        public String amount;
    }
}
