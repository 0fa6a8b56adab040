/*
 * Tracks the one bound chat screen and reacts to session transfer messages for it. bindSession
 * records the screen weakly, together with its peer id. showTransferDialog compares a message's
 * cUserDxUid with that peer id; on a match it shows a dialog whose button finishes the screen and
 * deletes the session 500 ms later. When no screen is bound, or the bound one was collected, the
 * session is deleted at once without a dialog. A successful delete reloads all sessions through
 * IMManager.
 */
package com.sankuai.meituan.mtmallbiz.im.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.mtmallbiz.dialog.AlertDialogs;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.im.bean.SessionTransferMsg;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;

import java.lang.ref.WeakReference;

public class IMSessionManager {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {
        public static final IMSessionManager instance = new IMSessionManager();
    }

    public static IMSessionManager getInstance() {
        return InstanceHolder.instance;
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Held weakly so a finished screen can be collected; null after unbindSession.
     */
    private WeakReference<Activity> activityRef;

    private int userId;
    private long subChatId;

    /**
     * Call when a chat screen opens; later transfer messages are matched against this sessionId's
     * subChatId.
     */
    public void bindSession(Activity activity, SessionId sessionId) {
        this.activityRef = new WeakReference<>(activity);
        this.userId = UserCenter2.getInstance().getBizAcctIdOrZero();
        this.subChatId = sessionId.getSubChatId();
        Logger.log("IMSessionManager","userId:" + userId + " subChatId:" + subChatId);
    }

    public void unbindSession() {
        this.activityRef = null;
        this.userId = 0;
        this.subChatId = 0;
    }

    public void showTransferDialog(SessionTransferMsg transferMsg) {
        Logger.log("IMSessionManager", "showTransferDialog " + transferMsg);

        Activity sessionActivity =  (activityRef == null ? null : activityRef.get());

        // With no live screen there is nobody to show a dialog to, so the session is deleted
        // immediately; deleteSession also ignores a null message.
        if (sessionActivity == null) {
            deleteSession(transferMsg);
            Logger.log("IMSessionManager", "showTransferDialog " + "sessionActivity:" + sessionActivity);
            return;
        }

        if (transferMsg == null) {
            Logger.log("IMSessionManager", "showTransferDialog transferMsg is null ");
            return;
        }

        // Messages for a peer other than the bound one are dropped, with no dialog and no delete.
        if (transferMsg.cUserDxUid != subChatId) {
            Logger.log("IMSessionManager", "showTransferDialog mSubChatId: " + subChatId + " transferMsg.cUserDxUid: " + transferMsg.cUserDxUid);
            return;
        }

        AlertDialogs.create(activityRef.get())
                .setTitle("会话转移")
                .setMessage(transferMsg.desc)
                .setPositiveButton("我知道了", (dialog, which) -> {
                    onTransferConfirmed(sessionActivity, transferMsg, dialog, which);
                })
                .show();
    }

    /**
     * The screen the dialog was shown on is finished first. The deletion and session list reload
     * run 500 ms later on the main thread.
     */
    private void onTransferConfirmed(Activity shownActivity, SessionTransferMsg transferMsg, DialogInterface dialog, int which) {
        shownActivity.finish();
        mainHandler.postDelayed(() -> {
            deleteSessionAfterTransfer(transferMsg);
        }, 500);
    }

    private void deleteSessionAfterTransfer(SessionTransferMsg transferMsg) {
        deleteSession(transferMsg);
    }

    private void deleteSession(SessionTransferMsg transferMsg) {
        // A missing message or a pubId of zero or less leaves no session to address, so nothing is
        // deleted.
        if (transferMsg == null || transferMsg.pubId <= 0) {
            return;
        }

        Logger.log("IMSessionManager", "deleteSessionList " + transferMsg);
        SessionId sessionId = SessionId.create(transferMsg.pubId, transferMsg.cUserDxUid, 3, (short) 0, (short) 1032);
        IMClient.getInstance().deleteSession(sessionId, false, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.log("IMSessionManager", "deleteSessionSync onSuccess");
                IMManager.getInstance().loadAllSessions();
            }

            @Override
            public void onFailure(int i, String s) {
                Logger.log("IMSessionManager", "deleteSessionSync onFailure, code:" + i + " message: " + s);
            }
        });
    }
}
