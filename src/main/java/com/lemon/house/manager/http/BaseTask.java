/*
 * Base AsyncTask that drives an optional progress dialog and two listeners through the task
 * lifecycle. onPreExecute shows the dialog on the UI thread. onPostExecute or onCancelled
 * dismisses it and then notifies the finished or canceled listener. Subclasses supply
 * doInBackground, which returns null here.
 */
package com.lemon.house.manager.http;

import android.os.AsyncTask;

public abstract class BaseTask extends AsyncTask<TaskParam, Object, TaskResult> {

	public ITaskCanceledListener mTaskCanceledListener = null;// 任务取消监听
	public ITaskFinishedListener mTaskFinishedListener = null;// 任务完成监听
	/**
	 * Starts with status -1 and this task as its owner.
	 */
	public TaskResult mTaskResult = new TaskResult(-1, this, null);
	public CustomProgressDialog mProgressDialog = null;

	@Override
	protected TaskResult doInBackground(TaskParam... params) {
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Exceptions from the dialog or a listener are printed and swallowed, so a lifecycle
		// callback never throws.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (mTaskCanceledListener != null) {
				mTaskCanceledListener.onTaskCanceled();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (mTaskFinishedListener != null) {
				mTaskFinishedListener.onTaskFinished(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTTaskCanceledListener(
			ITaskCanceledListener taskCanceledListener) {
		mTaskCanceledListener = taskCanceledListener;
	}

	public void setTaskFinishedListener(
			ITaskFinishedListener taskFinishedListener) {
		mTaskFinishedListener = taskFinishedListener;
	}
}
