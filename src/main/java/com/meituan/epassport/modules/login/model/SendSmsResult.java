package com.meituan.epassport.modules.login.model;

/**
 * Answer to a code request: result 1 when the code went out.
 */
public class SendSmsResult {
    private final int result;

    public SendSmsResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
