package com.syravia.ajmal.adan;

/**
 * Where a cached item stands; the names travel in the STATUS_CHANGE broadcast.
 */
public enum DownloadStatus {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR
}
