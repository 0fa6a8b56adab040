/*
 * Registers two providers with the yoda component through d.b(): one returns the device
 * fingerprint and one returns a network-environment int.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.android.yoda.j.a_2;
import com.meituan.android.yoda.j.c;
import com.meituan.android.yoda.j.d;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.DeviceFingerprint;

/**
 * yoda 初始化
 **/
public class YodaInitializer extends u {

    public YodaInitializer(String name) {
        super(name);
    }

    @Override
    public void a(Application application) {
        // Both providers read their values when called rather than at registration. The second
        // returns AppEnv.NetworkConfig.getSampleRate() as the net env value.
        d.b().a(new a_2() {
            @Override
            public String a() {
                return DeviceFingerprint.getInstance().getFingerprint();
            }
        });
        d.b().a(new c() {
            @Override
            public int getNetEnv() {
                return AppEnv.NetworkConfig.getSampleRate();
            }
        });
    }
}
