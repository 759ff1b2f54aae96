package com.lemon.house.manager.http.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground on a worker thread and delivers onProgressUpdate, onPostExecute and
 * onCancelled on the main thread, like android.os.AsyncTask. Each instance can be executed only
 * once.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	private static final String LOG_TAG = "AsyncTask";

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCEL = 0x3;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {

		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(sThreadFactory);

	private static InternalHandler sHandler;

	private volatile boolean isCancelled = false;
	private volatile Status mStatus = Status.PENDING;

	private final WorkerRunnable<Params, Result> mWorker = new WorkerRunnable<Params, Result>() {
		public Result call() throws Exception {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			return doInBackground(mParams);
		}
	};

	private final FutureTask<Result> mFuture = new FutureTask<Result>(mWorker) {
		@Override
		protected void done() {
			Result result = null;
			try {
				result = get();
			} catch (InterruptedException e) {
				Log.w(LOG_TAG, e);
			} catch (ExecutionException e) {
				throw new RuntimeException(
						"An error occured while executing doInBackground()",
						e.getCause());
			} catch (CancellationException e) {
				getHandler().obtainMessage(MESSAGE_POST_CANCEL,
						new AsyncTaskResult<Result>(AsyncTask.this)).sendToTarget();
				return;
			}
			getHandler().obtainMessage(MESSAGE_POST_RESULT,
					new AsyncTaskResult<Result>(AsyncTask.this, result)).sendToTarget();
		}
	};

	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new InternalHandler();
		}
		return sHandler;
	}

	/**
	 * A cancelled task gets onCancelled instead of onPostExecute.
	 */
	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled();
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		isCancelled = true;
		return mFuture.cancel(mayInterruptIfRunning);
	}

	protected abstract Result doInBackground(Params... params);

	/**
	 * Allowed only once. onPreExecute runs on the caller's thread before the work is queued.
	 */
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed (a task can be executed only once)");
			default:
				break;
			}
		}

		mStatus = Status.RUNNING;

		onPreExecute();

		mWorker.mParams = params;
		sExecutor.execute(mFuture);

		return this;
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	public final Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}

	public final Status getStatus() {
		return mStatus;
	}

	public final boolean isCancelled() {
		return isCancelled;
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	/**
	 * Called from doInBackground; the values reach onProgressUpdate on the main thread.
	 */
	protected final void publishProgress(Progress... values) {
		if (!isCancelled()) {
			getHandler().obtainMessage(MESSAGE_POST_PROGRESS,
					new AsyncTaskResult<Progress>(this, values)).sendToTarget();
		}
	}

	public static enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static class InternalHandler extends Handler {

		InternalHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				result.mTask.finish(result.mData[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.mTask.onProgressUpdate(result.mData);
				break;
			case MESSAGE_POST_CANCEL:
				if (result.mTask.mStatus != Status.FINISHED) {
					result.mTask.mStatus = Status.FINISHED;
					result.mTask.onCancelled();
				}
				break;
			}
		}
	}

	private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
		Params[] mParams;
	}

	private static class AsyncTaskResult<Data> {
		@SuppressWarnings("rawtypes")
		final AsyncTask mTask;
		final Data[] mData;

		@SuppressWarnings("rawtypes")
		AsyncTaskResult(AsyncTask task, Data... data) {
			this.mTask = task;
			this.mData = data;
		}
	}
}
