/*
 * Tracks download state per URI behind CacheStore. setStatus is the only setter that adds an
 * entry; the other setters change existing entries only, and readers fall back to
 * CacheItem.empty() for unknown URIs. Status changes go to one optional callback. writeToParcel
 * and CREATOR move the entries field by field, so their order must stay the same.
 */
package com.syravia.ajmal.adan;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per URI. It is Parcelable because it travels to AudioCacheSaver
 * and comes back from AudioCacheLoader.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * The map has no Context, so AudioCacheService sets this in onCreate, before it downloads
     * anything. Static because a loaded map replaces the service's instance.
     */
    static String cacheDirectory = "";

    private final Map<String, CacheItem> items = new HashMap<>();
    /**
     * Not written to the Parcel, so a map rebuilt by CREATOR has no callback until
     * setCacheCallback is called again.
     */
    private CacheCallback callback;

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // Falling back to an empty item means unknown URIs need no null checks in isCached,
        // getStatus or getFilePath.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirectory() {
        return cacheDirectory;
    }

    @Override
    public void setCacheCallback(CacheCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setProgress(String uri, int progress) {
        CacheItem item = items.get(uri);
        if (item != null) {
            item.progress = progress;
        }
    }

    @Override
    public void setProgressStatus(String uri, int progress, DownloadStatus status) {
        // setStatus runs first because it creates a missing entry; in the other order the first
        // progress of a new URI would be dropped.
        setStatus(uri, status);
        setProgress(uri, progress);
    }

    // The first status set for a URI adds its item, so a new download is followed from QUEUED on.
    @Override
    public void setStatus(String uri, DownloadStatus status) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        // Setting the same status again changes nothing and does not notify the callback.
        if (item.status != status) {
            item.status = status;
            if (callback != null) {
                callback.onStatusChanged(uri, status);
            }
        }
    }

    @Override
    public void setFilePath(String uri, String path) {
        CacheItem item = items.get(uri);
        if (item != null) {
            item.fileName = path;
        }
    }

    @Override
    public void setFlag(String uri, boolean flag) {
        CacheItem item = items.get(uri);
        if (item != null) {
            item.cached = flag;
        }
    }

    @Override
    public boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).cached;
    }

    @Override
    public DownloadStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public String getFilePath(String uri) {
        String fileName = getItem(uri).fileName;
        // An empty name gives "" instead of the bare cache directory.
        return fileName.length() > 0 ? new File(cacheDirectory, fileName).getPath() : "";
    }

    @Override
    public String getItemName(String uri) {
        return getItem(uri).fileName;
    }

    // The URL's own file name keeps its extension; the hash keeps equal names of different URIs apart.
    @Override
    public String createFileName(String uri) {
        // A URL ending in /song.mp3 gives the hex hash, "_", then song.mp3; a negative hash comes
        // out as eight hex digits with no minus sign.
        return Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count goes first so createFromParcel knows how many entries follow.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            // Stored by name and read back with valueOf, so renaming a DownloadStatus constant
            // makes earlier saved files fail to load.
            out.writeString(item.status.name());
            out.writeInt(item.progress);
            out.writeString(item.fileName);
            // The flag is written as 1 or 0 and read back as any nonzero value meaning true.
            out.writeInt(item.cached ? 1 : 0);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Counting down from the stored size reads exactly as many entries as writeToParcel
            // wrote.
            for (int count = in.readInt(); count > 0; count--) {
                String uri = in.readString();
                CacheItem item = new CacheItem();
                item.status = DownloadStatus.valueOf(in.readString());
                item.progress = in.readInt();
                item.fileName = in.readString();
                item.cached = in.readInt() != 0;
                map.items.put(uri, item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
