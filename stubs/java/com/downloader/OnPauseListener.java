/*
 * Part of the stand-in for the PRDownloader library (not served by any registry here).
 */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
