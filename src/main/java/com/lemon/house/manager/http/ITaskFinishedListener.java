package com.lemon.house.manager.http;

/**
 * 任务完成监听
 */
public interface ITaskFinishedListener {

    /**
     * 任务完成
     *
     * @param result 返回结果
     */
    void onTaskFinished(TaskResult result);
}
