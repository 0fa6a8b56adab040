/*
 * Final step of the forgot-password flow. The user enters a new password twice, the input is
 * checked locally, and the presenter sends it together with data the earlier step stored in the
 * activity's ViewModel. Tip texts come from the host activity's intent on attach, and the step
 * indicator marks the second of two steps. Results arrive through the ResetPasswordView callbacks,
 * which may log the account out and close the flow through the host's StepCallback.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.StepCallback;
import com.meituan.epassport.base.network.LogoutCallback;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.core.view.PrettyPasswordInputText;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.RegexUtils;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.holder.HandlerHolder;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordFragment extends EPassportBaseFragment implements ResetPasswordView {

    private PrettyPasswordInputText newPasswordInput;
    private PrettyPasswordInputText confirmPasswordInput;
    private Button commitButton;

    /**
     * Set only when the host activity implements StepCallback. While it is null, onResetSuccess
     * does nothing after the force-logout check.
     */
    private StepCallback listener;

    private IResetPasswordPresenter presenter;

    private String firstTips;
    private String secondTips;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StepCallback) {
            listener = (StepCallback) context;
        }

        // Tips are read on attach because the host activity and its intent are available from this
        // point.
        readTips();
    }

    private void readTips() {
        Intent intent = getActivity().getIntent();
        // Null when the extra is absent. onViewCreated then leaves the layout's own text in place.
        firstTips = intent.getStringExtra("first_tips");
        secondTips = intent.getStringExtra("second_tips");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ResetPasswordPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epassport_forgot_reset_password_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupStepView((StepView) view.findViewById(R.id.step_view));
        newPasswordInput = (PrettyPasswordInputText) view.findViewById(R.id.new_password_ict);
        confirmPasswordInput = (PrettyPasswordInputText) view.findViewById(R.id.confirm_password_ict);
        commitButton = (Button) view.findViewById(R.id.commit_btn);
        commitButton.setBackgroundResource(ThemeConfig.current.getButtonBackgroundRes());
        commitButton.setOnClickListener(this::onCommitClicked);
        // The button starts disabled, and ButtonStateManager below then drives its state from the
        // two inputs.
        commitButton.setEnabled(false);

        SimpleActionBar actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.init();

        if (!TextUtils.isEmpty(firstTips)) {
            ((TextView) view.findViewById(R.id.first_tips)).setText(firstTips);
        }

        if (!TextUtils.isEmpty(secondTips)) {
            ((TextView) view.findViewById(R.id.second_tips)).setText(secondTips);
        }

        ButtonStateManager.create()
                .bind(newPasswordInput)
                .bind(confirmPasswordInput)
                .bindButton(commitButton);
    }

    private void onCommitClicked(View v) {
        // The password rule is checked first, then an exact match with the confirmation; the first
        // failure shows a toast and stops. Example: a valid password whose confirmation differs by
        // one character passes the rule and fails the match.
        if (!RegexUtils.isValidPassword(newPasswordInput.getText().toString())) {
            showToast(R.string.epassport_password_rule);
            return;
        }

        if (!TextUtils.equals(newPasswordInput.getText().toString(),
                confirmPasswordInput.getText().toString())) {
            showToast("确认密码与密码不一致");
            return;
        }

        // The commit is tracked only after both checks pass and the request has started.
        submitReset();
        Map<String, Object> valTags = new HashMap<>();
        Map<String, Object> custom = new HashMap<>();
        custom.put("accountId", EPassportSdkManager.getAccount().getBizAcctId());
        valTags.put("custom", custom);
        StatUtil.trackClick("42229325", "c_merchant_6opqtz8l", "b_merchant_yhgozvjx_mc", valTags);
    }

    /**
     * The adapter reports two steps and returns null for titles beyond the array. Position 1 is
     * zero-based, so the second title is marked as current.
     */
    private void setupStepView(StepView stepView) {
        stepView.setAdapter(new StepView.StepAdapter() {

            String[] titles = new String[] {"验证手机号", "修改密码"};

            @Override
            public String getStepTitle(int index) {
                if (index < titles.length) {
                    return titles[index];
                }

                return null;
            }

            @Override
            public int getStepCount() {
                return 2;
            }
        });
        stepView.setStepPosition(1);
    }

    private void submitReset() {
        // Verification type and value come from the activity's ViewModel as the earlier step left
        // them, giving 0 and null if it never set them.
        presenter.resetPassword(EPassportModifyForgotPasswordActivity.getVerifyType(getActivity()),
                EPassportModifyForgotPasswordActivity.getVerifyValue(getActivity()),
                newPasswordInput.getText().toString());
    }

    @Override
    public void onResetSuccess() {
        // Skips all UI work once the activity is gone.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // If the force-logout handler returns true, it takes over. Otherwise, with a listener, the
        // account is logged out, and a toast and closeFlow follow once the logout call returns.
        if (HandlerHolder.getForceLogoutHandler().handle(getActivity())) {
            return;
        }

        // Both logout outcomes show a toast and close the flow. Only the message differs,
        // depending on whether the logout call succeeded.
        if (listener != null) {
            EPassportSdkManager.logout(getContext(), new LogoutCallback() {
                @Override
                public void onSuccess() {
                    showToast("修改成功，该账号已强制登出");
                    listener.closeFlow();
                }

                @Override
                public void onFailure(String event) {
                    showToast("修改成功");
                    listener.closeFlow();
                }
            });
        }
    }

    @Override
    public void onResetError(Throwable ex) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // The force-logout handler may consume the error. Otherwise only a ServerException shows
        // its message, and any other error is dropped without a toast.
        if (HandlerHolder.getForceLogoutHandler().handle(getActivity(), ex)) {
            return;
        }

        if (ex instanceof ServerException) {
            showToast(((ServerException) ex).getErrorMessage());
        }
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
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter drop any request still pending.
        presenter.onDestroy();
    }
}
