// Stand-in for the IM SDK's UI manager under the name the app uses (outside code, not served by any registry):
// initialisation, theme, sign-in and sign-out, services, user info and the push token.
package com.sankuai.xm.ui;

import android.content.Context;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.c_2;
import com.sankuai.xm.im.vcard.h;

import java.util.HashMap;
import java.util.Map;

import standin.ImServer;

public class a_2 extends IMUIManager {
    private static final a_2 INSTANCE = new a_2();
    private final Map<c_2.b, c_2.a_2> extensions = new HashMap<>();
    private final com.sankuai.xm.ui.service.a_2 drafts = new com.sankuai.xm.ui.service.a_2();
    private String nickname;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context ctx, short appId, short channel, String versionName, com.sankuai.xm.network.f.e env) {
        context = ctx.getApplicationContext();
        IMClient.a().init(ctx, appId);
    }

    /** Theme of the chat screens of a channel. */
    public void a(short channel, int themeStyle) {
        themes.put(channel, themeStyle);
    }

    public void a(Map<c_2.b, c_2.a_2> extensionMap) {
        extensions.putAll(extensionMap);
    }

    /** Name shown to buyers. */
    public void a(String name) {
        nickname = name;
    }

    public void a(String passport, String token) {
        IMClient.a().connect(passport, token, nickname);
    }

    public void e() {
        IMClient.a().disconnect();
    }

    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> service) {
        return service.isInstance(drafts) ? (T) drafts : null;
    }

    public void a(short channel, long uid, int type, com.sankuai.xm.im.a_2<com.sankuai.xm.ui.b.c> callback) {
        h.a().query(channel, uid, type, callback);
    }

    /** Hands the device's push token to the IM server for offline notices. */
    public void b(String pushToken, String deviceId) {
        ImServer.get().setPushToken(IMClient.a().p(), pushToken);
    }
}
