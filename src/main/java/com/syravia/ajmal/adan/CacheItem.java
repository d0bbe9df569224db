package com.syravia.ajmal.adan;

/**
 * One entry of the audio cache, keyed by its URI in AudioCacheMap.
 */
public final class CacheItem {
    DownloadStatus status = DownloadStatus.NONE;
    // The saved playback position, reset from the screen's rewind item.
    int progress;
    // Only the name is kept; the cache directory is added when the path is asked for.
    String fileName = "";
    // True while the downloaded file is in the cache.
    boolean cached;

    static CacheItem empty() {
        return new CacheItem();
    }
}
