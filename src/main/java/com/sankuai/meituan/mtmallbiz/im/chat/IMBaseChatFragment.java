/*
 * Base chat fragment that prepares the window and the connection on create. It turns off autofill
 * for the view tree when hosted by SessionActivity, reconnects through IMManager when the IM
 * client reports a known disconnected state, and paints the status bar white with dark icons.
 */
package com.sankuai.meituan.mtmallbiz.im.chat;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.session.SessionActivity;
import com.sankuai.xm.imui.session.SessionFragment;
import com.sankuai.xm.network.ConnectionStatus;

public class IMBaseChatFragment extends SessionFragment {
    /**
     * Main-thread handler available to subclasses.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof SessionActivity) {
            disableAutofill();
        }
        Logger.log("IMBaseChatFragment", "onCreate");
        // A null status counts as unknown and triggers no reconnect.
        ConnectionStatus state = IMClient.getInstance().getConnectionStatus();
        // 未连接时重新连接
        if (state != null && !state.isConnected()) {
            IMManager.getInstance().connect();
        }
        setupStatusBar();
    }

    private void setupStatusBar() {
        // Light status bar icons need API 23, so older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getActivity().getWindow();
            // Translucent status has to be cleared and system bar backgrounds enabled, or
            // setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.white, null));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void disableAutofill() {
        // Autofill exists from API 26; NO_EXCLUDE_DESCENDANTS keeps the whole decor view tree out
        // of autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

    }
}
