/*
 * Pairs a NoUnderlineClickableSpan with two int positions, storing all three as given, with no
 * check that start is at most end.
 */
package com.solnorix.etc.module.road.beans;

import com.solnorix.etc.module.road.link.NoUnderlineClickableSpan;

public class RoadSpanInfo {

    public NoUnderlineClickableSpan span;
    public int start;
    public int end;

    public RoadSpanInfo(NoUnderlineClickableSpan span, int start, int end) {
        this.span = span;
        this.start = start;
        this.end = end;
    }
}
