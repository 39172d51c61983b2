package com.zenlelix.frontend.http;

/**
 * Hooks of one download; HttpDownloader calls them on the main looper. The base bodies do nothing.
 */
public class FileDownloadCallback<T> {
    public void onLoading(long contentLength, long downloadedBytes) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int code, String strMsg) {
    }
}
