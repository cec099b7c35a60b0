/*
 * Receives a request's TaskMessage, which TaskRunner delivers on the main thread.
 */
package com.torvovio.mixin.callback;

import com.torvovio.core.task.TaskMessage;

public interface TaskCallback {
    void handleTaskMessage(TaskMessage tm);
}
