// Stand-in for the IM SDK's result callback (outside code, not served by any registry).
package com.sankuai.xm.im;

public interface Callback<T> {
    void onSuccess(T result);

    default void onFailure(int code, String message) {
    }
}
