// Stand-in for the Retrofit fork's callback under the name most of the app uses (outside code).
package com.sankuai.meituan.retrofit2;

public interface f_2<T> extends Callback<T> {
}
