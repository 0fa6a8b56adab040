// Stand-in for the IM SDK's UI view of the signed-in account (outside code, not served by any registry).
package com.sankuai.xm.imui;

import com.sankuai.xm.im.IMClient;

public class ImUiState {
    private static final ImUiState INSTANCE = new ImUiState();

    public static ImUiState getInstance() {
        return INSTANCE;
    }

    public long getUid() {
        return IMClient.a().p();
    }
}
