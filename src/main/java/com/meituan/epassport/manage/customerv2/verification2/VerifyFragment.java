/*
 * Runs one step of an account-recovery flow where the user proves identity by name and ID number,
 * plus a phone number and SMS code whenever the check type stored in CustomerViewModel is anything
 * other than 1. initViews picks the mode and stores it in verifyType, and bindEvents reads that
 * same field, so the two must run in that order. Input is checked here for blanks and then handed
 * to a VerifyPresenter. The presenter answers through the VerifyView callbacks below, and the
 * CustomerFlowHost activity moves the flow backward or forward.
 */
package com.meituan.epassport.manage.customerv2.verification2;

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
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.ui.DropDownFactory;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerFlowHost;
import com.meituan.epassport.manage.customerv2.CustomerTracker;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;
import com.meituan.epassport.manage.customerv2.weight.LegalPersonNameView;
import com.meituan.epassport.base.util.DimensionUtils;

import java.util.concurrent.TimeUnit;

public class VerifyFragment extends EPassportBaseFragment
        implements VerifyView {


    private CustomerFormEditText phoneEdit;
    private CustomerFormEditText idCardEdit;
    private TextView personNameTip;
    private TextView tipsContent;
    private LegalPersonNameView legalPersonNameView;
    private CountdownButton countdownButton;
    private CustomerFormEditText authCodeEdit;
    private EPassportDropDown interCodeDropDown;
    private TextView accountTitle;
    private TextView accountSubhead;
    private TextView preButton;
    private TextView nextButton;
    private CustomerFlowHost listener;
    /**
     * Check type read in applyVerifyMode: 1 selects the name-and-ID-only mode, and any other value
     * adds the phone and SMS fields.
     */
    private int verifyType;
    /**
     * Dialling code sent with the phone. It is set to 86 when the dropdown is built and replaced
     * on each selection. In type 1 it stays at the int default 0 and is never sent.
     */
    private int interCode;
    private VerifyPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter lives from here until onDestroy, where its pending requests are dropped.
        presenter = new VerifyPresenterImpl(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_phone_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CustomerFlowHost; any other context makes this cast
        // throw ClassCastException.
        listener = (CustomerFlowHost) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews sets verifyType, which bindEvents reads, so this order must stay.
        initViews(view);
        bindEvents();
    }

    private void initViews(View view) {
        accountTitle = view.findViewById(R.id.verification_account_title);
        accountSubhead = view.findViewById(R.id.verification_account_subhead);
        phoneEdit = view.findViewById(R.id.person_phone_edit);
        legalPersonNameView = view.findViewById(R.id.person_name);
        authCodeEdit = view.findViewById(R.id.auth_code_edit);
        idCardEdit = view.findViewById(R.id.person_id_card_edit);
        personNameTip = view.findViewById(R.id.person_name_tip);
        tipsContent = view.findViewById(R.id.find_account_tips_content);
        preButton = view.findViewById(R.id.pre_btn);
        nextButton = view.findViewById(R.id.next_btn);
        // Prefills the name field from the value stored in CustomerViewModel for this activity.
        legalPersonNameView.setName(CustomerViewModel.getLegalPersonName(getFragmentActivity()));
        applyVerifyMode();
    }

    private void applyVerifyMode() {
        verifyType = CustomerViewModel.getCheckType(getFragmentActivity());
        // Type 1 verifies the shop owner's identity only; otherwise the legal person's phone is verified too
        if (verifyType == 1) {
            authCodeEdit.setVisibility(View.GONE);
            phoneEdit.setVisibility(View.GONE);
            tipsContent.setVisibility(View.GONE);
            accountTitle.setText("身份信息验证");
            accountSubhead.setText("若您店铺的负责人已变更，请联系销售或客服处理");
            personNameTip.setText("负责人姓名");
            idCardEdit.setContentViewHint("请输入负责人的身份证号");
            legalPersonNameView.setPadding(DimensionUtils.dp2px(getContext(), 20), 0, 0, 0);
        } else {
            authCodeEdit.setVisibility(View.VISIBLE);
            phoneEdit.setVisibility(View.VISIBLE);
            tipsContent.setVisibility(View.VISIBLE);
            accountTitle.setText("手机号码验证");
            accountSubhead.setText("若您公司的营业执照信息已更换，请联系销售或客服处理");
            personNameTip.setText("姓名");
            idCardEdit.setContentViewHint("请输入法定代表人的身份证号");
            legalPersonNameView.setPadding(DimensionUtils.dp2px(getContext(), 60), 0, 0, 0);
            // The dropdown and countdown button are built only in this branch, so in type 1
            // interCodeDropDown and countdownButton stay null.
            setupInterCodeDropDown();
            setupCountdownButton();
        }
    }

    private void setupInterCodeDropDown() {
        if (phoneEdit == null) return;
        // This default holds until the user picks another entry.
        interCode = 86;
        // Selections come back through onInterCodeSelected. If create returns null, the phone
        // field gets no prefix, but interCode still holds 86.
        interCodeDropDown = DropDownFactory.create(getActivity(), CountryCodes.COUNTRY_CODE_LIST,
                getString(R.string.epassport_phone_inter_code_default), this::onInterCodeSelected);
        if (interCodeDropDown != null) {
            phoneEdit.addPrefixView(interCodeDropDown);
        }
    }

    private void onInterCodeSelected(Object item) {
        // Items that are not a DropDownItem are ignored, which leaves both the label and interCode
        // unchanged.
        if (item instanceof DropDownItem) {
            DropDownItem dropDownItem = (DropDownItem) item;
            interCodeDropDown.setText(dropDownItem.getText());
            interCode = dropDownItem.getInterCode();
        }

    }

    private void setupCountdownButton() {
        if (authCodeEdit == null) return;
        countdownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(layoutParams);
        countdownButton.setTextSize(14f);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
        countdownButton.setText(getString(R.string.epassport_retrieve_code));
        countdownButton.setNeedThemeColor(true);
        countdownButton.setTextEnableColor(ContextCompat.getColorStateList(getContext(),
                R.color.epassport_sign_up_color_get_captcha));
        // Clicking only requests a code. The countdown starts later, in onSmsSent, once the
        // presenter reports success, and the completion listener resets the button.
        countdownButton.setOnClickListener(this::onSendCodeClick);
        countdownButton.setCompletionListener(this::resetCountdown);
        authCodeEdit.addSuffixView(countdownButton);
    }

    private void onSendCodeClick(View button) {
        // Spaces are removed, so "138 1234 5678" is sent as "13812345678". A field holding only
        // spaces becomes empty and is rejected below.
        String phoneNumber = phoneEdit.getText().replace(" ", "");
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }
        // The account id and find category come from CustomerViewModel rather than from this
        // screen's inputs.
        presenter.sendSmsCode(CustomerViewModel.getAccountId(getFragmentActivity()),
                CustomerViewModel.getFindCategory(getFragmentActivity()),
                interCode, phoneNumber);
    }

    private void resetCountdown() {
        countdownButton.reset();
    }


    private void bindEvents() {
        // throttleFirst lets through only the first click in each one-second window, so a double
        // tap cannot go back or submit twice.
        RxView.clicks(preButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onBackClick);
        RxView.clicks(nextButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onNextClick);
        // In type 1 only name and ID are bound, and countdownButton, which is null in that mode,
        // is never touched.
        if (verifyType == 1) {
            ButtonStateManager.create()
                    .bind(legalPersonNameView.getEditText())
                    .bind(idCardEdit.getEditText())
                    .bindButton(nextButton);
        } else {
            // The send-code button is bound to the phone field alone, while the next button is
            // bound to all four inputs.
            ButtonStateManager.create()
                    .bind(phoneEdit.getEditText())
                    .bindButton(countdownButton);
            ButtonStateManager.create()
                    .bind(legalPersonNameView.getEditText())
                    .bind(idCardEdit.getEditText())
                    .bind(phoneEdit.getEditText())
                    .bind(authCodeEdit.getEditText())
                    .bindButton(nextButton);
        }

    }

    private void onBackClick(Void aVoid) {
        if (listener != null) {
            listener.previousStep();
        }
    }

    private void onNextClick(Void aVoid) {
        submitVerification();
    }

    private void submitVerification() {
        // Uses the same mode switch as applyVerifyMode, so the fields read here are the ones that
        // were shown.
        if (verifyType == 1) {
            String idCardNumber = idCardEdit.getText();
            String name = legalPersonNameView.getName();
            // An empty ID or name shows an error toast and sends nothing.
            if (TextUtils.isEmpty(idCardNumber) || TextUtils.isEmpty(name)) {
                ToastUtils.showMessage(getContext(), getString(R.string.find_account_person_error));
                return;
            }
            presenter.submitPersonInfo(CustomerViewModel.getAccountId(getFragmentActivity()),
                    CustomerViewModel.getFindCategory(getFragmentActivity()),
                    name,
                    idCardNumber);
        } else {
            String smsCode = authCodeEdit.getText();
            // Spaces are stripped, as for the SMS request.
            String phone = phoneEdit.getText().replace(" ", "");
            String idCardNumber = idCardEdit.getText();
            String name = legalPersonNameView.getName();
            // All four fields must be non-empty. The phone is tested after space removal, so a
            // phone made only of spaces fails here.
            if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(idCardNumber) || TextUtils.isEmpty(name)) {
                ToastUtils.showMessage(getContext(), getString(R.string.find_account_legal_person_error));
                return;
            }
            presenter.submitLegalPersonInfo(CustomerViewModel.getAccountId(getFragmentActivity()),
                    CustomerViewModel.getFindCategory(getFragmentActivity()),
                    smsCode,
                    interCode,
                    phone,
                    name,
                    idCardNumber);
        }
    }

    @Override
    public void onSmsSent() {
        // The context can be null if the fragment was detached before the reply arrived. The toast
        // is then skipped, but the countdown still starts if the button exists.
        if (getContext() != null) {
            ToastUtils.showMessage(getContext(), getString(R.string.epassport_sms_send_success));
        }
        if (countdownButton != null) {
            countdownButton.startCountdown();
        }
    }

    @Override
    public void showSmsError(Throwable error) {
        // Only a ServerException carries a message to show; any other error produces no feedback
        // here.
        if (error instanceof ServerException) {
            ToastUtils.showMessage(getContext(), ((ServerException) error).getErrorMessage());
        }
    }

    @Override
    public void onVerifyError(Throwable error) {
        if (error instanceof ServerException) {
            ServerException serverException = (ServerException) error;
            // Code 2002 advances the flow instead of showing an error: the host moves to its next
            // step and this fragment pops itself off the back stack. Every other server code shows
            // its message.
            if (serverException.getCode() == 2002) {
                if (listener != null) {
                    listener.nextStep();
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtils.showMessage(getContext(), serverException.getErrorMessage());
            }
            // Tracking runs for every ServerException, including 2002, after the screen has
            // reacted.
            CustomerTracker.trackError(getFragmentActivity(), "42252051", "c_merchant_040rjogi", "b_merchant_cvg2u7xx_mc",
                    serverException.code);
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // The presenter and the CustomerViewModel lookups use this activity, which is null while
        // the fragment is not attached.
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
        // The page view is logged on every start, so coming back to this fragment logs it again.
        CustomerTracker.trackPageView(getFragmentActivity(), "c_merchant_040rjogi", "c_merchant_040rjogi", "b_merchant_khx4xyjn_mv");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's subscriptions stops pending callbacks from reaching this
        // destroyed fragment. The dropdown is dismissed so it is not left showing.
        presenter.unsubscribe();
        if (interCodeDropDown != null) {
            interCodeDropDown.dismiss();
        }
    }
}
