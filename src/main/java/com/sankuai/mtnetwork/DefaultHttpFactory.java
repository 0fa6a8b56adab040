/*
 * Lazily builds one shared factory value from a new OkHttpClient, using double-checked locking on
 * the volatile field so concurrent first callers create it only once; the context argument is not
 * used.
 */
package com.sankuai.mtnetwork;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.sankuai.meituan.retrofit2.h.a_2.a_3;

public class DefaultHttpFactory {

    private static volatile a_3 httpFactory = null;

    public static a_3 getHttpFactory(Context context) {
        if (httpFactory == null) {
            synchronized (DefaultHttpFactory.class) {
                if (httpFactory == null) {
                    httpFactory = com.sankuai.meituan.retrofit2.c.d.a_2.a(new OkHttpClient());
                }
            }
        }

        return httpFactory;
    }
}
