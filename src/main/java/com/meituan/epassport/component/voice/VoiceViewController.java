/*
 * Wires the countdown button of the phone field in the voice login dialog to a request that has
 * the service place a call with the code. Each request is kept in a CompositeSubscription, so
 * onDestroy can drop replies still on their way.
 */
package com.meituan.epassport.component.voice;

import android.view.View;

import com.meituan.epassport.AppContextHolder;
import com.meituan.epassport.R;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.libcore.networkv2.retrofit.NewApiRequests;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * The code half of the voice login dialog: its countdown button has the service call the typed
 * phone, and counts down once the call is on its way.
 */
public class VoiceViewController {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public VoiceViewController(YodaVoiceFragment fragment, View view) {
        TickerInputText ticker = (TickerInputText) view.findViewById(R.id.container_phone);
        // The login info is read from the fragment at each tap, so the phone typed at that moment
        // is the one used.
        ticker.setOnButtonClickListener(v -> subscriptions.add(NewApiRequests.sendCode(
                NewApiRequests.api().sendLoginVoiceCode(fragment.buildLoginInfo().createPostMap()))
                .subscribe(result -> {
                    ticker.startCountdown();
                    ToastUtils.showShort(AppContextHolder.appContext, ResourceUtils.getString(R.string.epassport_retrieve_voice_code_send));
                }, e -> {
                    EpassportException exception = ErrorHandler.getInstance().convert(e);
                    ToastUtils.showShort(AppContextHolder.appContext, exception.isShow() ? exception.getMessage()
                            : ResourceUtils.getString(R.string.epassport_retrieve_voice_code_fail));
                })));
    }

    public void onPause() {
    }

    public void onDestroy() {
        subscriptions.clear();
    }
}
