/*
 * A single no-argument notification that some asynchronous work has finished.
 */
package com.aldaria.lw.etc.e;

/**
 * Completion callback with no arguments, held in static fields of EtcClient and ClientHolder.
 */
public interface Callback {

    void onComplete();
}
