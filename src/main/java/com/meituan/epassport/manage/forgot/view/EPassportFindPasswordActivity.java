/*
 * Hosts the three-step forgot-password flow and shares its data between the steps. onCreate reads
 * the launch type from the intent's data URI or extras, builds that type's step fragments,
 * action-bar title and step-header labels, and shows step 0. Each step calls nextStep to advance,
 * and ResetPasswordFragment calls closeFlow at the end. The static save and get helpers use a
 * ForgotViewModel obtained from ViewModelProviders for the given activity, so the fragments hosted
 * here read and write one shared instance. closeFlow returns the stored account as the result,
 * then either leaves completion to ManageCallbackManager or shows a blocking success dialog that
 * finishes the activity.
 */
package com.meituan.epassport.manage.forgot.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.meituan.epassport.base.StepCallback;
import com.meituan.epassport.base.dialog.AlertDialogFragment;
import com.meituan.epassport.base.keyboard.KeyboardUtil;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.forgot.ForgotViewModel;
import com.meituan.epassport.manage.forgot.model.AccInfo;

import java.util.ArrayList;
import java.util.List;

public class EPassportFindPasswordActivity extends AppCompatActivity implements StepCallback {

    /**
     * Defaults to 1; readLaunchType overwrites it before setupSteps uses it.
     */
    private int launchType = 1;

    private StepView stepHeader;
    private SimpleActionBar actionBar;
    private List<Fragment> fragments;
    /**
     * Index into fragments of the step on screen; it starts at 0 and only grows, through nextStep.
     */
    private int currentStep = 0;
    private StepView.StepAdapter stepAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the activity is being recreated, so finish() ends it instead of
        // resuming mid-flow; the rest of onCreate still runs for this instance.
        if (savedInstanceState != null) {
            this.finish();
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_find_pass);

        stepHeader = findViewById(R.id.step_header);
        actionBar = findViewById(R.id.action_bar);

        // Order matters: the launch type must be known before setupSteps builds the fragments, and
        // showCurrentStep needs the filled fragments list.
        readLaunchType();
        setupSteps();
        showCurrentStep();
    }

    private void setupSteps() {

        fragments = new ArrayList<>();

        // Only launch types 2 and 1 fill the steps. Type 2 verifies a phone by SMS and then picks
        // an account; type 1 enters an account and then verifies it by SMS. Both end with
        // ResetPasswordFragment.
        switch (launchType) {

            case 2:

                VerifySmsForPhoneFragment step0 = VerifySmsForPhoneFragment.newInstance(launchType);
                fragments.add(step0);

                AccountListFragment step1 = AccountListFragment.newInstance(launchType);
                fragments.add(step1);

                ResetPasswordFragment step2 = ResetPasswordFragment.newInstance(launchType);
                fragments.add(step2);

                actionBar.setTitle(LocalizedStrings.get("ep_sdk_forget_account_and_password", StringUtils.getStringById(R.string.epassport_forget_acc_pw)));
                stepAdapter = new StepView.StepAdapter() {

                    String labels[] =
                            new String[]{
                                    LocalizedStrings.get("ep_sdk_verify_phone_number", "验证手机号"),
                                    LocalizedStrings.get("ep_sdk_select_account", "选择账号"),
                                    LocalizedStrings.get("ep_sdk_reset_password", "重设密码")};

                    @Override
                    public String getStepTitle(int position) {
                        // Positions past the three labels return null instead of throwing.
                        return position < labels.length ? labels[position] : null;
                    }

                    @Override
                    public int getStepCount() {
                        return 3;
                    }
                };

                break;

            case 1:
                VerifyAccountFragment step0_ = VerifyAccountFragment.newInstance(launchType);
                fragments.add(step0_);

                VerifySmsForAccountFragment step1_ = VerifySmsForAccountFragment.newInstance(launchType);
                fragments.add(step1_);

                ResetPasswordFragment step2_ = ResetPasswordFragment.newInstance(launchType);
                fragments.add(step2_);

                actionBar.setTitle(LocalizedStrings.get("ep_sdk_forget_password", StringUtils.getStringById(R.string.epassport_forget_password)));
                stepAdapter = new StepView.StepAdapter() {

                    String labels[] =
                            new String[]{
                                    LocalizedStrings.get("ep_sdk_enter_account", "输入账号"),
                                    LocalizedStrings.get("ep_sdk_verify_phone_number", "验证手机号"),
                                    LocalizedStrings.get("ep_sdk_reset_password", "重设密码")};

                    @Override
                    public String getStepTitle(int position) {
                        return position < labels.length ? labels[position] : null;
                    }

                    @Override
                    public int getStepCount() {
                        return 3;
                    }
                };
                break;
        }
        actionBar.requestLayout();
        stepHeader.setAdapter(stepAdapter);
    }

    private void showCurrentStep() {

        // Hides the keyboard first so it does not stay open over the next step's screen.
        KeyboardUtil.hideSoftInput(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The first step appears without animation; each later step slides in from the right while
        // the previous one leaves to the left.
        if (currentStep != 0) {
            transaction.setCustomAnimations(R.anim.epassport_in_from_right, R.anim.epassport_out_to_left);
        }
        transaction.replace(R.id.container, fragments.get(currentStep), null).commit();

        // Keeps the step header's highlighted position in line with the fragment just shown.
        stepHeader.setStepPosition(currentStep);
    }

    private void readLaunchType() {
        if (getIntent() != null && getIntent().getData() != null) {
            // A data URI takes precedence over extras. A missing or empty query value falls back
            // to "1", and a non-numeric value makes Integer.parseInt throw NumberFormatException.
            launchType = Integer.parseInt(getQueryParam("launch_type", String.valueOf(1)));
        } else {
            launchType = getIntent().getIntExtra("launch_type", 1);
        }
    }

    /**
     * Returns def when there is no intent, no data URI, or when the parameter is absent or empty.
     */
    protected String getQueryParam(String param, String def) {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            String val = intent.getData().getQueryParameter(param);
            return TextUtils.isEmpty(val) ? def : val;
        }
        return def;
    }

    @Override
    public void nextStep() {
        // Clamps at the last index: with three fragments, calling this on step 2 leaves
        // currentStep at 2 and shows the same fragment again.
        if (currentStep < fragments.size() - 1) {
            currentStep++;
        }
        showCurrentStep();
    }

    @Override
    public void closeFlow() {
        Intent intent = new Intent();
        // The "login" extra is the value stored with saveAccount, which getAccount reads from the
        // view model's mobile field.
        intent.putExtra("login", getAccount(this));
        setResult(RESULT_OK, intent);
        // When the manage callback returns true, the method stops after setting the result; it
        // neither shows the dialog nor finishes the activity.
        if (com.meituan.epassport.manage.callback.ManageCallbackManager.getInstance().onFindPasswordSuccess(this)) {
            return;
        }
        AlertDialogFragment dialog = new AlertDialogFragment.DialogBuilder()
                .setMessage(LocalizedStrings.get("ep_sdk_modification_successful_please_use", StringUtils.getStringById(R.string.epassport_modify_success_hint)))
                .setPositiveText(LocalizedStrings.get("ep_sdk_i_know", StringUtils.getStringById(R.string.epassport_i_know)))
                .setListener(new AlertDialogFragment.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(View view, android.support.v4.app.DialogFragment dialog) {
                        dialog.dismiss();
                        EPassportFindPasswordActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick(View view, android.support.v4.app.DialogFragment dialog) {
                    }
                })
                .build();
        // Not cancelable, so the only way out is the positive button, which dismisses the dialog
        // and finishes the activity.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "FindPasswordSuccess");
    }

    /* viewModel store  */
    public static void saveAccount(FragmentActivity activity, String account) {
        // ViewModelProviders.of scopes the model to the given activity, so every helper here
        // called with the same activity works on one ForgotViewModel instance.
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setMobile(account);
    }

    public static void saveTicket(FragmentActivity activity, String ticket) {
        // saveTicket writes the view model's smsCode field, which getTicket returns.
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setSmsCode(ticket);
    }

    public static void saveToken(FragmentActivity activity, String token) {
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setTicket(token);
    }

    public static void savePhone(FragmentActivity activity, String phone) {
        // savePhone writes the view model's login field, which getPhone returns.
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setLogin(phone);
    }

    public static void saveAccInfo(FragmentActivity activity, AccInfo accInfo) {
        ViewModelProviders.of(activity).get(ForgotViewModel.class).setAccInfo(accInfo);
    }

    public static String getAccount(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ForgotViewModel.class).getMobile();
    }

    public static String getTicket(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ForgotViewModel.class).getSmsCode();
    }

    public static String getPhone(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ForgotViewModel.class).getLogin();
    }

    public static AccInfo getAccInfo(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(ForgotViewModel.class).getAccInfo();
    }
}
