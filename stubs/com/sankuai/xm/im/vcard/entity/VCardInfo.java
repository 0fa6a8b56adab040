// Stand-in for the IM SDK's user card (outside code, not served by any registry).
package com.sankuai.xm.im.vcard.entity;

public class VCardInfo {
    public long uid;
    public String name;
    public String avatarUrl;
    public int type;
}
