/*
 * Holds the current step as an int from 0 to 2 and shows it by replacing the fragment in
 * R.id.container. nextStep and previousStep move the step, and the back key goes to the current
 * step's fragment first. The flow type is put into FindAccountViewModel. When the intent carries
 * an account id, the account's fields are copied into CustomerViewModel and the flow starts at
 * verification, so going back past that step closes the activity. The step survives recreation
 * through the saved state.
 */
package com.meituan.epassport.manage.customerv2;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.manage.CustomerNavigator;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.AuthFlowType;
import com.meituan.epassport.manage.customer.CustomerLoadingView;
import com.meituan.epassport.manage.customerv2.changephone.ChangePhoneFragment;
import com.meituan.epassport.manage.customerv2.findaccount.FindAccountFragment;
import com.meituan.epassport.manage.customerv2.findcategory.VerificationFragment;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModel;

/**
 * The customer find-account flow for an account whose phone is out of service: find the account
 * by the signed company or person, prove who you are, bind a new phone. Opened with an account
 * (from a find-password or rebind screen) it starts at the proof.
 */
public class EPassportCustomerFindAccountActivity extends AppCompatActivity implements CustomerFlowHost {
    /**
     * The order matters: the steps move by one, and show treats every step after verification as
     * the phone change.
     */
    private static final int STEP_FIND_ACCOUNT = 0;
    private static final int STEP_VERIFICATION = 1;
    private static final int STEP_CHANGE_PHONE = 2;

    /**
     * Stays STEP_FIND_ACCOUNT, the int default 0, unless an account id came in the intent. It is
     * the lowest step that back navigation reaches.
     */
    private int firstStep;
    private int step;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        FindAccountViewModel flow = ViewModelProviders.of(this).get(FindAccountViewModel.class);
        flow.setWorkType((AuthFlowType) getIntent().getSerializableExtra(CustomerNavigator.EXTRA_FLOW_TYPE));
        String accountId = getIntent().getStringExtra(CustomerNavigator.EXTRA_ACCOUNT_ID);
        // Only the account id decides the jump. The other extras are copied as they come, so a
        // missing string stores null and a missing customer type stores 0.
        if (accountId != null) {
            CustomerViewModel.setAccountId(this, accountId);
            CustomerViewModel.setLogin(this, getIntent().getStringExtra(CustomerNavigator.EXTRA_LOGIN));
            CustomerViewModel.setCustomerId(this, getIntent().getStringExtra(CustomerNavigator.EXTRA_CUSTOMER_ID));
            CustomerViewModel.setCustomerName(this, getIntent().getStringExtra(CustomerNavigator.EXTRA_CUSTOMER_NAME));
            CustomerViewModel.setPhone(this, getIntent().getStringExtra(CustomerNavigator.EXTRA_PHONE));
            CustomerViewModel.setCheckType(this, getIntent().getIntExtra(CustomerNavigator.EXTRA_CUSTOMER_TYPE, 0));
            firstStep = STEP_VERIFICATION;
        }
        // On recreation the fragment manager restores the shown fragment itself, so only the step
        // number is read back; calling show here would replace that fragment with a fresh one.
        if (savedInstanceState == null) {
            step = firstStep;
            show();
        } else {
            // The key "step" must match the one written in onSaveInstanceState.
            step = savedInstanceState.getInt("step", firstStep);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
    }

    private void show() {
        Fragment fragment;
        if (step == STEP_FIND_ACCOUNT) {
            fragment = new FindAccountFragment();
        } else if (step == STEP_VERIFICATION) {
            fragment = new VerificationFragment();
        } else {
            fragment = new ChangePhoneFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void nextStep() {
        // At STEP_CHANGE_PHONE, nextStep does nothing.
        if (step < STEP_CHANGE_PHONE) {
            step++;
            show();
        }
    }

    @Override
    public void previousStep() {
        // Example: opened with an account, firstStep is 1, so back from verification finishes the
        // activity instead of showing the find-account step.
        if (step <= firstStep) {
            finish();
        } else {
            step--;
            show();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment gets the back key first, and the flow steps back only when the fragment did
        // not go back within itself.
        if (current instanceof CustomerLoadingView && ((CustomerLoadingView) current).onBackPressed()) {
            return;
        }
        previousStep();
    }
}
