/*
 * Runs the forgot-password flow as two fragments shown in turn in one container: phone
 * verification, then setting a new password. Fragments move forward through StepCallback.nextStep
 * and end the flow with closeFlow. The step index is saved and restored across recreation. Values
 * the steps share live in a ViewModel scoped to this activity and are reached through the static
 * helpers. Tip texts arrive as intent extras so each step can read them from the activity's
 * intent.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.base.StepCallback;
import com.meituan.epassport.manage.R;

import java.util.ArrayList;
import java.util.List;

public class EPassportModifyForgotPasswordActivity extends AppCompatActivity implements StepCallback {
    /**
     * Filled with new fragment instances on every onCreate. After recreation the fragment on
     * screen is the restored one, not an element of this list.
     */
    private List<Fragment> steps = new ArrayList<>();

    /**
     * Index into steps: 0 for phone verification, 1 for the reset step. It defaults to 0 and is
     * restored from saved state.
     */
    private int currentStep;

    public static Intent newIntent(Context context, String firstTips, String secondTips) {
        Intent intent = new Intent(context, EPassportModifyForgotPasswordActivity.class);
        intent.putExtra("first_tips", firstTips);
        intent.putExtra("second_tips", secondTips);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt("current_step", 0);
        }
        initSteps();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_step", currentStep);
    }

    private void initSteps() {
        steps.add(new PhoneVerifyFragment());
        steps.add(new ResetPasswordFragment());

        // A fragment restored after recreation is already in the container; keep the restored step.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }

        // A first launch always starts at phone verification.
        currentStep = 0;

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, steps.get(currentStep))
                .commit();
    }

    @Override
    public void nextStep() {
        // Example: from 0 the index becomes 1 and the reset fragment replaces verification. A
        // further call raises it to 2, past the list, and leaves the screen unchanged.
        currentStep++;
        if (currentStep < steps.size()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, steps.get(currentStep))
                    .commit();
        }
    }

    @Override
    public void closeFlow() {
        // Finishing the activity ends the whole flow, and the activity-scoped ViewModel goes with
        // it.
        finish();
    }

    /**
     * 用ViewModel保存各个fragment需要共享的变量
     * @param fragmentActivity activity
     */
    public static void setVerifyType(FragmentActivity fragmentActivity, int verifyType) {
        // ViewModelProviders.of returns the same ViewModel for this activity while it lives,
        // including across configuration changes, so a value set by one step is seen by the next.
        ViewModelProviders.of(fragmentActivity).get(ModifyForgotPasswordViewModel.class).setVerifyType(verifyType);
    }

    public static void setVerifyValue(FragmentActivity fragmentActivity, String verifyValue) {
        ViewModelProviders.of(fragmentActivity).get(ModifyForgotPasswordViewModel.class).setVerifyValue(verifyValue);
    }

    public static void setSmsCode(FragmentActivity fragmentActivity, String smsCode) {
        ViewModelProviders.of(fragmentActivity).get(ModifyForgotPasswordViewModel.class).setSmsCode(smsCode);
    }

    /**
     * Returns 0 when nothing was set. The string getters below likewise return null when unset.
     */
    public static int getVerifyType(FragmentActivity fragmentActivity) {
        return ViewModelProviders.of(fragmentActivity)
                .get(ModifyForgotPasswordViewModel.class)
                .getVerifyType();
    }

    public static String getVerifyValue(FragmentActivity fragmentActivity) {
        return ViewModelProviders.of(fragmentActivity).get(ModifyForgotPasswordViewModel.class).getVerifyValue();
    }

    public static String getSmsCode(FragmentActivity fragmentActivity) {
        return ViewModelProviders.of(fragmentActivity).get(ModifyForgotPasswordViewModel.class).getSmsCode();
    }
}
