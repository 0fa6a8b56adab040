// Stand-in for the IM SDK's default message view adapter set (outside code, not served by any registry).
package com.sankuai.xm.imui.session.view.adapter.impl;

import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;

public class MsgViewAdapter implements IMsgViewAdapter {
    @Override
    public ICommonAdapter getCommonAdapter() {
        return new CommonAdapter();
    }

    @Override
    public IExtraAdapter getExtraAdapter(int viewType) {
        return null;
    }
}
