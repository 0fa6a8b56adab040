// Stand-in for the IM SDK's display info of a user: a avatar, c name (outside code, not served by any registry).
package com.sankuai.xm.im.vcard.a;

public class a_2 {
    public String a;
    public String c;
}
