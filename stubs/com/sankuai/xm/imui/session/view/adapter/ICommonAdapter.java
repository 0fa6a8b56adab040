// Stand-in for the IM SDK's adapter of what all messages share (outside code, not served by any registry).
package com.sankuai.xm.imui.session.view.adapter;

import android.view.View;

import com.sankuai.xm.imui.session.entity.b;

public interface ICommonAdapter {
    boolean onTextLinkClick(View view, String linkUrl);

    /** Bubble drawable, 0 for the default one. */
    int getBackgroundResource(b message);

    int getNickNameVisibility(b message);

    int getLinkColor(b message);
}
