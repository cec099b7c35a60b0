package com.bytedance.applog;

/** Stand-in for AppLog's logger callback (see AppLog). */
public interface ILogger {
    void log(String msg, Throwable t);
}
