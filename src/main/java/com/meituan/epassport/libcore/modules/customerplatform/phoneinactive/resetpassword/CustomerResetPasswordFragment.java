/*
 * Collects a new password twice, checks it locally and hands it, with the activity's
 * AccountResetViewModel, to a ResetPasswordPresenter. The presenter reports back through the
 * ResetPasswordView callbacks for loading, success and failure. On success the password is stored
 * through AccountResetViewModel, and the host activity, which must implement
 * QualificationStepListener, is told to move to the next step.
 */
package com.meituan.epassport.libcore.modules.customerplatform.phoneinactive.resetpassword;

import android.content.Context;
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

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.libcore.modules.customerplatform.QualificationStepListener;
import com.meituan.epassport.libcore.modules.customerplatform.view.StepStatusView;
import com.meituan.epassport.libcore.modules.customerplatform.viewModel.AccountResetViewModel;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

public class CustomerResetPasswordFragment extends BaseFragment implements ResetPasswordView {

    private TextView newPwdView, confirmPwdView;
    private Button nextButton;
    private ResetPasswordPresenter presenter;
    private rx.subscriptions.b subscriptions = new rx.subscriptions.b();
    private QualificationStepListener stepListener;

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in onCreate, before the views exist, and talks back to this
        // fragment through the ResetPasswordView methods below.
        presenter = new ResetPasswordPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_reset_password_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.customer_set_password);
        initViews(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement QualificationStepListener, or this cast throws
        // ClassCastException on attach.
        stepListener = (QualificationStepListener) context;
    }

    private void initViews(View view) {
        initStepView(view);
        nextButton = (Button) view.findViewById(R.id.next_btn);
        newPwdView = (TextView) view.findViewById(R.id.new_pwd);
        confirmPwdView = (TextView) view.findViewById(R.id.confirm_pwd);
        // Clicks on the next button are routed through this chain to submit().
        com.jakewharton.rxbinding.view.b.a(nextButton)
            .b(1L, TimeUnit.SECONDS)
            .c(aVoid -> submit());
    }


    private void initStepView(View view) {
        StepStatusView stepStatusView = (StepStatusView) view.findViewById(R.id.step_view);
        stepStatusView.setFirstStepText(R.string.customer_set_password);

    }

    private void submit() {
        if (validateInputs()) {
            // The new password is sent along with the AccountResetViewModel obtained for the host
            // activity.
            presenter.resetPassword(AccountResetViewModel.getInstance(getActivity()), ViewUtils.getTextString(newPwdView));
        }
    }

    /**
     * Returns true only when every check passes, despite the flag's name. The checks run in order
     * and only the first failure is toasted, so entering "abc" and "abd" reports the mismatch even
     * if "abc" also breaks the password rule.
     */
    private boolean validateInputs() {
        boolean notValid = false;
        if (TextUtils.isEmpty(ViewUtils.getTextString(newPwdView))) {
            showToast("请输入新密码");
        } else if (TextUtils.isEmpty(ViewUtils.getTextString(confirmPwdView))) {
            showToast("请确认密码");
        } else if (!TextUtils.equals(ViewUtils.getTextString(newPwdView), ViewUtils.getTextString(confirmPwdView))) {
            showToast("两次输入密码不同，请重新输入");
        } else if (!PhoneValidator.isPasswordValid(ViewUtils.getTextString(newPwdView))) {
            showToast(R.string.epassport_password_rule);
        } else {
            notValid = true;
        }
        return notValid;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.a();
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
    public void onResetSuccess() {
        // Reads the password from the field again, not from the request, and stores it before the
        // step listener moves the flow on.
        AccountResetViewModel.savePassword(getActivity(), ViewUtils.getTextString(newPwdView));
        if (stepListener != null) {
            stepListener.gotoNextStep();
        }
    }

    @Override
    public void onResetFailed(Throwable t) {
        // Only a ServerException supplies its own message. Any other Throwable falls back to the
        // fixed failure text.
        ServerException e = null;
        if (t instanceof ServerException) {
            e = (ServerException) t;
        }
        ToastUtils.show(getContext(), e == null ? "密码设置失败" : e.getErrorMsg());
    }
}
