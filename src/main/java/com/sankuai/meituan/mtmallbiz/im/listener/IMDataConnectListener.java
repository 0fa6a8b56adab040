/*
 * Receives connection callbacks through interface g and keeps no state. The int-status callback
 * does nothing, and every other callback only writes a log line built from its arguments.
 */
package com.sankuai.meituan.mtmallbiz.im.listener;

import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.e.b.g;

import java.nio.charset.StandardCharsets;

public class IMDataConnectListener implements g {

    @Override
    public void a(int status) {

    }

    @Override
    public void a(boolean isOnline) {
        Logger.info("IMDataConnectListener", "onLogoff : " + isOnline);
    }

    @Override
    public void a(com.sankuai.xm.e.a.c session) {
        Logger.info("IMDataConnectListener", "onAuth : " + session.a());
    }

    @Override
    public void a(int type, byte[] data) {
        // The raw bytes are decoded as UTF-8 only so they can be logged. The Charset constructor
        // replaces malformed sequences rather than throwing.
        String str = new String(data, StandardCharsets.UTF_8);
        Logger.info("IMDataConnectListener", "onData : " + str);
    }

    @Override
    public void a(long ts, int reason) {
        Logger.info("IMDataConnectListener", "onKickedOut uid: " + ts + " reason:" + reason);
    }
}
