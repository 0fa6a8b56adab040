package com.meituan.epassport.base.rx;

import rx.functions.Func1;

/**
 * The service answers in the models the screens use, so the mapping step hands each answer on as it
 * came.
 */
public class ResponseMapper {
    public static <T> Func1<T, T> create() {
        return response -> response;
    }
}
