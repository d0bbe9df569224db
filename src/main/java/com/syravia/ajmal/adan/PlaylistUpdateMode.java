package com.syravia.ajmal.adan;

/**
 * How a playlist is kept up to date. The screen only builds automatically updated lists.
 */
enum PlaylistUpdateMode
{
    AUTOMATIC
}
