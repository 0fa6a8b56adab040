// Stand-in for the IM SDK's abstract result callback (outside code, not served by any registry).
package com.sankuai.xm.im;

public abstract class a_2<T> implements Callback<T> {
    @Override
    public void onFailure(int code, String message) {
    }
}
