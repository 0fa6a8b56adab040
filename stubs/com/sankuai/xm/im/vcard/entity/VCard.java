// Stand-in for the IM SDK's user card shown in lists (outside code, not served by any registry).
package com.sankuai.xm.im.vcard.entity;

public class VCard extends VCardInfo {
}
