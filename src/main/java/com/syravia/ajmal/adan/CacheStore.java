package com.syravia.ajmal.adan;

/**
 * The audio cache as AudioCacheService uses it: the service both holds one and answers for one.
 */
public interface CacheStore {
    CacheItem getItem(String uri);

    String getCacheDirectory();

    void setCacheCallback(CacheCallback callback);

    void setProgress(String uri, int progress);

    void setProgressStatus(String uri, int progress, DownloadStatus status);

    void setStatus(String uri, DownloadStatus status);

    void setFilePath(String uri, String path);

    void setFlag(String uri, boolean flag);

    boolean containsItem(String uri);

    boolean isCached(String uri);

    DownloadStatus getStatus(String uri);

    String getFilePath(String uri);

    String getItemName(String uri);

    String createFileName(String uri);
}
