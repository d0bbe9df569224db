package com.syravia.ajmal.adan;

/**
 * A background lookup the screen may drop. AsyncTask.cancel(boolean) is final and returns
 * boolean, so the tasks satisfy this without writing it themselves.
 */
interface CancellableTask
{

    boolean cancel(boolean mayInterruptIfRunning);
}
