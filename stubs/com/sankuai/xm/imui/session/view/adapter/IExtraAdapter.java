// Stand-in for the IM SDK's adapter of one message view type (outside code, not served by any registry).
package com.sankuai.xm.imui.session.view.adapter;

public interface IExtraAdapter {
}
