/*
 * Callback that BaseTask.onCancelled runs after dismissing its progress dialog.
 */
package com.lemon.house.manager.http;

/**
 * 任务取消监听
 */
public interface ITaskCanceledListener {
    void onTaskCanceled();
}
