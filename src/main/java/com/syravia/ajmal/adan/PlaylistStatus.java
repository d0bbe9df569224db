package com.syravia.ajmal.adan;

/**
 * The last thing Audio57356_PlaylistManager did. The names travel in the ERROR broadcast's STATUS
 * extra and are read back with valueOf.
 */
enum PlaylistStatus
{
    IDLE, LOADED, NOT_LOADED, SAVED, ERROR_SAVING, EXPANDING, EXPANDED, ERROR_EXPANDING
}
