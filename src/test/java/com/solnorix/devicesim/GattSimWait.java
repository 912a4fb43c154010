package com.solnorix.devicesim;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/** waits (up to 30 s) for a condition the simulated device brings about on its own thread */
public final class GattSimWait {
    private GattSimWait() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            GattSim.pause(20);
        }
    }
}
