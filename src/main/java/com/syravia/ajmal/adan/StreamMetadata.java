/*
 * Immutable holder for the seven values StreamInfoTask.parseStatusPage reads from a status line.
 * Each field is set once in the constructor and only read back by its getter. Every failed lookup
 * gets the one shared instance from empty().
 */
package com.syravia.ajmal.adan;

/**
 * What a SHOUTcast server reports on its status page /7.html.
 */
final class StreamMetadata
{

    /**
     * MetadataDialogCallback tells a failed lookup by comparing against this one instance.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    /**
     * These follow the status line's order, and the constructor takes them in the same order, so
     * parseStatusPage's fields[0] to fields[6] map one to one.
     */
    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle)
    {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * This always returns the same object, so a real page that parses to zeros and an empty title
     * still differs by reference.
     */
    static StreamMetadata empty()
    {
        return EMPTY;
    }

    final int getCurrentListeners()
    {
        return currentListeners;
    }

    final int getStreamStatus()
    {
        return streamStatus;
    }

    final int getPeakListeners()
    {
        return peakListeners;
    }

    final int getMaxListeners()
    {
        return maxListeners;
    }

    final int getUniqueListeners()
    {
        return uniqueListeners;
    }

    final int getBitrate()
    {
        return bitrate;
    }

    final String getSongTitle()
    {
        return songTitle;
    }
}
