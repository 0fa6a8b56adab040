/*
 * Checked exception with a message and an optional cause, so callers must catch or declare it.
 */
package com.sankuai.xm.base.service;

/**
 * Service 不可用时抛出的异常
 */
public class ServiceNotAvailableException extends Exception {

    static String info() {
        return "service auto installed.";
    }

    public ServiceNotAvailableException(String detailMessage) {
        super(detailMessage);
    }

    public ServiceNotAvailableException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
