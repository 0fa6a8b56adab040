/*
 * Handles pass-through data messages. Each payload is decoded as UTF-8 and parsed as a JSON
 * envelope to read its type, then parsed again into the typed envelope that type needs. Work that
 * touches the UI or the account (the session transfer dialog, forced logout, online status, the
 * re-login dialog) is posted to the main looper through mainHandler, so the receive callback
 * itself only parses and posts. The instance keeps two flags: showSeparateDialog limits the
 * re-login dialog, and isForeground mirrors AppStatusMonitor callbacks.
 */
package com.sankuai.meituan.mtmallbiz.im.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.dialog.AlertDialogs;
import com.sankuai.meituan.mtmallbiz.im.bean.AccountStatusChangeData;
import com.sankuai.meituan.mtmallbiz.im.bean.IMBaseData;
import com.sankuai.meituan.mtmallbiz.im.bean.OnLineStatusChange;
import com.sankuai.meituan.mtmallbiz.im.bean.SessionTransferMsg;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.im.manager.IMSessionManager;
import com.sankuai.meituan.mtmallbiz.lifecycle.AppStatusMonitor;
import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.a.a.b;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * IM 透传消息监听者
 */
public class IMDataMessageListener implements com.sankuai.xm.a.c.a_2.a_3 {
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread, whatever thread
     * delivers the messages.
     */
    private Handler mainHandler;
    /**
     * Set when the re-login dialog is shown. Nothing in this class clears it, so that dialog
     * appears at most once per listener instance.
     */
    private boolean showSeparateDialog;
    /**
     * Starts true and is then updated by AppStatusMonitor. In this class it is only read for the
     * log line in showSeparateSwitchDialog.
     */
    private boolean isForeground = true;

    /**
     * The constructor registers an anonymous listener with AppStatusMonitor, so each new instance
     * adds one more registration that holds a reference to it.
     */
    public IMDataMessageListener() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        AppStatusMonitor.getInstance().addListener(new AppStatusMonitor.StatusListener() {
            @Override
            public void onForeground() {
                IMDataMessageListener.this.isForeground = true;
            }

            @Override
            public void onBackground() {
                IMDataMessageListener.this.isForeground = false;
            }
        });
    }

    @Override
    public void a(int msgStatus, b message) {
        Logger.info("IMDataMessageListener", "onSendMessageRes: " + msgStatus + " dataMessage:" + message);
    }

    @Override
    public void a(List<b> messageList, boolean isOffline) {
        Logger.info("IMDataMessageListener", "onReceiveMessage isOffline:" + isOffline);
        for (b message : messageList) {
            // The message body bytes from d() are taken as UTF-8 JSON text.
            String result = new String(message.d(), StandardCharsets.UTF_8);
            Logger.info("IMDataMessageListener", "onReceiveMessage: " + result);
            IMBaseData<Object> imBaseData = null;
            try {
                // This first parse uses an Object payload only to learn the type. Each case below
                // parses the same string again into its own data class.
                imBaseData = JsonUtils.fromJson(result, new TypeToken<IMBaseData<Object>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                Logger.error("IMDataMessageListener", "onReceiveMessage JsonSyntaxException:" + e.getMessage(), e);
            }

            // A payload that fails to parse or has an empty type is not handled, and the loop
            // moves on to the next message.
            if (imBaseData == null || TextUtils.isEmpty(imBaseData.type)) {
                continue;
            }

            // Types not listed here fall into default and are dropped silently.
            switch (imBaseData.type) {
                case "sessionTransfer":
                    try {
                        IMBaseData<SessionTransferMsg> baseData = JsonUtils.fromJson(result, new TypeToken<IMBaseData<SessionTransferMsg>>() {
                        }.getType());
                        // The parsed envelope is captured by the lambda and handed to
                        // IMSessionManager later on the main thread.
                        mainHandler.post(() -> handleSessionTransfer(baseData));
                    } catch (JsonSyntaxException e) {
                        Logger.error("IMDataMessageListener", "onReceiveMessage SESSION_TRANSFER JsonSyntaxException:" + e.getMessage(), e);
                    }
                    break;
                case "accountStatusChange":
                    try {
                        IMBaseData<AccountStatusChangeData> accountStatusChangeDataIMBaseData =
                                JsonUtils.fromJson(result, new TypeToken<IMBaseData<AccountStatusChangeData>>() {
                                }.getType());

                        // A missing envelope or missing data skips this message without logging out.
                        if (accountStatusChangeDataIMBaseData == null || accountStatusChangeDataIMBaseData.data == null) {
                            Logger.info("IMDataMessageListener", "onReceiveMessage ACCOUNT_STATUS_CHANGE accountStatusChangeDataIMBaseData is null:");
                            // Because this continue sits inside the for loop, it jumps straight to
                            // the next message and bypasses the break below.
                            continue;
                        }

                        // Logout is posted only when the data says it is needed. Otherwise the
                        // message has no effect.
                        if (accountStatusChangeDataIMBaseData.data.needLogout()) {
                            mainHandler.post(IMDataMessageListener::logout);
                        }
                    } catch (JsonSyntaxException e) {
                        Logger.error("IMDataMessageListener", "onReceiveMessage ACCOUNT_STATUS_CHANGE JsonSyntaxException:" + e.getMessage(), e);
                    }
                    break;
                case "onlineStatusChange":
                    // Only the raw JSON string is captured. Parsing happens later on the main
                    // thread in changeOnLineStatus.
                    mainHandler.post(() -> handleOnlineStatusChange(result));

                    break;
                case "separateSwitch":
                    // The payload is ignored for this type. Receiving it is enough to request the
                    // re-login dialog.
                    mainHandler.post(() -> handleSeparateSwitch());

                    break;
                default:
                    break;
            }
        }
    }

    private void handleSeparateSwitch() {
        showSeparateSwitchDialog();
    }

    private void handleOnlineStatusChange(String message) {
        changeOnLineStatus(message);
    }

    private static void logout() {
        UserCenter2.getInstance().forceLogout("");
    }

    private static void handleSessionTransfer(IMBaseData<SessionTransferMsg> baseData) {
        IMSessionManager.getInstance().showTransferDialog(baseData.data);
    }

    /**
     * This already runs on the main thread, yet it posts again, so the status change is applied on
     * a later turn of the main loop. A JSON syntax error is logged under the SESSION_TRANSFER
     * label.
     */
    private void changeOnLineStatus(String message) {
        Logger.info("IMDataMessageListener", "changeOnLineStatus: " + message);
        try {
            IMBaseData<OnLineStatusChange> onLineStatusChangeIMBaseData =
                    JsonUtils.fromJson(message, new TypeToken<IMBaseData<OnLineStatusChange>>() {
                    }.getType());

            OnLineStatusChange onLineStatusChange = onLineStatusChangeIMBaseData.data;

            if (onLineStatusChange == null) {
                Logger.info("IMDataMessageListener", "changeOnLineStatus: data is null");
                return;
            }

            // When needChangeStatus() is false, for example for a PC-side change (per the log
            // text), the current status is left as is.
            if (!onLineStatusChange.needChangeStatus()) {
                Logger.info("IMDataMessageListener", "changeOnLineStatus: data is pc");
                return;
            }

            mainHandler.post(() -> applyOnLineStatus(onLineStatusChange));
        } catch (JsonSyntaxException e) {
            Logger.error("IMDataMessageListener",
                    "onReceiveMessage SESSION_TRANSFER JsonSyntaxException:" + e.getMessage(), e);
        }
    }

    /**
     * The status is passed to IMManager inverted: an offline change becomes
     * onOnlineChanged(false).
     */
    private static void applyOnLineStatus(OnLineStatusChange change) {
        IMManager.getInstance().onOnlineChanged(!change.isOffline());
    }

    /**
     * 显示重新登录提示弹框
     */
    private void showSeparateSwitchDialog() {
        // The dialog needs a resumed activity. If there is none, nothing is shown, and the flag
        // stays unset so a later message can try again.
        final Activity topActivity = ActivityStackManager.getInstance().getResumedActivity();
        Logger.info("IMDataMessageListener", "showSeparateSwitchDialog" + " topActivity: " + topActivity
                + " mShowSeparateDialog: " + showSeparateDialog + " foreground: " + isForeground);
        if (topActivity != null && !showSeparateDialog) {
            showSeparateDialog = true;
            // A 16dp margin, converted to pixels, is used for the top view inside the dialog.
            int marginHorizontalPx = com.meituan.qcs.r.dart_exception_hint.util.ScreenUtil.dpToPx(
                    com.meituan.qcs.r.dart_exception_hint.DartExceptionHint.getAppContext(), 16f);
            // The dialog cannot be cancelled, so the positive button is the only way out, and it
            // forces a logout.
            AlertDialogs.create(topActivity).setCancelable(false)
                    .setMessage("管理员设置了新的客服接待方式，需要您重新登录以便使用会话功能")
                    .setTopView(LayoutInflater.from(topActivity).inflate(R.layout.dialog_login_notice, null), marginHorizontalPx)
                    .setPositiveButton("我知道了", (dialog, which) -> onSeparateDialogConfirmed(dialog, which))
                    .show();
        }
    }

    /**
     * The dialog and button arguments are unused. Confirming always forces a logout with an empty
     * argument.
     */
    private static void onSeparateDialogConfirmed(DialogInterface dialog, int which) {
        UserCenter2.getInstance().forceLogout("");
    }

}
