/*
 * Returns the factory set in NetworkConfig when there is one, otherwise the lazily built shared
 * default from DefaultHttpFactory.
 */
package com.sankuai.mtnetwork;

import android.content.Context;

import com.sankuai.meituan.retrofit2.h.a_2.a_3;

public class HttpFactoryResolver {

    public static a_3 resolveHttpFactory(Context context) {
        if (NetworkConfig.getInstance().getHttpFactory() != null) {
            return NetworkConfig.getInstance().getHttpFactory();
        }
        return DefaultHttpFactory.getHttpFactory(context);
    }
}
