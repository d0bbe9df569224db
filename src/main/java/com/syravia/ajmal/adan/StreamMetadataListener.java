package com.syravia.ajmal.adan;

/**
 * Receives a live stream's status from a StreamInfoTask, on the main thread.
 */
interface StreamMetadataListener
{

    void onMetadataReceived(StreamMetadata metadata);
}
