package com.syravia.ajmal.adan;

/**
 * Receives the tags a MetadataLoadTask or FileInfoTask has read, on the main thread.
 */
interface MetadataCallback
{

    void onMetadataLoaded(TrackMetadata metadata);
}
