/*
 * Mutable task outcome: status code, the producing task, and a parsed object that may be null.
 */
package com.lemon.house.manager.http;

public class TaskResult {
    public int statusCode;
    public BaseTask task;
    public Object resultObj;

    public TaskResult(int statusCode, BaseTask task, Object resultObj) {
        super();
        this.statusCode = statusCode;
        this.task = task;
        this.resultObj = resultObj;
    }

}
