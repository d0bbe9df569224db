package com.syravia.ajmal.adan;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells its listener on the main thread once the
 * file is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    final DeleteListener listener;

    FileDeleteTask(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {
        if (deleted) {
            listener.onDeleted();
        }
    }
}
