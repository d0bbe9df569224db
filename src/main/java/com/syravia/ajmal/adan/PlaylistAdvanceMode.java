package com.syravia.ajmal.adan;

/**
 * Why Playlist.next is called: MANUAL for the user's next button, AUTOMATIC when a track ended.
 * Only AUTOMATIC honours repeating one track and stopping after the last one.
 */
enum PlaylistAdvanceMode
{
    MANUAL, AUTOMATIC
}
