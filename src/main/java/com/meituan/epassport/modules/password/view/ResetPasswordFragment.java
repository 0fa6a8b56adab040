/*
 * Collects a new password, adds it to the step map handed in by the host, and asks the presenter
 * to reset with that map. On success the presenter calls onResetSuccess, which logs a click event
 * for launch types 1 and 2 and then tells the host the flow is finished. Errors come back through
 * showError.
 */
package com.meituan.epassport.modules.password.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.PrettyPasswordInputText;
import com.meituan.epassport.modules.password.PasswordTrackHelper;
import com.meituan.epassport.modules.password.contract.PasswordFlowListener;
import com.meituan.epassport.modules.password.contract.ResetPasswordContract;
import com.meituan.epassport.modules.password.presenter.ResetPasswordPresenter;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.track.AnalyticsTracker;
import com.meituan.epassport.utils.ToastUtils;

import java.util.Map;

public class ResetPasswordFragment extends BaseFragment implements ResetPasswordContract.ResetPasswordView {

    private PrettyPasswordInputText passwordInput;
    private Map<String, String> params;

    private ResetPasswordPresenter presenter;
    private PasswordFlowListener flowListener;

    /**
     * Defaults to 1 when no arguments are given. onCreate replaces it from launch_type, and it
     * picks the tracked page name, params and success event.
     */
    private int launchType = 1;

    public static ResetPasswordFragment newInstance(int launchType) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 1);
        }

        presenter = new ResetPasswordPresenter(this);
        AnalyticsTracker.trackPageCreate(PasswordTrackHelper.pageName(launchType, 2));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_v2_fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordInput = (PrettyPasswordInputText) view.findViewById(R.id.new_password_ict);

        View commitButton = view.findViewById(R.id.commit_btn);
        commitButton.setBackgroundResource(ThemeManager.INSTANCE.getButtonBackground());
        commitButton.setOnClickListener(v -> {
            // Taps before the host has passed the step map are ignored, since the reset request is
            // built from that map.
            if (params == null) {
                return;
            }

            String password = passwordInput.getText().toString();

            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToast(getContext(), getString(R.string.epassport_sign_up_password));
            } else {
                // The password goes into the same map the earlier steps filled, so the reset
                // request carries their entries plus "newpassword".
                params.put("newpassword", password);
                presenter.resetPassword(params);
            }
        });
    }

    @Override
    public void onResetSuccess() {
        if (flowListener != null) {
            // Only launch types 1 and 2 log the success click, each with its own event id. Any
            // other type still finishes the flow, just without that event. Both the event and
            // onFinish are skipped if no listener was set.
            if (launchType == 1 || launchType == 2) {
                AnalyticsTracker.trackClick(PasswordTrackHelper.pageName(launchType, 2), PasswordTrackHelper.pageParams(launchType, 2), launchType == 1 ? "b_0kxsp3ib" : "b_pjocosgo");
            }
            flowListener.onFinish();
        }
    }

    @Override
    public void showError(Throwable throwable) {
        super.showErrorMsg(throwable);
    }

    @Override
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    public void setFlowListener(PasswordFlowListener flowListener) {
        this.flowListener = flowListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and end are paired on onStart and onStop with the same page name and params, so
        // each visible span of this step is tracked once.
        AnalyticsTracker.trackStart(PasswordTrackHelper.pageName(launchType, 2), PasswordTrackHelper.pageParams(launchType, 2));
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.trackEnd(PasswordTrackHelper.pageName(launchType, 2), PasswordTrackHelper.pageParams(launchType, 2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }
}
