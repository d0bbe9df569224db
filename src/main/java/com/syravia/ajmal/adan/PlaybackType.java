package com.syravia.ajmal.adan;

/**
 * How a remote file is played. This build only streams it.
 */
enum PlaybackType
{
    STREAM
}
