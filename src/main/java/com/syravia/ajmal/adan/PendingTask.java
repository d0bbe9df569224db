package com.syravia.ajmal.adan;

/**
 * An action that LifecycleHooks may hold back before running it.
 */
interface PendingTask
{

    void run();
}
