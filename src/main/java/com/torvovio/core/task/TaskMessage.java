/*
 * Result of one pay-server request: a status plus the answer's data and message. Request.execute
 * builds it and a TaskCallback receives it.
 */
package com.torvovio.core.task;

public class TaskMessage {
    public enum TaskStatus {
        SUCCESS, UNKNOWN, FAIL, TIMEOUT
    }

    public TaskStatus taskStatus;
    public String resp_data;
    public String resp_msg;

    public TaskMessage(TaskStatus taskStatus, String resp_data, String resp_msg) {
        this.taskStatus = taskStatus;
        this.resp_data = resp_data;
        this.resp_msg = resp_msg;
    }

    @Override
    public String toString() {
        return "TaskMessage{taskStatus=" + taskStatus + ", resp_msg=" + resp_msg + ", resp_data=" + resp_data + "}";
    }
}
