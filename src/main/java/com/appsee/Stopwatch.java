/*
 * Nothing is synchronized, so one thread should drive each instance.
 */
package com.appsee;

// Named timer: sums the time between start() and stop() and logs the total.
class Stopwatch {
    private final String name;
    private long startedAt;
    private long total;
    private int count;

    Stopwatch(String name) {
        this.name = name;
    }

    void start() {
        startedAt = Clock.now();
    }

    void stop() {
        // A startedAt of 0 means not running, so a stop without a start, or a second stop, adds
        // nothing.
        if (startedAt != 0) {
            total += Clock.now() - startedAt;
            count++;
            startedAt = 0;
        }
    }

    void reset() {
        startedAt = 0;
        total = 0;
        count = 0;
    }

    void log() {
        if (count > 0) {
            // Prints the average with integer division: three runs totalling 100 ms log as name 3
            // x 33 ms.
            AppseeLog.log(name + " " + count + " x " + (total / count) + " ms", 1);
        }
    }
}
