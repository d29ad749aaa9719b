/*
 * Stand-in for Google Analytics' logger (play-services-analytics is not served).
 */
package com.google.android.gms.analytics;

public class Logger {

    public interface LogLevel {
        int VERBOSE = 0;
    }

    public int logLevel = -1;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
