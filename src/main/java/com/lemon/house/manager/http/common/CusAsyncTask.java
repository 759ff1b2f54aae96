package com.lemon.house.manager.http.common;

/**
 * A task that a CustomProgressDialog can be bound to, so that cancelling the dialog cancels it
 * (cancel(boolean) of AsyncTask).
 */
public abstract class CusAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
