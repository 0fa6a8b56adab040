// Stand-in for the IM SDK's signed-in account (outside code, not served by any registry).
package com.sankuai.xm.account;

import com.sankuai.xm.im.IMClient;

public class Account {
    private static final Account INSTANCE = new Account();

    public static Account getInstance() {
        return INSTANCE;
    }

    public long getUid() {
        return IMClient.a().p();
    }

    public short getAppId() {
        return IMClient.a().getAppId();
    }

    public String getToken() {
        return IMClient.a().getToken();
    }
}
