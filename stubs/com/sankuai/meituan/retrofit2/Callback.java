// Stand-in for the Retrofit fork's callback (outside code, not served by any registry); called on the main thread.
package com.sankuai.meituan.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
