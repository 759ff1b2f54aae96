/*
 * Receives a release job's add, wait, start, end, failure and progress events, plus one event when
 * no active jobs remain.
 */
package com.lemon.house.manager.http.upload;

public interface ReleaseJobListener {
	public void uploadAdd(ReleaseJob job);
	public void uploadWait(ReleaseJob job);
	public void uploadStarted(ReleaseJob job);
	public void uploadEnded(ReleaseJob job);
	public void uploadAllEnded();
	public void uploadFailed(ReleaseJob job);
	public void updateProgress(ReleaseJob job);
}
