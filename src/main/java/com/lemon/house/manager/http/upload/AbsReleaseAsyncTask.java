/*
 * Runs one background computation per instance on a single shared worker thread and delivers the
 * outcome through a handler bound to the thread that first loaded the class. execute moves the
 * status from PENDING to RUNNING, calls onPreExecute on the caller's thread, stores the parameters
 * in the worker and queues the future. The worker runs doInBackground, and the future's done hook
 * then posts either a result message or a cancel message. The handler calls finish, which calls
 * onPostExecute and marks the task FINISHED, or it calls onCancelled. publishProgress reaches
 * onProgressUpdate through the same handler, and each instance may execute only once.
 */
package com.lemon.house.manager.http.upload;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbsReleaseAsyncTask<Params, Progress, Result> {
	/**
	 * With one thread and a FIFO queue, tasks of every subclass run strictly one after another, in
	 * the order they were submitted.
	 */
	private static final int CORE_POOL_SIZE = 1;
	private static final int MAXIMUM_POOL_SIZE = 1;
	private static final int KEEP_ALIVE = 0;

	private static final String LOG_TAG = "DownloadAsyncTask";

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCEL = 0x3;

	/**
	 * The queue is unbounded, so queued tasks are never refused for lack of room, and cancel
	 * removes a future that is still waiting here.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>();

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {

		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// The counter starts at 1, so the first pool thread is named DownTask #1.
			return new Thread(r, "DownTask #" + mCount.getAndIncrement());
		}
	};

	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sWorkQueue, sThreadFactory);

	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * that thread must have one, and every callback routed below runs on it.
	 */
	private static final InternalHandler sHandler = new InternalHandler();

	/**
	 * Only cancel sets this, and finish reads it to turn a late result into null.
	 */
	private boolean isCancelled = false;
	private volatile Status mStatus = Status.PENDING;

	private final WorkerRunnable<Params, Result> mWorker = new WorkerRunnable<Params, Result>() {
		public Result call() throws Exception {
			// Background priority applies to the pool thread only, so the handler's thread keeps
			// precedence.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			return doInBackground(mParams);
		}
	};

	/**
	 * done runs on whichever thread completes the future: the pool thread after doInBackground
	 * returns, or the thread that calls cancel.
	 */
	private final FutureTask<Result> mFuture = new FutureTask<Result>(mWorker) {
		@SuppressWarnings("unchecked")
		@Override
		protected void done() {
			Result result = null;
			try {
				// get does not block here, because done runs only after the future has completed.
				result = get();
			} catch (InterruptedException e) {
				Log.w(LOG_TAG, e);
			} catch (ExecutionException e) {
				// A failure inside doInBackground is rethrown on the completing thread instead of
				// reaching the handler, so onPostExecute is not called.
				throw new RuntimeException(
						"An error occured while executing doInBackground()",
						e.getCause());
			} catch (CancellationException e) {
				// The cancel message carries a null data array, which the handler's cancel branch
				// never reads; finish is not reached, so onPostExecute is skipped.
				sHandler.obtainMessage(MESSAGE_POST_CANCEL,
						new AsyncTaskResult<Result>(AbsReleaseAsyncTask.this,
								(Result[]) null)).sendToTarget();
				return;
			} catch (Throwable t) {
				throw new RuntimeException(
						"An error occured while executing doInBackground()", t);
			}
			// The result is wrapped as a one-element array, and the handler reads element 0.
			sHandler.obtainMessage(MESSAGE_POST_RESULT,
					new AsyncTaskResult<Result>(AbsReleaseAsyncTask.this,
							result)).sendToTarget();
		}
	};

	private void finish(Result result) {
		// A task cancelled after doInBackground has already returned still posts a result message,
		// and this turns that result into null.
		if (isCancelled()) {
			result = null;
		}
		onPostExecute(result);
		// The status becomes FINISHED only after onPostExecute returns, so code inside
		// onPostExecute still sees RUNNING.
		mStatus = Status.FINISHED;
	}

	/**
	 * A task still queued is removed and its future cancelled, so get() ends and onCancelled
	 * comes through the handler, returning true. Otherwise FutureTask.cancel decides, returning
	 * false if the task already completed. isCancelled is set in both cases.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean result = true;
		// The flag is set before the queue check, so a result that is already posted but not yet
		// handled is nulled by finish.
		isCancelled = true;
		if (sWorkQueue.remove(mFuture)) {
			mFuture.cancel(mayInterruptIfRunning);
		} else {
			result = mFuture.cancel(mayInterruptIfRunning);
		}

		return result;
	}

	protected abstract Result doInBackground(Params... params);

	public final AbsReleaseAsyncTask<Params, Progress, Result> execute(
			Params... params) {
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task: the task is already running.");

			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed (a task can be executed only once)");

			case PENDING:
				break;
			}
		}

		// The status changes before onPreExecute runs, so a second execute called from inside
		// onPreExecute throws.
		mStatus = Status.RUNNING;

		onPreExecute();

		// The parameters must be stored before the future is queued, because handing it to the
		// executor is what makes them visible to the pool thread.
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

	protected void onCancelled() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * This is meant to be called from doInBackground; the values pass through the handler, so
	 * onProgressUpdate runs on the handler's thread and not on the pool thread.
	 */
	protected final void publishProgress(Progress... values) {
		sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
				new AsyncTaskResult<Progress>(this, values)).sendToTarget();
	}

	public static enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static class InternalHandler extends Handler {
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
				result.mTask.onCancelled();
			}
		}
	}

	private static abstract class WorkerRunnable<Params, Result> implements
			Callable<Result> {
		/**
		 * execute fills this just before the future is queued.
		 */
		Params[] mParams;
	}

	/**
	 * Pairs a task with its payload so that the single static handler can route messages for any
	 * instance.
	 */
	private static class AsyncTaskResult<Data> {
		final AbsReleaseAsyncTask mTask;
		final Data[] mData;

		AsyncTaskResult(AbsReleaseAsyncTask task, Data... data) {
			this.mTask = task;
			this.mData = data;
		}
	}
}
