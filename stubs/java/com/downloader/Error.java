/*
 * Part of the stand-in for the PRDownloader library (not served by any registry here).
 */
package com.downloader;

public class Error {
    private final Exception cause;

    public Error(Exception cause) {
        this.cause = cause;
    }

    public Exception getCause() {
        return cause;
    }
}
