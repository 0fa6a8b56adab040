/*
 * Lets a signed-in user change their account name. It shows the current login, checks the new name
 * and hands it to an AccountPresenter, then reacts to the result through the AccountView
 * callbacks. The presenter is built in onCreate and also receives the fragment's pause, destroy
 * and hide events, so it exists before any view event can reach submit. Success and failure go
 * first to the modify-account callback from CallbackManager. The fragment shows its own toast, and
 * on success closes the activity, only when that callback returns false.
 */
package com.meituan.epassport.libcore.modules.modifyaccount;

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

import com.jakewharton.rxbinding.view.b;
import com.jakewharton.rxbinding.widget.c;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ResourceUtils;

import java.util.concurrent.TimeUnit;

/**
 * 修改账号 Fragment
 */
public class EPassportModifyAccountFragment extends BaseFragment implements AccountView {

    /**
     * Set in onViewCreated. submit and checkInput read it, so they only work once the view exists.
     */
    private EditText accountInput;

    private AccountPresenter presenter;

    public static EPassportModifyAccountFragment newInstance() {
        final EPassportModifyAccountFragment fragment = new EPassportModifyAccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before any view exists, so the lifecycle forwarding
        // below always has a target.
        presenter = new AccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SimpleActionBar actionBar = view.findViewById(R.id.action_bar);
        // The back arrow finishes the host activity unless ActivityUtils reports it invalid.
        actionBar.setLeftImage(backView -> {
            if (!ActivityUtils.isInvalid(getActivity())) {
                getActivity().finish();
            }
        });

        TextView originAccount = view.findViewById(R.id.origin_account);
        // The resource string is used as a format pattern, with the current login from
        // EPassportSDK as its only argument.
        originAccount.setText(String.format(ResourceUtils.getString(R.string.epassport_sub_edit_account_account), EPassportSDK.getInstance().getLogin(getContext())));

        accountInput = view.findViewById(R.id.user_account);
        Button completeButton = view.findViewById(R.id.complete_button);

        // Both this listener and the stream on the next line lead to submit, which validates the
        // input again on every call.
        completeButton.setOnClickListener(clickView -> submit());
        b.a(completeButton).b(1, TimeUnit.SECONDS).c(tick -> submit());

        // button自动设置是否clickable
        c.a(accountInput)
                .d(charSequence -> !TextUtils.isEmpty(charSequence))
                .c(completeButton::setEnabled);
    }

    private void submit() {
        if (checkInput()) {
            presenter.modifyAccount(ViewUtils.getText(accountInput));
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows. An empty entry
     * gets the cannot-be-null message. A non-empty entry that isValidUsername rejects gets the
     * username-rule message. Only text passing both checks returns true.
     */
    private boolean checkInput() {
        boolean isValid = false;
        if (TextUtils.isEmpty(ViewUtils.getText(accountInput))) {
            showToast(R.string.epassport_login_can_not_be_null);
        } else if (!PhoneValidator.isValidUsername(ViewUtils.getText(accountInput))) {
            showToast(R.string.epassport_username_rule);
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this.getActivity();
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
    public void onChangeSuccess() {
        if (!ActivityUtils.isInvalid(getActivity())) {
            // A host callback that returns true takes over success handling, so the default toast
            // and finish are skipped.
            if (!CallbackManager.getInstance().getModifyAccountCallback().onSuccess(getActivity())) {
                showToast(R.string.epassport_account_changed);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onChangeError(Throwable throwable) {
        if (!ActivityUtils.isInvalid(getActivity())) {
            // The throwable is converted once so the host callback and the toast see the same
            // EpassportException. A null result, or one not marked to show, produces no toast.
            EpassportException exception = ErrorHandler.getInstance().convert(throwable);
            if (!CallbackManager.getInstance().getModifyAccountCallback().onFailure(getActivity(), exception)) {
                if (exception != null && exception.isShow()) {
                    showToast(exception.getShowMessage());
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is kept in step with the fragment's lifecycle here and in onDestroy and
        // onHiddenChanged.
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onHiddenChanged(hidden);
    }
}
