/*
 * Lets the user change their password. It collects the original and the new password, checks them
 * locally and passes both to a PasswordPresenter, then handles the PasswordView result callbacks.
 * Two optional tip texts come from the host activity's "first_tips" and "second_tips" intent
 * extras in onCreate. They are applied to the tip views in onViewCreated, so onCreate has to run
 * first. Success and failure go first to the modify-password callback from CallbackManager. The
 * fragment shows its own toast, and on success finishes the activity, only when that callback
 * returns false.
 */
package com.meituan.epassport.libcore.modules.modifypassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.b;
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
 * 修改密码 Fragment
 */
public class EPassportModifyPasswordFragment extends BaseFragment implements PasswordView {
    private TextView originPwdView;
    private TextView newPwdView;
    private Button completeButton;

    private SimpleActionBar actionBar;
    private PasswordPresenter presenter;

    private TextView firstTipsView;
    private TextView secondTipsView;

    /**
     * These stay null unless the intent supplied a non-empty value. When null, the first tip view
     * keeps its layout text and the second tip view is hidden.
     */
    private String firstTips;
    private String secondTips;

    public static EPassportModifyPasswordFragment newInstance() {
        final EPassportModifyPasswordFragment fragment = new EPassportModifyPasswordFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is used directly here. By onCreate the fragment is already attached, so
        // the host intent can be read.
        presenter = new PasswordPresenterImpl(this);
        if (getActivity().getIntent() != null){
            String temp1 = getActivity().getIntent().getStringExtra("first_tips");
            String temp2 = getActivity().getIntent().getStringExtra("second_tips");
            // Empty extras are ignored, which leaves the matching field null.
            if (!TextUtils.isEmpty(temp1)){
                firstTips = temp1;
            }

            if (!TextUtils.isEmpty(temp2)){
                secondTips = temp2;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        originPwdView = view.findViewById(R.id.origin_pwd);
        newPwdView = view.findViewById(R.id.new_pwd);
        completeButton = view.findViewById(R.id.complete_button);

        // This stream is the button's only route to submit. Unlike the account and name screens,
        // no separate click listener is set.
        b.a(completeButton).b(1, TimeUnit.SECONDS).c(tick -> submit());

        actionBar = view.findViewById(R.id.action_bar);
        actionBar.setLeftImage(backView -> {
            if (!ActivityUtils.isInvalid(getActivity())) {
                getActivity().finish();
            }
        });

        firstTipsView = view.findViewById(R.id.first_tips);
        secondTipsView = view.findViewById(R.id.second_tips);

        // With no first tip, the layout's default text stays. The second tip view is shown only
        // when a tip exists and is hidden otherwise.
        if (!TextUtils.isEmpty(firstTips)){
            firstTipsView.setText(firstTips);
        }

        if (TextUtils.isEmpty(secondTips)){
            secondTipsView.setVisibility(View.GONE);
        } else {
            secondTipsView.setText(secondTips);
            secondTipsView.setVisibility(View.VISIBLE);
        }
    }

    private void submit() {
        if (checkInput()) {
            presenter.modifyPassword(ViewUtils.getText(originPwdView), ViewUtils.getText(newPwdView));
        }
    }

    /**
     * Checks stop at the first failure and show one toast: first an empty original password, then
     * an empty new password, then a new password rejected by isValidPassword. The original
     * password is only checked for emptiness. For example, an original of "x" with a valid new
     * password passes.
     */
    private boolean checkInput() {
        boolean isValid = false;
        if (TextUtils.isEmpty(ViewUtils.getText(originPwdView))) {
            this.showToast(ResourceUtils.getString(R.string.epassport_please_enter_origin_pwd));
        } else if (TextUtils.isEmpty(ViewUtils.getText(newPwdView))) {
            this.showToast(ResourceUtils.getString(R.string.epassport_please_enter_new_pwd));
        } else if (!PhoneValidator.isValidPassword(ViewUtils.getText(newPwdView))) {
            this.showToast(R.string.epassport_password_rule);
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onChangeSuccess() {
        if (!ActivityUtils.isInvalid(getActivity())) {
            // A host callback that returns true takes over, so the success toast and finish are
            // skipped.
            if (!CallbackManager.getInstance().getModifyPasswordCallback().onSuccess(getActivity())) {
                showToast(ResourceUtils.getString(R.string.epassport_change_pwd_success));
                getActivity().finish();
            }
        }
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
    public void onChangeError(Throwable throwable) {
        if (!ActivityUtils.isInvalid(getActivity())) {
            // The same converted exception goes to the host callback and to the toast. Nothing
            // shows for null or for an exception not marked to show.
            EpassportException exception = ErrorHandler.getInstance().convert(throwable);
            if (!CallbackManager.getInstance().getModifyPasswordCallback().onFailure(getActivity(), exception)) {
                if (exception != null && exception.isShow()) {
                    showToast(exception.getShowMessage());
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is kept in step with the fragment here and in onDestroy and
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
