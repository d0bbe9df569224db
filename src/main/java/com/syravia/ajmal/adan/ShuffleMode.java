package com.syravia.ajmal.adan;

/**
 * The names are saved in preferences and read back with valueOf, so they must not change.
 */
enum ShuffleMode
{
    SEQUENTIAL, SHUFFLE
}
