/*
 * Runs the find-account step where the user enters a new phone number and an SMS code, then
 * submits them to rebind the account. Input is read from the views and handed to
 * ChangePhonePresenter, which does the network calls and reports back through the ChangePhoneView
 * callbacks implemented here. The phone and interCode fields are shared by the send-code and
 * submit paths, and each path refreshes phone from the input. onAttach must supply the host,
 * onCreate builds the presenter, and onViewCreated builds the views before wiring events;
 * onDestroy drops pending requests.
 */
package com.meituan.epassport.manage.customerv2.changephone;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.ui.DropDownFactory;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.manage.ConfirmDialog2;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.bindphone.ForceBindDialogFragment;
import com.meituan.epassport.manage.customer.AuthFlowType;
import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerFlowHost;
import com.meituan.epassport.manage.customerv2.CustomerTracker;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 找回账号 - 更换新手机号页面
 */
public class ChangePhoneFragment extends EPassportBaseFragment implements ChangePhoneView {
    private ChangePhonePresenter presenter;
    private CustomerFormEditText phoneEdit;//新手机号码输入框
    private CustomerFormEditText authCodeEdit;//验证码输入框
    private TextView tipsView;
    private TextView preButton;
    private TextView nextButton;//下一步
    /**
     * Set in onAttach by casting the context, so the hosting activity must implement
     * CustomerFlowHost or attaching throws ClassCastException.
     */
    private CustomerFlowHost host;

    private CountdownButton countdownButton;//获取验证码倒计时按钮
    private EPassportDropDown interCodeDropDown;

    /**
     * Last number read from the input: sendSmsCode and onNextClick both store it with spaces
     * removed, and the success dialog shows whichever ran last.
     */
    private String phone;
    /**
     * Dial code sent with both requests; starts at 86 in initInterCodeDropDown and changes only
     * when a drop-down item is picked.
     */
    private int interCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists; its callbacks reach views only through requests started
        // after onViewCreated.
        presenter = new ChangePhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_change_phone_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before bindEvents, which reads phoneEdit, authCodeEdit, the buttons and
        // countdownButton created here.
        initViews(view);
        bindEvents();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (CustomerFlowHost) context;
    }

    private void initViews(View view) {
        phoneEdit = (CustomerFormEditText) view.findViewById(R.id.person_phone_edit);
        authCodeEdit = (CustomerFormEditText) view.findViewById(R.id.auth_code_edit);
        tipsView = (TextView) view.findViewById(R.id.find_account_tips_content);
        preButton = (TextView) view.findViewById(R.id.pre_btn);
        nextButton = (TextView) view.findViewById(R.id.next_btn);
        updatePhoneHint();
        initInterCodeDropDown();
        initCountdownButton();
    }

    /**
     * 更新手机号的提示语
     */
    private void updatePhoneHint() {
        // A check type of 1 switches the hint to the person-in-charge wording and shows the tips
        // text; any other value hides it.
        if (CustomerViewModel.getCheckType(getFragmentActivity()) == 1) {
            phoneEdit.setContentViewHint("请输入负责人新手机号码");
            tipsView.setVisibility(View.VISIBLE);
        } else {
            phoneEdit.setContentViewHint("请输入新手机号码");
            tipsView.setVisibility(View.GONE);
        }
    }

    private void initCountdownButton() {
        // Without the code field there is nowhere to host the button, so countdownButton stays
        // null.
        if (authCodeEdit == null) {
            return;
        }
        countdownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(layoutParams);
        countdownButton.setTextSize(14);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        countdownButton.setText(getString(R.string.epassport_retrieve_code));
        countdownButton.setNeedThemeColor(true);
        countdownButton.setTextEnableColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        // A tap only requests the code; the countdown starts later in onSmsSent, so a failed send
        // leaves the button tappable.
        countdownButton.setOnClickListener(this::sendSmsCode);
        countdownButton.setCompletionListener(this::onCountdownComplete);
        authCodeEdit.addRightView(countdownButton);
    }

    private void sendSmsCode(View view) {
        // Spaces are stripped before use, e.g. "123 4567" becomes "1234567"; input made only of
        // spaces ends up empty and is rejected below.
        phone = phoneEdit.getText().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }
        presenter.sendSmsCode(CustomerViewModel.getAccountId(getFragmentActivity()),
                CustomerViewModel.getFindCategory(getFragmentActivity()),
                interCode,
                phone);
    }

    private void onCountdownComplete() {
        countdownButton.resetCountdown();
    }

    private void initInterCodeDropDown() {
        if (phoneEdit == null) {
            return;
        }
        // The drop-down label comes from a default string resource, not from this value, so the
        // two only agree until the user picks an item.
        interCode = 86;
        interCodeDropDown = DropDownFactory.create(getActivity(), CountryCodes.INTER_CODES, getString(R.string.epassport_phone_inter_code_default), this::onInterCodeSelected);
        // If the factory returns null, no selector is shown and every request uses 86.
        if (interCodeDropDown != null) {
            phoneEdit.addLeftView(interCodeDropDown);
        }
    }

    private void onInterCodeSelected(Object o) {
        // Selection objects that are not DropDownItem are ignored, leaving label and interCode
        // unchanged.
        if (o instanceof DropDownItem) {
            DropDownItem interCodeItem = (DropDownItem) o;
            interCodeDropDown.setText(interCodeItem.getText());
            interCode = interCodeItem.getCode();
        }
    }

    private void bindEvents() {
        // throttleFirst passes the first tap and drops any further taps within one second, so a
        // double tap submits once.
        RxView.clicks(preButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onPreClick);
        RxView.clicks(nextButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onNextClick);
        // The countdown button is tied to the phone field alone, while the next button below is
        // tied to both fields.
        ButtonStateManager
                .create()
                .bind(phoneEdit.getEditText())
                .bindButton(countdownButton);

        ButtonStateManager
                .create()
                .bind(phoneEdit.getEditText())
                .bind(authCodeEdit.getEditText())
                .bindButton(nextButton);
    }

    private void onPreClick(Void aVoid) {
        if (host != null) {
            host.previousStep();
        }
    }

    private void onNextClick(Void aVoid) {
        String smsCode = authCodeEdit.getText();
        phone = phoneEdit.getText().replace(" ", "");
        // Either empty value stops here with one shared error toast and no request.
        if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(phone)) {
            ToastUtils.showMessage(getContext(), this.getString(R.string.find_account_legal_person_error));
            return;
        }
        // True only when the flow's work type is FORGET_PASSWORD.
        boolean resetPassword = (CustomerViewModel.getWorkType(getFragmentActivity()) == AuthFlowType.FORGET_PASSWORD);
        // The first submission always sends forceBind 0; showBindPhoneDialog resubmits with 1 if
        // the server asks for confirmation.
        presenter.submitPhoneChange(CustomerViewModel.getAccountId(getFragmentActivity()),
                CustomerViewModel.getFindCategory(getFragmentActivity()),
                interCode,
                phone,
                smsCode,
                resetPassword,
                0);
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
    public void onSmsSent() {
        // The response can arrive after the fragment detaches, when getContext is null, so the
        // toast is skipped then.
        if (this.getContext() != null) {
            ToastUtils.showMessage(this.getContext(), this.getString(R.string.epassport_sms_send_success));
        }
        // Null only if initCountdownButton returned early.
        if (countdownButton != null) {
            countdownButton.startCountdown();
        }
    }

    @Override
    public void showError(Throwable e) {
        // Only ServerException messages are shown; other errors end the request without a toast.
        if (e instanceof ServerException) {
            ToastUtils.showMessage(this.getContext(), ((ServerException) e).getErrorMessage());
        }
    }

    @Override
    public void onFindAccountResult() {
        // The host is told the flow finished before either dialog appears.
        if (host != null) {
            host.onFinish();
        }
        // A successful request still shows the failure dialog for the COMPANY_AGENT_MOBILE
        // category.
        if (CustomerViewModel.getFindCategory(getFragmentActivity()).equals("COMPANY_AGENT_MOBILE")) {//找回账号失败
            ConfirmDialog2.create(getFragmentActivity())
                    .setIconRes(R.drawable.customer_find_account_failed)
                    .setTitleRes(R.string.find_account_phone_rebind_fail)
                    .setMessageRes(R.string.find_account_phone_rebind_fail_tips)
                    .setTextAlign(1)
                    .setDialogCancelable(false)
                    .setPositiveButton(R.string.epassport_i_know, this::finishOnFailureDialog)
                    .show();
        } else {//找回账号成功
            StringBuilder builder = new StringBuilder();
            builder.append("账号名：").append(CustomerViewModel.getLogin(getFragmentActivity())).append("\n");
            // Shows the number last read by sendSmsCode or onNextClick, with spaces already
            // removed.
            builder.append("手机号码：").append(phone);
            ConfirmDialog2.create(getFragmentActivity())
                    .setIconRes(R.drawable.customer_find_account_success)
                    .setTitleRes(R.string.find_account_phone_rebind_success)
                    .setMessageText(builder)
                    .setTextAlign(1)
                    .setDialogCancelable(false)
                    .setPositiveButton(R.string.epassport_i_know, this::finishOnSuccessDialog)
                    .show();
        }
        // Success is tracked with code 0, while onFindAccountError tracks the server's error code.
        CustomerTracker.trackClick(getFragmentActivity(), "42252055",
                "c_merchant_o9w6arld", "b_merchant_qilkh5tr_mc",
                0
        );
    }

    /**
     * The dialog cannot be cancelled, so this button is the only way out; it dismisses and then
     * finishes the activity.
     */
    private void finishOnFailureDialog(ConfirmDialog2 confirmDialog2) {
        confirmDialog2.dismiss();
        this.getActivity().finish();
    }

    private void finishOnSuccessDialog(ConfirmDialog2 confirmDialog2) {
        confirmDialog2.dismiss();
        this.getActivity().finish();
    }

    @Override
    public void onFindAccountError(Throwable e) {
        // Only server errors are shown and tracked; other throwables are dropped.
        if (e instanceof ServerException) {
            ToastUtils.showMessage(this.getContext(), ((ServerException) e).getErrorMessage());
            CustomerTracker.trackClick(getFragmentActivity(), "42252055",
                    "c_merchant_o9w6arld", "b_merchant_qilkh5tr_mc",
                    ((ServerException) e).code
            );
        }
    }

    @Override
    public void showBindPhoneDialog(Map<String, Object> params, String content) {
        ForceBindDialogFragment dialog = new ForceBindDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        dialog.setListener(new ForceBindDialogFragment.ForceBindListener() {
            @Override
            public void onForceBind() {
                // The same map from the first submission is changed in place, so the retry keeps
                // every other field and only forceBind becomes "1".
                params.put("forceBind", String.valueOf(1));
                presenter.doSubmitPhone(params);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each onStart, so returning to the page logs another view.
        CustomerTracker.trackPageView(getFragmentActivity(), "42252055", "c_merchant_o9w6arld");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's subscriptions stops pending callbacks from reaching this
        // destroyed fragment; the drop-down is released afterwards.
        presenter.unsubscribe();
        if (interCodeDropDown != null) {
            interCodeDropDown.release();
        }
    }
}
