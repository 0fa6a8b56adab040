// Stand-in for the IM SDK's user card provider, registered per channel by the app (outside code, not served by
// any registry). The query methods return true when they answered through the callback.
package com.sankuai.xm.im.vcard;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

public interface VCardProvider {
    boolean queryVCard(VCardRequest request, Callback<VCardInfo> callback);

    boolean queryMessageVCard(IMMessage message, Callback<VCardInfo> callback);

    VCardInfo getVCard(VCardRequest request);
}
