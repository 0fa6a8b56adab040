/*
 * Serves the Flutter channel mtmb_flutter_account with three account calls backed by UserCenter2:
 * login state, logout and user info. The ActivityAware callbacks track the current activity
 * binding so that logout can receive a live Activity. When no binding is held, handleLogout falls
 * back to ActivityStackManager's resumed activity. Replies always go through result.success:
 * integers 1/0 stand for booleans, and user info is sent as a JSON string.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.meituan.epassport.base.network.LogoutCallback;
import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterAccountPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Created on attach; onDetachedFromEngine only clears its handler and keeps the reference.
     */
    private MethodChannel channel;

    //当前activity绑定依赖
    private ActivityPluginBinding activityBinding;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "mtmb_flutter_account");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activityBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Cleared during a configuration change so a destroyed Activity is not handed to logout;
        // onReattachedToActivityForConfigChanges stores the new one.
        activityBinding = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activityBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        activityBinding = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Unknown method names get notImplemented, which the Dart side receives as a
        // missing-plugin error.
        switch (call.method) {
            case "isLoggedIn":
                handleIsLoggedIn(result);
                break;
            case "logout":
                handleLogout(result);
                break;
            case "getUserInfo":
                handleGetUserInfo(result);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * 处理获取用户信息
     */
    private void handleGetUserInfo(@NonNull MethodChannel.Result result) {

        // The three values are read from UserCenter2 at call time. The reply is a JSON string
        // rather than a map, so the Dart side must decode it.
        int id = UserCenter2.getInstance().getBizAcctIdOrZero();
        String token = UserCenter2.getInstance().getToken();
        String username = UserCenter2.getInstance().getLoginName();
        UserInfo userInfo = new UserInfo(id, token, username);
        result.success(JsonUtils.toJson(userInfo));
    }

    public void handleIsLoggedIn(@NonNull MethodChannel.Result result) {
        // 获取用户登录状态
        boolean loggedIn = UserCenter2.getInstance().isLoggedIn();
        // Sent as the integer 1 or 0 rather than a bool, so the Dart side must compare against 1.
        result.success(loggedIn ? 1 : 0);
    }

    /**
     * 处理退出登录
     */
    public void handleLogout(@NonNull final MethodChannel.Result result) {
        // Prefers the Activity from the plugin binding. After onDetachedFromActivity has set the
        // binding to null, the resumed Activity from ActivityStackManager is used instead.
        final Activity currentActivity = activityBinding != null ? activityBinding.getActivity() : null;
        Activity resolvedActivity = currentActivity != null
                ? currentActivity
                : ActivityStackManager.getInstance().getResumedActivity();
        // The reply waits for the logout callback: success answers 1 and failure answers 0. It
        // never replies with an error, so the Dart side sees a failed logout only as 0.
        UserCenter2.getInstance().logout(resolvedActivity, new LogoutCallback() {
            @Override
            public void onSuccess() {
                // 登出成功
                result.success(1);
            }

            @Override
            public void onFailure(String s) {
                // 登出失败
                result.success(0);
            }
        });
    }

    @Keep
    private static class UserInfo implements Parcelable {

        private final int id;

        private final String token;

        private final String username;

        private UserInfo(int id, String token, String username) {
            this.id = id;
            this.token = token;
            this.username = username;
        }

        /**
         * Reads the fields in the order writeToParcel writes them: int id, then token, then
         * username. Changing one order without the other mixes up the values.
         */
        protected UserInfo(Parcel in) {
            id = in.readInt();
            token = in.readString();
            username = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(token);
            dest.writeString(username);
        }

        public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
            @Override
            public UserInfo createFromParcel(Parcel in) {
                return new UserInfo(in);
            }

            @Override
            public UserInfo[] newArray(int size) {
                return new UserInfo[size];
            }
        };
    }
}
