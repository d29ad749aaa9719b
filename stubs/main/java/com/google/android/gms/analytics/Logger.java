/*
 * Stand-in for Google Analytics' logger (play-services-analytics is not served).
 */
package com.google.android.gms.analytics;

public class Logger {

    public interface LogLevel {
        int VERBOSE = 0;
        int INFO = 1;
        int WARNING = 2;
        int ERROR = 3;
    }

    public int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
