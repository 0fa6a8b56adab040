/*
 * Keeps one process-wide Pike push connection for the logged-in merchant and turns what it
 * receives into a local broadcast. init sets the SDK's beta and debug flags from the build type,
 * initializes the SDK and then calls startClient. startClient needs a non-empty login token; it
 * builds a client authenticated with that token, routes its messages to handleMessages, starts it
 * and binds the merchant and account tags. The shared pikeClient field is null until a logged-in
 * start; until then bindTags, unbindTags, bindTag, unbindTag and stop do nothing but log.
 */
package com.sankuai.meituan.mtmallbiz.pike;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dianping.pike.client.PikeClient;
import com.dianping.pike.client.PikeConfig;
import com.dianping.pike.client.PikeSdk;
import com.dianping.pike.client.TagCallback;
import com.dianping.pike.client.listener.AuthListener;
import com.dianping.pike.client.message.ReceivedMessage;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PikeConnectionMonitor {

    /**
     * Set only by startClient and read by the tag and stop methods; it stays null until
     * startClient runs with a non-null context and a login token.
     */
    private PikeClient pikeClient;


    /**
     * Created eagerly with the implicit constructor, so nothing is configured until init is
     * called.
     */
    private final static PikeConnectionMonitor instance = new PikeConnectionMonitor();

    public static PikeConnectionMonitor getInstance() {
        return instance;
    }

    /**
     * Must run before startClient because the SDK is initialized here. Non-release builds turn
     * beta and debug on, and the init call passes the fixed number 363 and a supplier of the
     * device UUID.
     */
    public void init(Context context) {
        Logger.info("PikeConnectionMonitor", "setBeta:: release: " + AppEnv.AppVersion.isRelease());
        PikeSdk.setBeta(!AppEnv.AppVersion.isRelease());
        PikeSdk.init(context, 363, AppEnv.DeviceInfo::getUuid);
        PikeSdk.setDebug(!AppEnv.AppVersion.isRelease());
        startClient(context);
    }

    //启动pike服务
    public void startClient(Context context) {
        // A null context returns silently and leaves any earlier client untouched.
        if (context == null) {
            return;
        }
        // Without a login token there is nothing to authenticate with, so no client is made; this
        // method has to be called again after login to connect.
        String token = UserCenter2.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            Logger.info("PikeConnectionMonitor", "用户未登录");
            return;
        }
        Logger.info("PikeConnectionMonitor", "pike:: pikeClient.start ");
        // The server authenticates the connection with these two params: the merchant token and
        // the fixed OS name.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("merchantToken", token);
        paramMap.put("os", "Android");
        pikeClient = PikeClient.newClient(context, new PikeConfig.Builder().setBzId("tmall-merchant").setUuid(AppEnv.DeviceInfo.getUuid(context)).setAuthParams(paramMap).build());
        // Both auth callbacks only log; a failure neither retries nor clears pikeClient.
        pikeClient.setAuthListener(new AuthListener() {
            @Override
            public void onAuthSuccess(Map<String, String> map) {
                Logger.info("PikeConnectionMonitor", "pike::onAuthSuccess : ");
            }

            @Override
            public void onAuthFailure(int i, String s) {
                Logger.error("PikeConnectionMonitor", "pike::onAuthFailure : " + i + ",errorMessage:" + s);
            }
        });
        // The lambda captures the context passed in, so handleMessages can address the broadcast
        // to this app's package.
        pikeClient.setMessageListener(list -> handleMessages(context, list));
        // Right after start, bindTags is called with the merchant and account ids that
        // MerchantInfoManager holds; any empty id is skipped there.
        pikeClient.start();
        //注册标签
        getInstance().bindTags(MerchantInfoManager.getInstance().getMerchantId(), MerchantInfoManager.getInstance().getAccountId());

    }


    /**
     * The SDK hands over a raw List, so each item is cast to ReceivedMessage. The message body
     * bytes are copied into PikeMessage as they are and serialized with fastjson into the "data"
     * extra.
     */
    private static void handleMessages(Context context, List list ) {
        List<PikeMessage> messageList = new ArrayList();
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ){
            ReceivedMessage msg = (ReceivedMessage) iterator.next();
            if (msg == null) {
                return;
            }
            Logger.info("PikeConnectionMonitor", "接收pike::messageId="+msg.getMessageId());
            messageList.add(new PikeMessage(msg.getBzId(), msg.getTimeout(), msg.getMessageId(), msg.getMessage()));
        }
        Logger.info("PikeConnectionMonitor", "接收pike消息处理::"+ JSON.toJSONString(messageList));
        // Receivers register for the local action "pike" and read the JSON array of messages from
        // the "data" extra.
        Intent intent = new Intent("pike");
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", JSON.toJSONString(messageList));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 绑定标签：
     * 默认初始化绑定 merchantid 和 accountid 标签
     *
     * @param merchantId 商家id
     * @param accountId  账户id
     */
    public void bindTags(String merchantId, String accountId) {
        Logger.info("PikeConnectionMonitor", "pike::绑定标签 : merchantId::" + merchantId + ",accountId::" + accountId);
        if (pikeClient == null) {
            return;
        }
        // Tags take the form APP_MERCHANT_ID_<id> and APP_ACCOUNT_ID_<id>; for example, merchant
        // id 88 becomes APP_MERCHANT_ID_88. unbindTags builds the same strings so that it can undo
        // these bindings.
        if (!TextUtils.isEmpty(merchantId)) {
            bindTag("APP_MERCHANT_ID_" + merchantId);
        }

        if (!TextUtils.isEmpty(accountId)) {
            bindTag("APP_ACCOUNT_ID_" + accountId);
        }
    }


    /**
     * Binding is asynchronous and its result only reaches the log, so callers get no signal when
     * it fails.
     */
    private void bindTag(String tag) {
        Logger.info("PikeConnectionMonitor", "pike::绑定标签 : " + tag);
        if (pikeClient == null || tag == null || tag.isEmpty()) {
            return;
        }
        //绑定标签
        pikeClient.bindTag(tag, new TagCallback() {
            @Override
            public void onSuccess(String s) {
                Logger.info("PikeConnectionMonitor", "pike::绑定标签成功 : tag:" + tag + ",s:" + s);
            }

            @Override
            public void onFailure(int code, String message) {
                Logger.info("PikeConnectionMonitor", "pike::绑定标签失败 tag==" + tag + ",i:" + code + ",s:" + message);
            }
        });
    }


    /**
     * 解绑标签。
     * 默认解绑定 merchantid 和 accountid 标签
     *
     * @param merchantId 商家id
     * @param accountId  账户id
     */
    public void unbindTags(String merchantId, String accountId) {
        Logger.info("PikeConnectionMonitor", "pike::解绑标签 : merchantId::" + merchantId + ",accountId::" + accountId);
        if (pikeClient == null) {
            return;
        }
        // Mirrors bindTags, so passing the same ids removes exactly the tags that were bound.
        if (!TextUtils.isEmpty(merchantId)) {
            unbindTag("APP_MERCHANT_ID_" + merchantId);
        }

        if (!TextUtils.isEmpty(accountId)) {
            unbindTag("APP_ACCOUNT_ID_" + accountId);
        }
    }

    /**
     * Public, unlike bindTag, so callers can remove any tag string directly; as with binding, the
     * outcome is only logged.
     */
    public void unbindTag(String tag) {
        Logger.info("PikeConnectionMonitor", "pike::解绑标签 : " + tag);
        if (pikeClient == null || tag == null || tag.isEmpty()) {
            return;
        }
        //解绑标签
        pikeClient.unbindTag(tag, new TagCallback() {
            @Override
            public void onSuccess(String s) {
                Logger.info("PikeConnectionMonitor", "pike::解绑标签成功 : tag:" + tag + ",s:" + s);
            }

            @Override
            public void onFailure(int code, String message) {
                Logger.info("PikeConnectionMonitor", "pike::解绑标签失败 : tag:" + tag + ",i:" + code + ",s:" + message);
            }
        });
    }

    /**
     * 停止pike服务
     */
    public void stop() {
        // The client reference is kept after stop; a later startClient replaces it with a new
        // client.
        Logger.info("PikeConnectionMonitor", "pike::停止服务 : ");
        if (pikeClient != null) {
            pikeClient.stop();
        }
    }

}
