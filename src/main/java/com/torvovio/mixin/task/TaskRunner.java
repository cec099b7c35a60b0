/*
 * Runs a Request on an AsyncTask worker thread with the given params. It logs the resulting
 * TaskMessage and hands it to the TaskCallback on the main thread.
 */
package com.torvovio.mixin.task;

import android.os.AsyncTask;

import com.torvovio.core.task.TaskMessage;
import com.torvovio.mixin.callback.TaskCallback;
import com.torvovio.mixin.request.Request;
import com.torvovio.utils.log.LogUtil;

/** Runs the request off the main thread and hands its TaskMessage to the callback on the main thread. */
public class TaskRunner extends AsyncTask<String, Void, TaskMessage> {
    private final Request request;
    private final TaskCallback callback;

    public TaskRunner(Request request, TaskCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected TaskMessage doInBackground(String... params) {
        return request.execute(params);
    }

    @Override
    protected void onPostExecute(TaskMessage tm) {
        // The message is logged through TaskMessage.toString before the callback sees it.
        LogUtil.debug(tm);
        callback.handleTaskMessage(tm);
    }
}
