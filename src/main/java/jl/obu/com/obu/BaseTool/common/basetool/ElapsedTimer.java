/*
 * Measures wall-clock milliseconds since the latest start() call with System.currentTimeMillis, so
 * system clock changes affect the result.
 */
package jl.obu.com.obu.BaseTool.common.basetool;

public class ElapsedTimer {

    private long startTime;

    public ElapsedTimer() {
        startTime = -1;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public long elapsedMillis() {
        long endTime = System.currentTimeMillis();
        return endTime - startTime;
    }

}
