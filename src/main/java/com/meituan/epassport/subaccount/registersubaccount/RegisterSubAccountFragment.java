/*
 * Form screen for creating a sub-account. It collects login, password and confirmation, mobile
 * number with an international code, and nickname. The submit button stays enabled only while all
 * five text fields are non-empty; a tap validates the input and passes it to
 * RegisterSubAccountPresenterImpl. The presenter reports back through the RegisterSubAccountView
 * callbacks, where the SubAccountHolder callback handler gets the first chance to handle the
 * result before the fragment falls back to a toast. The chosen international code is kept in a
 * field, not read back from the text view.
 */
package com.meituan.epassport.subaccount.registersubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.error.ApiError;
import com.meituan.epassport.base.error.ErrorHandler;
import com.meituan.epassport.base.intercode.InterCodeUtils;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.DimenUtils;
import com.meituan.epassport.base.util.Logger;
import com.meituan.epassport.base.util.RegexUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.widgets.PopListData;
import com.meituan.epassport.base.widgets.PopListWindow;
import com.meituan.epassport.subaccount.R;
import com.meituan.epassport.subaccount.callback.SubAccountHolder;
import com.meituan.epassport.subaccount.registersubaccount.model.SubAccountModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class RegisterSubAccountFragment extends EPassportBaseFragment implements RegisterSubAccountView {
    private ImageView internationalCodeArrow;
    private EditText loginEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditText mobileEditText;
    private TextView internationalCodeText;
    private EditText nicknameEditText;
    private Button registerButton;
    private SimpleActionBar actionBar;
    /**
     * Created in onCreate, before the view exists; this fragment forwards onDestroy, onPause and
     * onHiddenChanged to it.
     */
    private RegisterSubAccountPresenterImpl presenter;
    /**
     * Built once in showCodePopup and then reused. It stays null if the activity was invalid at
     * that point, and in that case a tap on the code container does nothing.
     */
    private PopListWindow codePopup;
    /**
     * The code sent as loginInterCode. It starts at the default, is replaced by the popup's
     * preselected item in onViewCreated, and changes again on each selection.
     */
    private int internationalCode = InterCodeUtils.getDefaultCode();

    public static RegisterSubAccountFragment newInstance() {
        return new RegisterSubAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RegisterSubAccountPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_register_sub_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginEditText = (EditText) view.findViewById(R.id.login_et);
        passwordEditText = (EditText) view.findViewById(R.id.password_et);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.confirm_password_et);
        mobileEditText = (EditText) view.findViewById(R.id.mobile_et);
        nicknameEditText = (EditText) view.findViewById(R.id.nickname_et);
        registerButton = (Button) view.findViewById(R.id.register_btn);
        internationalCodeArrow = (ImageView) view.findViewById(R.id.international_code_arrow);
        internationalCodeText = (TextView) view.findViewById(R.id.international_code_tv);
        // The popup is built before the click streams are wired, so the popup and the shown code
        // are ready by the first tap.
        showCodePopup(view.findViewById(R.id.mobile_container));
        // throttleFirst passes the first click and drops further clicks for one second; on the
        // register button below, this stops a double tap from sending two create requests.
        RxView.clicks(view.findViewById(R.id.international_code_container))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onInternationalCodeClick);
        RxView.clicks(registerButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onRegisterClick);
        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.init();
        bindSubmitEnabled();
    }

    /**
     * The tap on the code container only forwards to hideCodePopup, which calls toggle(true) on
     * the popup if it exists.
     */
    private void onInternationalCodeClick(Void aVoid) {
        hideCodePopup();
    }

    private void onRegisterClick(Void aVoid) {
        submit();
    }

    /**
     * combineLatest emits only after each of the five streams has emitted once.
     * RxTextView.textChanges emits the current text when subscribed, so the button state is set at
     * once and then recomputed on every change in any field.
     */
    private void bindSubmitEnabled() {
        List<Observable<CharSequence>> list = new ArrayList<>();
        list.add(RxTextView.textChanges(loginEditText));
        list.add(RxTextView.textChanges(passwordEditText));
        list.add(RxTextView.textChanges(confirmPasswordEditText));
        list.add(RxTextView.textChanges(mobileEditText));
        list.add(RxTextView.textChanges(nicknameEditText));

        Observable.combineLatest(list, RegisterSubAccountFragment::isFormValid)
                .subscribe(this::setSubmitEnabled);
    }

    /**
     * Receives the latest text of each field in list order. It returns false if any entry is not a
     * CharSequence (including null) or is empty. Example: login "a", password "b", confirm "b",
     * mobile "" and nickname "n" gives false because the mobile text is empty.
     */
    private static Boolean isFormValid(Object[] args) {
        for (Object charSequence : args) {
            if ((!(charSequence instanceof CharSequence)) || TextUtils.isEmpty((CharSequence) charSequence)) {
                return false;
            }
        }
        return true;
    }

    private void setSubmitEnabled(Boolean enable) {
        Logger.log("enable", "is enable:" + enable);
        registerButton.setEnabled(enable);
    }

    /**
     * 提交表单
     */
    private void submit() {
        // The nickname is passed as the presenter's remarks argument. The SMS map is null, so the
        // presenter leaves smsParam out.
        if (validateInput()) {
            presenter.register(getLogin(), getPassword(), getInternationalCode(), getMobile(),
                    getNickname(), null);
        }
    }


    /**
     * 校验输入
     */
    private boolean validateInput() {
        // The checks run in order and stop at the first failure, so the user sees one toast at a
        // time. The nickname is not checked here; only the non-empty rule that enables the button
        // applies to it.
        if (TextUtils.isEmpty(getLogin())) {
            showToast(R.string.epassport_login_can_not_be_null);
            return false;
        }
        if (!RegexUtils.isAlphanumericUsername(getLogin())) {
            showToast(R.string.epassport_username_rule);
            return false;
        }

        if (!RegexUtils.isValidPassword(getPassword())) {
            showToast(R.string.epassport_password_rule);
            return false;
        }

        if (!TextUtils.equals(getPassword(), getConfirmPassword())) {
            showToast(R.string.epassport_confirm_password_not_same);
            return false;
        }
        if (!RegexUtils.isMaskedNumber(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        return true;
    }

    private void hideCodePopup() {
        if (codePopup != null) {
            codePopup.toggle(true);
        }
    }

    /**
     * 初始化国际区号选择弹框
     */
    private void showCodePopup(View view) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        if (codePopup == null) {
            codePopup = new PopListWindow<>(getActivity());
        }
        codePopup.setOnPopListener(new PopListWindow.OnPopListener<Integer>() {
            @Override
            public void onShow() {
                internationalCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemSelected(PopListData.Item<Integer> selectedItem) {
                // A missing item or value is ignored, so the previous code stays in effect.
                if (selectedItem == null || selectedItem.getValue() == null) {
                    return;
                }
                // Adds a leading plus to the chosen value, e.g. value 1 is shown as "+1". The
                // field set below, not this text, is what the request uses.
                internationalCodeText.setText(String.format(Locale.getDefault(), "+%d", selectedItem.getValue()));
                internationalCode = selectedItem.getValue();
            }

            @Override
            public void onDismiss() {
                internationalCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
        codePopup.init(view, InterCodeUtils.codeList, R.layout.epassport_poplist_item);

        // Shows and stores the popup's preselected item, so the text and the field agree before
        // the user picks anything.
        internationalCodeText.setText(InterCodeUtils.formatCode(codePopup.getSelectedItem()));
        internationalCode = InterCodeUtils.getCode(codePopup.getSelectedItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter cancels its request subscriptions here, so a response that arrives after
        // the fragment is destroyed is not delivered.
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    private String getLogin() {
        return DimenUtils.getText(loginEditText);
    }

    private String getPassword() {
        return DimenUtils.getText(passwordEditText);
    }

    private String getConfirmPassword() {
        return DimenUtils.getText(confirmPasswordEditText);
    }

    private String getMobile() {
        return DimenUtils.getText(mobileEditText);
    }

    private String getNickname() {
        return DimenUtils.getText(nicknameEditText);
    }

    private int getInternationalCode() {
        return internationalCode;
    }

    @Override
    public void onRegisterSuccess(SubAccountModel response) {
        // A callback may arrive after the activity is gone; this guard skips the toast and finish
        // calls in that case.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // The registration result is passed to the handler's onModifyResult. The success toast and
        // closing the screen happen only when that call returns false.
        if (!SubAccountHolder.getCallbackHandler().onModifyResult(getFragmentActivity(), response)) {
            showToast(StringUtils.getStringById(R.string.epassport_sub_account_register_success));
            getActivity().finish();
        }
    }

    @Override
    public void onRegisterError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // The parsed ApiError may be null. The handler sees the error first; a toast is shown only
        // if the handler returns false and the error asks for one.
        ApiError error = ErrorHandler.getInstance().parse(throwable);
        if (!SubAccountHolder.getCallbackHandler().onModifyError(getActivity(), error)) {
            if (error != null && error.shouldShowToast()) {
                showToast(error.getMessage());
            }
        }
    }

    /**
     * Supplies the activity that the presenter passes to ErrorRetryHelper.
     */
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
}
