/*
 * Asks for a business account and, when the theme enables it, a tenant number, then checks them
 * and passes them to TenantAccountPresenter, which is created in onCreate with the launch type and
 * params map. Before the request the account is written into the host V2FindPasswordActivity, so
 * later steps of the flow can read it. The presenter replies through goNextStep, which forwards to
 * the PasswordFlowListener set by the host, or showError. Page timing is reported in onStart and
 * onStop.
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

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.modules.password.contract.PasswordFlowListener;
import com.meituan.epassport.modules.password.contract.TenantAccountContract;
import com.meituan.epassport.modules.password.presenter.TenantAccountPresenter;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.track.AnalyticsTracker;
import com.meituan.epassport.modules.password.PasswordTrackHelper;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class VerifyTenantAndAccountFragment extends BaseFragment implements TenantAccountContract.View2 {

    /**
     * Stays 1 unless the "launch_type" argument is present; it selects the presenter's mode and
     * the tracked page names.
     */
    private int launchType = 1;
    private InputClearText tenantInput;
    private InputClearText accountInput;
    private Button commitButton;
    private TenantAccountPresenter presenter;
    private PasswordFlowListener nextListener;
    private Map<String, String> params = new HashMap<>();

    public static VerifyTenantAndAccountFragment newInstance(int launchType) {
        VerifyTenantAndAccountFragment fragment = new VerifyTenantAndAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 1);
        }
        // Built before the layout exists, with the params map as it stands at this moment.
        presenter = new TenantAccountPresenter(this, launchType, params);
        AnalyticsTracker.trackPage(PasswordTrackHelper.pageName(launchType, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_v2_fragment_verfiy_tenant_and_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tenantInput = (InputClearText) view.findViewById(R.id.tenant_ict);
        accountInput = (InputClearText) view.findViewById(R.id.account_ict);
        commitButton = (Button) view.findViewById(R.id.commit_btn);
        commitButton.setBackgroundResource(ThemeManager.config.getButtonBackgroundRes());

        // With tenants disabled, the tenant row and its divider are hidden, and the click handler
        // skips the tenant check, so an empty tenant is accepted.
        if (!ThemeManager.config.isTenantEnabled()) {
            view.findViewById(R.id.tenant_divider).setVisibility(View.GONE);
            view.findViewById(R.id.tenant_container).setVisibility(View.GONE);
        }


        // The account is checked first; the tenant is required only when the theme enables it. For
        // example, with tenants disabled and account "abc", verifyAccount is called with tenant ""
        // and account "abc".
        commitButton.setOnClickListener(v -> {
            String tenant = tenantInput.getText().toString();
            String account = accountInput.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show(getContext(), getString(R.string.epassport_please_input_bus_acc));
            } else if (ThemeManager.config.isTenantEnabled() && TextUtils.isEmpty(tenant)) {
                ToastUtils.show(getContext(), getString(R.string.epassport_please_input_bus_num));
            } else {
                // 通过这种方式传递login
                V2FindPasswordActivity.setLogin(((V2FindPasswordActivity) getActivity()), account);
                // The account has already been stored in the host before this request, so it stays
                // set even if verification fails; the cast requires this fragment to live in
                // V2FindPasswordActivity, otherwise a ClassCastException is thrown.
                presenter.verifyAccount(tenant, account);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.pageStart(PasswordTrackHelper.pageName(launchType, 0), PasswordTrackHelper.refName(launchType, 0));
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.pageEnd(PasswordTrackHelper.pageName(launchType, 0), PasswordTrackHelper.refName(launchType, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void goNextStep() {
        // No activity-validity check is made here, unlike the SMS step; without a listener the
        // call does nothing.
        if (nextListener != null) {
            nextListener.onNext();
        }
    }

    @Override
    public void showError(Throwable error) {
        // The error is shown as given, whatever the state of the host activity.
        showErrorMsg(error);
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Must be set before the account is verified, or success is not passed on.
     */
    public void setNextListener(PasswordFlowListener nextListener) {
        this.nextListener = nextListener;
    }
}
