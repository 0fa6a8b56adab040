// Stand-in for the IM SDK's user display card (outside code, not served by any registry).
package com.sankuai.xm.ui.entity;

import com.sankuai.xm.im.vcard.entity.VCardInfo;

public class UIInfo extends VCardInfo {
    public String largeAvatarUrl;
}
