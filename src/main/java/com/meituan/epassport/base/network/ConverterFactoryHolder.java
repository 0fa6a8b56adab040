/*
 * Enum singleton holding one converter factory, built from GsonHolder's shared Gson when INSTANCE
 * is initialized; every caller receives that same factory.
 */
package com.meituan.epassport.base.network;

import com.sankuai.meituan.retrofit2.Converter;

public enum ConverterFactoryHolder {
    INSTANCE;

    private Converter.Factory converterFactory;

    ConverterFactoryHolder() {
        converterFactory = com.sankuai.meituan.retrofit2.d.a.a_2.a(GsonHolder.INSTANCE.getGson());
    }

    public Converter.Factory getConverterFactory() {
        return converterFactory;
    }
}
