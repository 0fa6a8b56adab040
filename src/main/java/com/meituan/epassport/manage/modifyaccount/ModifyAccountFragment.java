/*
 * Lets the signed-in user replace their login name. onCreate builds the presenter, and
 * onViewCreated localizes the labels and asks the presenter for the current account. The complete
 * button checks the input locally before passing the new name to the presenter. Results come back
 * through the ModifyAccountView callbacks, which first return early if the activity is invalid and
 * then show the masked old login, finish on success, or toast a parsed error.
 */
package com.meituan.epassport.manage.modifyaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.error.ApiError;
import com.meituan.epassport.base.error.ErrorHandler;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.RegexUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.DimenUtils;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;
import com.meituan.epassport.manage.holder.HandlerHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ModifyAccountFragment extends EPassportBaseFragment implements ModifyAccountView {

    private ModifyAccountPresenter presenter;

    private TextView originAccountView;
    private EditText accountEditText;

    public static ModifyAccountFragment newInstance() {
        return new ModifyAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onViewCreated, so it already exists when the view asks it to
        // load account info and it outlives any recreation of the view.
        presenter = new ModifyAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.setTitle(LocalizedStrings.get("ep_sdk_modify_account", StringUtils.getStringById(R.string.epassport_change_account)));
        actionBar.init();

        originAccountView = (TextView) view.findViewById(R.id.origin_account);
        accountEditText = (EditText) view.findViewById(R.id.user_account);
        accountEditText.setHint(LocalizedStrings.get("ep_sdk_number_digits_letters_or_underscores", StringUtils.getStringById(R.string.epassport_change_account_hint)));

        TextView tipsTextView = (TextView) view.findViewById(R.id.tips);
        tipsTextView.setText(LocalizedStrings.get("ep_sdk_do_not_modify_username_to_phone_number", "请勿将用户名修改为手机号"));

        Button completeButton = (Button) view.findViewById(R.id.complete_button);
        completeButton.setText(LocalizedStrings.get("ep_sdk_complete", StringUtils.getStringById(R.string.epassport_complete)));

        TextView tvBottomText = (TextView) view.findViewById(R.id.tv_bottom_text);
        tvBottomText.setText(LocalizedStrings.get("ep_sdk_inform_all_users_of_the_modified_account", StringUtils.getStringById(R.string.epassport_please_notify_all_users_after_account_changed)));

        // Requests the current account each time the view is created, and the answer arrives later
        // in showAccountInfo or showAccountInfoError.
        presenter.loadAccountInfo();


        completeButton.setOnClickListener(v -> onClickComplete(v));

        // throttleFirst passes the first click in each one-second window and drops the rest, so
        // clicks at 0 ms, 400 ms and 1200 ms submit at 0 ms and 1200 ms only.
        RxView.clicks(completeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> onThrottledComplete(aVoid));

        // textChanges emits the current text as soon as it is subscribed, so the button starts
        // disabled while the field is empty and is enabled once one character is typed.
        RxTextView.textChanges(accountEditText)
                .map(ModifyAccountFragment::isNotEmpty)
                .subscribe(completeButton::setEnabled);
    }

    private void onClickComplete(View v) {
        submitAccount();
    }

    private void onThrottledComplete(Void aVoid) {
        submitAccount();
    }

    private static Boolean isNotEmpty(CharSequence a) {
        return !TextUtils.isEmpty(a);
    }

    /**
     * Only a name that passes isAccountValid reaches the presenter.
     */
    private void submitAccount() {
        if (isAccountValid() ) {
            presenter.changeLoginName(DimenUtils.getText(accountEditText));
        }
    }

    /**
     * Checks run in order and stop at the first failure with one toast: an empty field gives the
     * cannot-be-empty message, and text that RegexUtils.isAlphanumericUsername rejects gives the
     * username-rule message, so an empty string never reaches the pattern check.
     */
    private boolean isAccountValid() {
        if (TextUtils.isEmpty(DimenUtils.getText(accountEditText))) {
            showToast(LocalizedStrings.get("ep_sdk_login_name_cannot_be_empty", StringUtils.getStringById(R.string.epassport_login_can_not_be_null)));
            return false;
        }
        if (!RegexUtils.isAlphanumericUsername(DimenUtils.getText(accountEditText))) {
            showToast(
                    LocalizedStrings.get("ep_sdk_the_account_should_consist_of_520_letters_numbers_or_underscores_form",
                            StringUtils.getStringById(R.string.epassport_username_rule)));
            return false;
        }
        return true;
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
    public void showAccountInfo(BizInfoResult bizAccountInfo) {
        // Network callbacks can arrive after the screen is closed, so nothing is touched when
        // ActivityUtils reports the activity as invalid.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The masked login is given both as the named account parameter and, through
        // String.format, inside the fallback text passed to LocalizedStrings.
        params.put("account", bizAccountInfo.getMaskLogin());
        originAccountView.setText(LocalizedStrings.get("ep_sdk_original_account_input", params,
                String.format(StringUtils.getStringById(R.string.epassport_sub_edit_account_account), bizAccountInfo.getMaskLogin())));
    }

    @Override
    public void showAccountInfoError(Throwable error) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        ApiError apiError = ErrorHandler.getInstance().parse(error);
        // A toast appears only for a non-null parsed error that asks to be shown, and otherwise
        // the original-account line stays as it was.
        if (apiError != null && apiError.shouldShowToast()) {
            showToast(apiError.getMessage());
        }
    }

    @Override
    public void onAccountModified() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // The network handler from HandlerHolder gets the first chance, and only when it returns
        // false does this screen show its own success toast and close the activity.
        if (!HandlerHolder.getNetworkErrorHandler().handleSuccess(getActivity())) {
            showToast(LocalizedStrings.get("ep_sdk_account_has_been_modified", StringUtils.getStringById(R.string.epassport_account_changed)));
            getActivity().finish();
        }
    }

    @Override
    public void onModifyAccountError(Throwable error) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        ApiError apiError = ErrorHandler.getInstance().parse(error);
        // Failures follow the same order: the shared handler sees the parsed error first, and the
        // local toast is the fallback when it declines.
        if (!HandlerHolder.getNetworkErrorHandler().handleError(getActivity(), apiError)) {
            if (apiError != null && apiError.shouldShowToast()) {
                showToast(apiError.getMessage());
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending requests, so loading and result callbacks stop once the
        // fragment is destroyed.
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onHiddenChanged(hidden);
    }
}
