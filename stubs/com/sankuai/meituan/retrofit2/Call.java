// Stand-in for the Retrofit fork's call (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2;

import java.io.IOException;

public interface Call<T> extends Cloneable {
    Response<T> execute() throws IOException;

    void enqueue(Callback<T> callback);

    Call<T> clone();

    boolean isCanceled();

    void cancel();
}
