// Stand-in for the IM SDK's UI user card lookup (outside code, not served by any registry).
package com.sankuai.xm.imui;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.vcard.entity.VCard;
import com.sankuai.xm.im.vcard.h;

public class VCardProvider {
    private static final VCardProvider INSTANCE = new VCardProvider();

    public static VCardProvider getInstance() {
        return INSTANCE;
    }

    public void getVCard(long uid, int type, short channel, Callback<VCard> callback) {
        h.a().query(channel, uid, type, new Callback<com.sankuai.xm.ui.b.c>() {
            @Override
            public void onSuccess(com.sankuai.xm.ui.b.c info) {
                VCard card = new VCard();
                card.uid = uid;
                card.name = info.c;
                card.avatarUrl = info.a;
                callback.onSuccess(card);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }
}
