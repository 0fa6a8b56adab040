/*
 * Supplies configuration values to the base class i: a flag that is true on non-release builds,
 * the device session id, the manufacturer, a notification error title, a fixed app URI, launcher
 * and notification icons, and a color resource. b(Context) and k() return null and j() returns
 * false.
 */
package com.sankuai.meituan.mtmallbiz.push;

import android.content.Context;

import com.dianping.base.push.pushservice.b_2;
import com.dianping.base.push.pushservice.i;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.R;

/**
 * 点评无线透传配置类
 */
public class PushServiceConfig extends i {

    /**
     * Kept so d() can resolve the string resource each time it is called.
     */
    private Context context;

    public PushServiceConfig(Context context) {
        this.context = context;
    }

    @Override
    public boolean a() {
        return !AppEnv.AppVersion.isRelease();
    }

    @Override
    public String b() {
        return AppEnv.DeviceInfo.getSessionId();
    }

    @Override
    public String c() {
        return AppEnv.DeviceInfo.getDeviceManufacturer();
    }

    @Override
    public String d() {
        return context.getResources().getString(R.string.notification_error_title);
    }

    @Override
    public b_2 b(Context context) {
        return null;
    }

    @Override
    public String e() {
        return "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/index";
    }

    @Override
    public int f() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public int g() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public int h() {
        return R.mipmap.notification_white_icon;
    }

    @Override
    public int i() {
        return R.color.mtmb_color_FFCA00;
    }

    @Override
    public boolean j() {
        return false;
    }

    @Override
    public com.dianping.base.push.pushservice.b.a_2 k() {
        return null;
    }
}
