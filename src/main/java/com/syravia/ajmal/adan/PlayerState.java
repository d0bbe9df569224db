package com.syravia.ajmal.adan;

/**
 * The names travel in STATE_CHANGED broadcasts and preferences and are read back with valueOf,
 * so they keep this spelling.
 */
enum PlayerState
{
    Stopped, Preparing, Playing, Paused
}
