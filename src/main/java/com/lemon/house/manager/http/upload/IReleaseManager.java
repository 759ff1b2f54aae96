/*
 * Contract for a manager that lists, removes and updates release jobs.
 */
package com.lemon.house.manager.http.upload;

import java.util.ArrayList;

public interface IReleaseManager {
	public ArrayList<ReleaseJob> getAllJobs();
	public boolean removeJob(ReleaseJob job);
	public void updateJob();
}
