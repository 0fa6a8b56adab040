/*
 * Verifies an SMS code for the account described by the shared step map, then moves the flow on.
 * The host passes in the map, and onViewCreated hands it to the presenter through loadParams. The
 * presenter reports back through showPhoneHint, resetCountdown, onVerified and the error methods.
 * A second path checks the phone through a ByAccountVerifyManager. For that path, the presenter's
 * customer-account, request-code, response-code and check-phone results arrive on this fragment
 * and are forwarded unchanged to the manager.
 */
package com.meituan.epassport.modules.password.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.libcore.modules.customerplatform.WorkType;
import com.meituan.epassport.libcore.modules.customerplatform.manager.byaccount.ByAccountVerifyCallback;
import com.meituan.epassport.libcore.modules.customerplatform.manager.byaccount.ByAccountVerifyManager;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.modules.password.PasswordTrackHelper;
import com.meituan.epassport.modules.password.contract.PasswordFlowListener;
import com.meituan.epassport.modules.password.contract.SmsCodeContract.VerifySmsCodeView;
import com.meituan.epassport.modules.password.presenter.VerifySmsCodePresenter;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.track.AnalyticsTracker;
import com.meituan.epassport.utils.ToastUtils;

import java.util.Map;

public class VerifySmsCodeForAccountFragment extends BaseFragment implements VerifySmsCodeView {

    private TextView hintTextView;
    private InputClearText smsCodeInput;
    private CountdownButton countdownButton;
    private Button commitButton;

    private Map<String, String> params;

    private PasswordFlowListener flowListener;

    private VerifySmsCodePresenter presenter;
    /**
     * Receives the presenter results forwarded by the callback methods at the end of this class.
     * It is created in onCreate after the presenter, because the presenter is one of its
     * constructor arguments.
     */
    private ByAccountVerifyCallback manager;

    private int launchType = 1;

    public static VerifySmsCodeForAccountFragment newInstance(int launchType) {
        VerifySmsCodeForAccountFragment fragment = new VerifySmsCodeForAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launch_type defaults to 1 here, and in this fragment it only affects the tracked page
        // name and params.
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 1);
        }

        presenter = new VerifySmsCodePresenter(this);
        AnalyticsTracker.trackPageCreate(PasswordTrackHelper.pageName(launchType, 1));
        manager = new ByAccountVerifyManager(this, presenter, WorkType.FORGET_PASSWORD, getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_v2_fragment_verify_sms_for_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hintTextView = (TextView) view.findViewById(R.id.hint_tv);
        smsCodeInput = (InputClearText) view.findViewById(R.id.sms_code_ict);
        countdownButton = (CountdownButton) view.findViewById(R.id.send_verify_code_btn);
        // The countdown starts as soon as the view appears, and the presenter can restart it
        // through resetCountdown. When it completes, the button is reset, and each tap sends a
        // code using the shared map.
        countdownButton.startCountdown();
        countdownButton.setCompletionListener(() -> countdownButton.resetButton());
        countdownButton.setOnClickListener(v -> presenter.sendCode(params));

        commitButton = (Button) view.findViewById(R.id.commit_btn);
        commitButton.setBackgroundResource(ThemeManager.INSTANCE.getButtonBackground());
        commitButton.setOnClickListener(v -> {
                    String smsCode = smsCodeInput.getText().toString();
                    // An empty code only shows a toast. Otherwise the code is added to the shared
                    // map under "sms_code", so the verify request carries it along with the
                    // earlier steps' entries.
                    if (TextUtils.isEmpty(smsCode)) {
                        ToastUtils.showToast(getContext(), getString(R.string.epassport_sms_captcha));
                    } else {
                        params.put("sms_code", smsCode);
                        presenter.verifyCode(params);
                    }
                }
        );

        // The login comes from the activity's ViewModel, so this only works while the host is
        // V2FindPasswordActivity; under any other activity the cast fails.
        view.findViewById(R.id.btn_phone_inactive).setOnClickListener(v -> presenter.checkPhone(V2FindPasswordActivity.getLogin((V2FindPasswordActivity) getActivity())));

        // Called last, after all views are bound, so presenter callbacks such as showPhoneHint can
        // update hintTextView.
        presenter.loadParams(params);
    }

    @Override
    public void resetCountdown() {
        countdownButton.startCountdown();
    }

    @Override
    public void showAccountError(Throwable throwable) {
        super.showErrorMsg(throwable);
    }

    @Override
    public void showPhoneHint(String phoneNum) {
        hintTextView.setText(getString(R.string.epassport_phone_captcha, phoneNum));
    }

    @Override
    public void showPhoneError(Throwable throwable) {
        super.showErrorMsg(throwable);
    }

    /**
     * A successful check advances the host to the next step, which receives this step's map,
     * sms_code included.
     */
    @Override
    public void onVerified() {
        if (flowListener != null) {
            flowListener.onNext();
        }
    }

    @Override
    public void showCodeError(Throwable throwable) {
        super.showErrorMsg(throwable);
    }
    
    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * No loading indicator is shown for this step; both calls do nothing.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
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
        // Start and end are tracked with the same page name and params as the page-create event in
        // onCreate.
        AnalyticsTracker.trackStart(PasswordTrackHelper.pageName(launchType, 1), PasswordTrackHelper.pageParams(launchType, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.trackEnd(PasswordTrackHelper.pageName(launchType, 1), PasswordTrackHelper.pageParams(launchType, 1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * From here on, each presenter result is passed straight to the manager, which handles what
     * follows.
     */
    @Override
    public void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo customerAccountInfo) {
       manager.onGetCustomerAcctInfoByAcctSuccess(customerAccountInfo);

    }

    @Override
    public void onGetCustomerAcctInfoByAcctFailed(Throwable e) {
        manager.onGetCustomerAcctInfoByAcctFailed(e);
    }

    @Override
    public void onGetRequestCodeSuccess(String proofToken) {
       manager.onGetRequestCodeSuccess(proofToken);
    }

    @Override
    public void onGetRequestCodeFailed(Throwable e) {
        manager.onGetRequestCodeFailed(e);
    }

    @Override
    public void onGetResponseCodeSuccess(String proofToken) {
        manager.onGetResponseCodeSuccess(proofToken);

    }

    @Override
    public void onGetResponseCodeFailed() {
        manager.onGetResponseCodeFailed();
    }

    @Override
    public void onCheckPhoneSuccess(String customerToken) {
        manager.onCheckPhoneSuccess(customerToken);
    }

    @Override
    public void onCheckPhoneFailed(Throwable e) {
        manager.onCheckPhoneFailed(e);
    }
}
