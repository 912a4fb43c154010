/*
 * A one-way flag guarded by the instance lock: after finish, isFinished returns true on any
 * thread.
 */
package com.solnorix.etc.widget;

class Process {
    private boolean finished;

    synchronized boolean isFinished() {
        return finished;
    }

    synchronized void finish() {
        finished = true;
    }
}
