/*
 * Keeps download messages in one shared static string that getLog returns whole.
 */
package com.talrodex.download.util;

public class MyDownloadLog {

    public static String log = "downloadLog: \n \n";

    public static String getLog(){
        return log;
    }

    /**
     * Each entry gets two dashed separator lines before it, and no newline is added after the
     * content.
     */
    public static void log(String content){
        log = log + "-------------------------------------------------------------------------\n";
        log = log +"-------------------------------------------------------------------------\n";
        log = log + content;
    }
}
