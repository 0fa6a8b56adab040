/*
 * Task whose a(Application) override reads the installed package's channel with ChannelReader and
 * stores it through AppEnv.AppVersion.setChannelName.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.android.common.channel.ChannelReader;
import com.sankuai.meituan.mtmallbiz.AppEnv;

public class ChannelInitTask extends u {

    public ChannelInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 安装包的下载渠道
        AppEnv.AppVersion.setChannelName(ChannelReader.getChannel(app));
    }
}
