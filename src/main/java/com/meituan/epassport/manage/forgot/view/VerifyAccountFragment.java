/*
 * First step of the account-based flow: takes a merchant account, stores it in the activity's
 * shared view model and asks SmsPresenter to send an SMS for it. The presenter answers through the
 * SmsContract.View2 callbacks: showSmsSent advances the host's StepCallback to the next step, and
 * showSmsError shows the error. Page tracking uses step index 0 of the launch type, and the
 * presenter is unsubscribed in onDestroy.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.StepCallback;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.ForgotConstants;
import com.meituan.epassport.manage.forgot.contract.SmsContract;
import com.meituan.epassport.manage.forgot.presenter.SmsPresenter;

/**
 * 输入账号页面
 */

public class VerifyAccountFragment extends EPassportBaseFragment implements SmsContract.View2 {

    /**
     * Defaults to 1 when there are no arguments; it selects the tracking codes for step index 0.
     */
    private int launchType = 1;

    private Button nextButton;
    private InputClearText accountInput;
    /**
     * Null unless the host implements StepCallback; in that case showSmsSent cannot advance the
     * flow.
     */
    private StepCallback navigator;

    private SmsPresenter presenter;

    public static VerifyAccountFragment newInstance(int launchType) {

        VerifyAccountFragment instance = new VerifyAccountFragment();
        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StepCallback) {
            navigator = (StepCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 1);
        }
        presenter = new SmsPresenter(this);
        // Disables automatic page views, so only the onStart and onStop events are recorded for
        // this page.
        StatUtil.disableAutoPv(ForgotConstants.getCode(launchType, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_verfiy_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.tv_user_name))
                .setText(LocalizedStrings.get("ep_sdk_merchant_account", StringUtils.getStringById(R.string.epassport_pretty_user_name)));

        accountInput = view.findViewById(R.id.account_ict);
        accountInput.setHint(LocalizedStrings.get("ep_sdk_please_enter_merchant_account", StringUtils.getStringById(R.string.epassport_please_input_bus_acc)));

        nextButton = view.findViewById(R.id.commit_btn);
        nextButton.setText(LocalizedStrings.get("ep_sdk_next_step", StringUtils.getStringById(R.string.epassport_next_step)));

        nextButton.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());

        nextButton.setOnClickListener(this::onNextClick);

        com.meituan.epassport.base.widget.ButtonStateManager.create().bind(accountInput).bindButton((View) nextButton);
    }

    private void onNextClick(View view) {
        String account = accountInput.getText().toString();
        // An empty account is rejected with a toast before anything is stored or sent.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(
                    getContext(),
                    LocalizedStrings.get(
                            "ep_sdk_please_enter_merchant_account",
                            getString(R.string.epassport_please_input_bus_acc)));
            return;
        }
        // Saved before sendSms, so later steps and the "login" result set in closeFlow can read
        // it, even though the SMS result arrives later through a callback.
        EPassportFindPasswordActivity.saveAccount(getActivity(), account);
        presenter.sendSms(account);
    }

    @Override
    public void showSmsSent() {
        // Advances only when the fragment is attached to a StepCallback host; otherwise a
        // successful send leaves the user on this screen.
        if (navigator != null) {
            navigator.nextStep();
        }
    }

    @Override
    public void showSmsError(Throwable error) {
        showErrorMsg(error);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.trackPageStart(ForgotConstants.getCode(launchType, 0), ForgotConstants.getTag(launchType, 0));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.trackPageEnd(ForgotConstants.getCode(launchType, 0), ForgotConstants.getTag(launchType, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            // Ends the presenter's subscriptions together with the fragment's lifecycle.
            this.presenter.unsubscribe();
        }
    }
}
