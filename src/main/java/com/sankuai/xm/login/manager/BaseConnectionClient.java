/*
 * Hands connect, release and uid calls to the ConnectionManager singleton, and passes connection
 * status, error codes and packets on to a login plugin and a message plugin that are registered on
 * the manager's dispatcher. initPlugins must run before any forwarding callback arrives, because
 * both plugin fields stay null until then. Raw data, network changes and acks are ignored at this
 * level.
 */
package com.sankuai.xm.login.manager;

import com.sankuai.xm.ConnectionManager;
import com.sankuai.xm.extend.TimeoutListener;
import com.sankuai.xm.login.beans.Packet;
import com.sankuai.xm.login.plugins.LoginPlugin;
import com.sankuai.xm.login.plugins.MessagePlugin;
import com.sankuai.xm.network.setting.EnvType;

public abstract class BaseConnectionClient extends ConnectionCallback {

    /**
     * Volatile so that a state change made on one thread is seen by getStatus on another.
     */
    protected volatile InitState initState = InitState.UN_INIT;

    public enum InitState {
        UN_INIT,
        INIT_ING,
        INIT_FINISH;
    }

    protected void connect(short appid, EnvType env, long uid, TimeoutListener timeoutListener) {
        ConnectionManager.getInstance().connect(appid, env, uid, timeoutListener, this);
    }

    private LoginPlugin loginPlugin;
    private MessagePlugin messagePlugin;

    /**
     * Each call builds a new pair of plugins and registers both with the shared dispatcher.
     */
    public void initPlugins() {
        PluginDispatcher dispatcher = ConnectionManager.getInstance().getDispatcher();
        loginPlugin = new LoginPlugin(dispatcher);
        messagePlugin = new MessagePlugin(dispatcher);
        dispatcher.addPlugin(loginPlugin);
        dispatcher.addPlugin(messagePlugin);
    }

    public void release() {
        ConnectionManager.getInstance().release();
    }

    // Returns -1 until initialization has finished
    public long getStatus(long appId) {
        // The -1 sentinel stops a call to the login plugin before initialization has finished.
        if (initState != InitState.INIT_FINISH) return -1;
        return loginPlugin.getStatus(appId);
    }

    public void setUid(long appId) {
        ConnectionManager.getInstance().setUid(appId);
    }

    @Override
    public void onConnectStatus(int status) {
        // The login plugin always receives each event before the message plugin.
        loginPlugin.onConnectStatus(status);
        messagePlugin.onConnectStatus(status);
    }

    @Override
    public void onRawData(int status, byte[] data) {

    }

    @Override
    public void onErrorCode(int status) {
        loginPlugin.onErrorCode(status);
        messagePlugin.onErrorCode(status);
    }

    @Override
    public void onPacket(Packet packet) {
        loginPlugin.onPacket(packet);
        messagePlugin.onPacket(packet);
    }

    @Override
    public void onNetworkChanged(boolean connected) {

    }

    @Override
    public void onAckReceived(long seq, int err_code) {

    }

    public interface UidListener {
        void onUidReceived(long uid);
    }

    public interface StringListener {
        void onTokenReceived(String token);
    }

    public interface KeyValueListener {
        void onResult(String key, String value);
    }
}
