/*
 * Sums wall-clock time across start/pause pairs. A pause without a preceding start, or after the
 * clock moved backwards, adds nothing.
 */
package com.quasalio.base;

/**
 * 耗时计算工具
 */
public class ElapsedTimer {
    private long startTime;
    private long accumulatedTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void pause() {
        if (startTime <= 0) {
            return;
        }

        long endTime = System.currentTimeMillis();
        // startTime stays set on this path, so a later pause can still count the interval.
        if (endTime <= startTime) {
            return;
        }
        accumulatedTime += (endTime - startTime);
        startTime = 0L;
    }
}
