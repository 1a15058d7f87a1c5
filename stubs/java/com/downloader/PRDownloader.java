/*
 * Stand-in for the PRDownloader library (not served by any registry here): downloads a URL into
 * dirPath/fileName on a background thread, creating the folder, and reports progress, completion
 * and errors on the main thread.
 */
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    private static final AtomicInteger ids = new AtomicInteger();

    /**
     * Does nothing here, so the config is never read, unlike PRDownloader, whose initialize sets
     * the library up with it.
     */
    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static Request download(String url, String dirPath, String fileName) {
        return new Request(url, dirPath, fileName);
    }

    public static class Request {
        private final String url, dirPath, fileName;
        private final Handler main = new Handler(Looper.getMainLooper());
        private OnStartOrResumeListener onStartOrResumeListener;
        private OnProgressListener onProgressListener;

        Request(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Request build() {
            return this;
        }

        public Request setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStartOrResumeListener = listener;
            return this;
        }

        /**
         * The listener is dropped, and there is no pause call here, so onPause never fires, unlike
         * PRDownloader, which reports pauses to it.
         */
        public Request setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        /**
         * The listener is dropped, and there is no cancel call here, so onCancel never fires.
         */
        public Request setOnCancelListener(OnCancelListener listener) {
            return this;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            onProgressListener = listener;
            return this;
        }

        public int start(OnDownloadListener listener) {
            new Thread(() -> {
                File dir = new File(dirPath);
                File temp = new File(dir, fileName + ".temp");
                try {
                    dir.mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    long total = connection.getContentLengthLong();
                    if (onStartOrResumeListener != null) {
                        main.post(onStartOrResumeListener::onStartOrResume);
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            Progress progress = new Progress(done, total);
                            if (onProgressListener != null) {
                                main.post(() -> onProgressListener.onProgress(progress));
                            }
                        }
                    }
                    if (!temp.renameTo(new File(dir, fileName))) {
                        throw new java.io.IOException("Cannot write " + fileName);
                    }
                    main.post(listener::onDownloadComplete);
                } catch (Exception e) {
                    temp.delete();
                    main.post(() -> listener.onError(new Error(e)));
                }
            }).start();
            return ids.incrementAndGet();
        }
    }
}
