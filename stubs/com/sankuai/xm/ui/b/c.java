// Stand-in for the IM SDK's user display info handed to the UI (outside code, not served by any registry).
package com.sankuai.xm.ui.b;

public class c extends com.sankuai.xm.im.vcard.a.a_2 {
}
