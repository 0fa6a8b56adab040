/*
 * Runs the find-password flow as an ordered list of step fragments, showing one at a time in
 * R.id.container. The launch_type extra sets the mode, and the mode decides the toolbar title and
 * which steps are built. Steps call onNext to advance, which passes the current step's parameter
 * map on to the next step, so all steps share one map. They call onFinish to end, which returns
 * login and tenant from that map as the activity result. A ViewModel scoped to this activity holds
 * a login value that fragments read and write through setLogin and getLogin.
 */
package com.meituan.epassport.modules.password.view;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.extra.ActiveFragmentChecker;
import com.meituan.epassport.dialog.SimpleDialogFragment;
import com.meituan.epassport.modules.password.contract.PasswordFlowListener;
import com.meituan.epassport.modules.password.contract.StepParams;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V2FindPasswordActivity extends BaseActivity implements PasswordFlowListener {

    private List<Fragment> mFragmentList;
    /**
     * Read from the launch_type extra, 1 if the intent lacks it. It must be set before the title
     * and the step list are built.
     */
    private int mMode = 1;
    private int index = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.epassport_v2_activity_find_password, true);

        showBackButton();
        setBackButtonImage(ThemeManager.INSTANCE.getBackIcon());
        // initParams runs first because initView and initFragments both depend on mMode, and
        // showBiz needs the list that initFragments builds.
        initParams();
        initView();
        initFragments();
        showBiz();
    }

    private void initFragments() {
        mFragmentList = new ArrayList<>();
        // Mode 1 builds three steps ending in ResetPasswordFragment. Mode 2 builds three steps
        // with AccountInfoListFragment second. Mode 3 builds only two, ending at
        // AccountInfoListFragment, which then calls onFinish itself. Every fragment added must
        // implement StepParams, or the casts in onNext and onFinish throw ClassCastException.
        switch (mMode) {
            case 1: {
                VerifyTenantAndAccountFragment verifyTenantAndAccountFragment = VerifyTenantAndAccountFragment.newInstance(mMode);
                verifyTenantAndAccountFragment.setNextListener(this);
                mFragmentList.add(verifyTenantAndAccountFragment);

                VerifySmsCodeForAccountFragment verifySmsCodeForAccountFragment = VerifySmsCodeForAccountFragment.newInstance(mMode);
                verifySmsCodeForAccountFragment.setFlowListener(this);
                mFragmentList.add(verifySmsCodeForAccountFragment);

                ResetPasswordFragment resetPasswordFragment = ResetPasswordFragment.newInstance(mMode);
                resetPasswordFragment.setFlowListener(this);
                mFragmentList.add(resetPasswordFragment);
                break;
            }

            case 2: {
                VerifySmsFragment verifySmsFragment = VerifySmsFragment.newInstance(mMode);
                verifySmsFragment.setNextListener(this);
                mFragmentList.add(verifySmsFragment);

                AccountInfoListFragment accountInfoListFragment = AccountInfoListFragment.newInstance(mMode);
                accountInfoListFragment.setFlowListener(this);
                mFragmentList.add(accountInfoListFragment);

                ResetPasswordFragment resetPasswordFragment = ResetPasswordFragment.newInstance(mMode);
                resetPasswordFragment.setFlowListener(this);
                mFragmentList.add(resetPasswordFragment);
                break;
            }

            case 3: {
                // tenant lookup: no password reset step
                VerifySmsFragment verifySmsFragment = VerifySmsFragment.newInstance(mMode);
                verifySmsFragment.setNextListener(this);
                mFragmentList.add(verifySmsFragment);

                AccountInfoListFragment accountInfoListFragment = AccountInfoListFragment.newInstance(mMode);
                accountInfoListFragment.setFlowListener(this);
                mFragmentList.add(accountInfoListFragment);
                break;
            }
            default:
                break;
        }
    }

    private void showBiz() {

        ActiveFragmentChecker.check(this);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // The first step appears without animation; each later step slides in from the right while
        // the old one leaves to the left.
        if (0 != index) {
            trans.setCustomAnimations(R.anim.epassport_in_from_right, R.anim.epassport_out_to_left);
        }

        // replace removes the previous step from the container. commitAllowingStateLoss lets the
        // switch proceed even after the activity state has been saved.
        trans.replace(R.id.container, mFragmentList.get(index), null)
                .commitAllowingStateLoss();
    }

    private void initView() {
        setToolbarTitle(getTitleByMode());
    }

    private void initParams() {
        if (getIntent() != null) {
            mMode = getIntent().getIntExtra("launch_type", 1);
        }
    }

    @StringRes
    private int getTitleByMode() {
        int editTitleRes;
        switch (mMode) {
            case 3:
                editTitleRes = R.string.epassport_forget_tenant;
                break;
            case 2:
                editTitleRes = R.string.epassport_forget_acc_pw;
                break;
            default:
                editTitleRes = R.string.epassport_forget_password;
        }
        return editTitleRes;
    }

    @Override
    public void onNext() {
        // The map is read from the step that called onNext and set on the next one, so one object
        // travels through the whole flow. Example: in mode 2 at index 0, the map moves to the
        // account list at index 1. At the last step the index stays put, and that fragment is
        // shown again with its own map.
        Map<String, String> params = ((StepParams) mFragmentList.get(index)).getParams();
        if (index < mFragmentList.size() - 1) {
            index++;
        }
        ((StepParams) mFragmentList.get(index)).setParams(params);
        showBiz();
    }

    @Override
    public void onFinish() {
        // The result is taken from the current step's map. In modes 2 and 3 the account list wrote
        // login and part_key there on selection, and part_key is returned under "tenant".
        Map<String, String> params = ((StepParams) mFragmentList.get(index)).getParams();

        Intent intent = new Intent();
        intent.putExtra("tenant", params.get("part_key"));
        intent.putExtra("login", params.get("login"));
        setResult(RESULT_OK, intent);
        // The result is already set, so every exit path returns it. Mode 3 closes at once. The
        // other modes hand the activity to a registered global callback if one exists, and
        // otherwise show a success dialog.
        if (mMode == 3) {
            finish();
        } else {
            if (AccountGlobal.INSTANCE.mIForgotCallback != null) {
                AccountGlobal.INSTANCE.mIForgotCallback.onResetPasswordSuccess(this);
            } else {
                SimpleDialogFragment dialogFragment = new SimpleDialogFragment.DialogArgsBuilder()
                        .setMessage(ResourceUtils.getString(R.string.epassport_modify_success_hint))
                        .setPositiveButton(ResourceUtils.getString(R.string.epassport_i_know))
                        .setListener(new SimpleDialogFragment.SimpleDialogListener() {
                            @Override
                            public void onCancel(View v, DialogFragment dialogFragment) {
                            }

                            @Override
                            public void onConfirm(View v, DialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                                finish();
                            }
                        })
                        .build();

                // The dialog can't be cancelled, so the only way out is the confirm button, which
                // dismisses it and finishes the activity.
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager(), "FindPasswordSuccess");
            }
        }
    }


    public static class V2FindPasswordViewModel extends ViewModel {
        private String login;

        public void setLogin2(String login) {
            this.login = login;
        }

        public String getLogin2() {
            return login;
        }

    }


    /**
     * ViewModelProviders.of(owner) scopes the model to the activity, so every step fragment shares
     * one login value, which also survives configuration changes. getLogin returns null until
     * something sets it.
     */
    public static void setLogin(V2FindPasswordActivity owner, String login) {
        ViewModelProviders.of(owner).get(V2FindPasswordViewModel.class).setLogin2(login);
    }

    public static String getLogin(V2FindPasswordActivity owner) {
        return ViewModelProviders.of(owner).get(V2FindPasswordViewModel.class).getLogin2();
    }
}
