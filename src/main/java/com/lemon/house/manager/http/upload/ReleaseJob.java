/*
 * Holds one release's data and listener and mirrors each lifecycle step into both. The on-methods
 * that the manager calls write a state constant into the data's status and then notify the
 * listener if one is set. The job's own state field and task reference are changed separately,
 * through setters.
 */
package com.lemon.house.manager.http.upload;

import android.util.Log;

import com.lemon.house.manager.http.ReleaseData;

public class ReleaseJob {
	
	private static final String TAG = "releaseJob";
	
    public static final int STATE_PREPARING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_UNKNOWN = -1;
    
    private ReleaseData releaseData;
    /**
     * This is separate from the data's status: the on-methods change only the data, and the
     * manager changes this field through setState.
     */
    protected int mState = STATE_PREPARING;
    protected ReleaseTask mTask;
    private ReleaseJobListener releaseJobListener;
    /**
     * Null data is rejected because every on-method writes to it, while the listener may be null.
     */
    public ReleaseJob(ReleaseData releaseData, ReleaseJobListener listener) {
		if(releaseData == null) {
			throw new IllegalArgumentException("releaseData is null");
		}
		this.releaseData = releaseData;
		this.releaseJobListener = listener;
	}
    
    /**
	 * 判断两个Job相同
	 */
	public boolean equals(Object other) {
		// Equality is identity, so any other instance compares unequal even when it holds the same
		// data, and list lookups by equals find only the exact object.
		if (other == this)
			return true;
		if (!(other instanceof ReleaseJob))
			return false;
		
		
		return false;
	}
	public ReleaseData getReleaseData() {
		return releaseData;
	}
	public ReleaseJobListener getReleaseJobListener() {
		return releaseJobListener;
	}
	public int getState() {
		return mState;
	}
	public ReleaseTask getTask() {
		return mTask;
	}
	public ReleaseTask getmTask() {
		return mTask;
	}
	
	protected void onAllJobFinshed() {
		Log.d(TAG, "onAllJobFinshed is called");

		if (releaseJobListener != null) {
			releaseJobListener.uploadAllEnded();
		}
	}
	protected void onJobAdd() {
		// A newly added job gets the same waiting status that onJobWaiting writes.
		releaseData.setStatus(STATE_WAITING);

		if (releaseJobListener != null) {
			releaseJobListener.uploadAdd(this);
		}
	}
	protected void onJobFaild() {

		releaseData.setStatus(STATE_FAILED);

		if (releaseJobListener != null) {
			releaseJobListener.uploadFailed(this);
		}
	}
	
	protected void onJobFinshed() {

		releaseData.setStatus(STATE_FINISHED);

		if (releaseJobListener != null) {
			releaseJobListener.uploadEnded(this);
		}
	}
	
	protected void onJobStart() {
		
		releaseData.setStatus(STATE_RUNNING);

		if (releaseJobListener != null) {
			releaseJobListener.uploadStarted(this);
		}
		
	}
	protected void onJobWaiting() {
		Log.d(TAG, ":onJobWaite");

		releaseData.setStatus(STATE_WAITING);

		if (releaseJobListener != null) {
			releaseJobListener.uploadWait(this);
		}

	}
	public void pause() {
		
	}
	public void resume() {
		
	}
	public void setReleaseData(ReleaseData releaseData) {
		this.releaseData = releaseData;
	}
	public void setReleaseJobListener(ReleaseJobListener releaseJobListener) {
		this.releaseJobListener = releaseJobListener;
	}
	public void setState(int mState) {
		this.mState = mState;
	}
	public void setTask(ReleaseTask task) {
		this.mTask = task;
		
	}
	public void setmTask(ReleaseTask mTask) {
		this.mTask = mTask;
	}
	protected void updateProgress(long progress ) {
		// The amount is added to the stored progress, so callers pass an increment rather than a
		// total; for example, calls with 300 and then 200 raise it by 500.
		releaseData.setProgress(releaseData.getProgress()+progress);
		
		if(releaseJobListener != null) {
			releaseJobListener.updateProgress(this);
		}
	}
}
