/*
 * Plain holder of five public fields with no behaviour of its own.
 */
package com.syviNo.bleapi.frame;

class FrameMeta {
    public int total;
    public int length;
    public String tag;
    public int seqNo;
    public String name;
}
