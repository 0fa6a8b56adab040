// Stand-in for the IM SDK's user card lookup (outside code, not served by any registry): asks the provider the
// app registered for the channel, and falls back to the IM server's directory when it does not answer.
package com.sankuai.xm.im.vcard;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

import java.util.HashMap;
import java.util.Map;

import standin.ImServer;

public class h {
    private static final h INSTANCE = new h();
    private final Map<Short, VCardProvider> providers = new HashMap<>();

    public static h a() {
        return INSTANCE;
    }

    public void register(short channel, VCardProvider provider) {
        providers.put(channel, provider);
    }

    /** Display info of a message's sender. */
    public void a(IMMessage message, Callback<? super com.sankuai.xm.ui.b.c> callback) {
        ask(providers.get(message.getChannel()), message.getFromUid(), callback,
                (provider, answer) -> provider.queryMessageVCard(message, answer));
    }

    /** Display info of a uid: the channel's provider (any provider for channel -1), then the directory. */
    public void query(short channel, long uid, int type, Callback<? super com.sankuai.xm.ui.b.c> callback) {
        VCardProvider provider = channel == -1 && !providers.isEmpty() ? providers.values().iterator().next()
                : providers.get(channel);
        ask(provider, uid, callback, (p, answer) -> p.queryVCard(new VCardRequest(uid, type, channel), answer));
    }

    private interface Query {
        boolean run(VCardProvider provider, Callback<VCardInfo> answer);
    }

    /** An answer of null, or no answer at all, is looked up in the directory. */
    private static void ask(VCardProvider provider, long uid, Callback<? super com.sankuai.xm.ui.b.c> callback, Query query) {
        boolean[] answered = new boolean[1];
        Callback<VCardInfo> answer = new Callback<VCardInfo>() {
            @Override
            public void onSuccess(VCardInfo info) {
                answered[0] = true;
                if (info == null) {
                    lookup(uid, callback);
                } else {
                    callback.onSuccess(convert(info));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                answered[0] = true;
                callback.onFailure(code, message);
            }
        };
        if ((provider == null || !query.run(provider, answer)) && !answered[0]) {
            lookup(uid, callback);
        }
    }

    private static void lookup(long uid, Callback<? super com.sankuai.xm.ui.b.c> callback) {
        String[] user = ImServer.get().user(uid);
        if (user == null) {
            callback.onFailure(404, "unknown uid " + uid);
            return;
        }
        com.sankuai.xm.ui.b.c info = new com.sankuai.xm.ui.b.c();
        info.c = user[0];
        info.a = user[1];
        callback.onSuccess(info);
    }

    private static com.sankuai.xm.ui.b.c convert(VCardInfo info) {
        com.sankuai.xm.ui.b.c result = new com.sankuai.xm.ui.b.c();
        result.c = info.name;
        result.a = info.avatarUrl;
        return result;
    }
}
