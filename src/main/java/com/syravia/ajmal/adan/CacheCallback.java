package com.syravia.ajmal.adan;

/**
 * Told by the cache store whenever an item's status changes.
 */
public interface CacheCallback {
    void onStatusChanged(String uri, DownloadStatus status);
}
