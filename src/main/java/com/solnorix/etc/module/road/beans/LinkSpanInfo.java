/*
 * Pairs a clickable span with the start and end offsets of the text range it covers.
 */
package com.solnorix.etc.module.road.beans;

import com.solnorix.etc.module.road.link.NoUnderlineLinkSpan;

public class LinkSpanInfo {
    public NoUnderlineLinkSpan link;
    public int start;
    public int end;

    public LinkSpanInfo(NoUnderlineLinkSpan linkSpan, int starts, int ends) {
        this.link = linkSpan;
        this.start = starts;
        this.end = ends;
    }
}
