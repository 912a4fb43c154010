/*
 * Bundles one FrameMeta and one SessionState, both created with the context.
 */
package com.syviNo.bleapi.frame;

public class ProtocolContext {
    public FrameMeta meta = new FrameMeta();
    public SessionState session = new SessionState();
}
