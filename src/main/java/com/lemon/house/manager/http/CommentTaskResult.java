package com.lemon.house.manager.http;

/**
 * Holder handed to the release listeners. CommentTask keeps a single instance and rewrites its
 * fields on each callback.
 */
public class CommentTaskResult {
    public int statusCode = -1;	// the result status code of the task, -1 means the task failed
    public Object resultObj = null;	// the result of the task
    public CommentTask task = null;	// the task instance

    public CommentTaskResult(int statusCode, CommentTask task, Object resultObj) {
	    this.statusCode = statusCode;
	    this.task = task;
	    this.resultObj = resultObj;
    }
}
