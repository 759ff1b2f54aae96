package com.lemon.house.manager.http.common;

import com.lemon.house.manager.http.upload.AbsReleaseAsyncTask;

/**
 * The app's background task (the update download): doInBackground on a worker thread, progress,
 * result and cancel delivered through AbsReleaseAsyncTask's handler. Each instance can be executed
 * only once.
 */
public abstract class AsyncTask<Params, Progress, Result> extends AbsReleaseAsyncTask<Params, Progress, Result> {
}
