package com.syravia.ajmal.adan;

/**
 * Where a track comes from, named after the type strings of R.array.Audio57356_track_types.
 */
enum SourceType
{
    ASSET, FILE, URL, STREAM, RSS;

    final boolean isLiveStream()
    {
        return this == STREAM;
    }

    /**
     * The array holds lower-case names. An unknown or missing name counts as a bundled asset,
     * which is what the shipped arrays hold.
     */
    static SourceType fromTrackType(String type)
    {
        for (SourceType sourceType : values())
        {
            if (sourceType.name().equalsIgnoreCase(type))
            {
                return sourceType;
            }
        }
        return ASSET;
    }
}
