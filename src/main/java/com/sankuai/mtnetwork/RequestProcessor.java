package com.sankuai.mtnetwork;

import java.util.concurrent.Executor;

/**
 * Debug-mode hook: the executor requests run on and the detail added to error messages.
 */
public interface RequestProcessor {

    Executor getExecutor();

    String getErrorDetail(int code, String message, String url, String params, String body, Throwable throwable);
}
