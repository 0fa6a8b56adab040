// Stand-in for the IM SDK's message view adapter set (outside code, not served by any registry).
package com.sankuai.xm.imui.session.view.adapter;

public interface IMsgViewAdapter {
    ICommonAdapter getCommonAdapter();

    IExtraAdapter getExtraAdapter(int viewType);
}
