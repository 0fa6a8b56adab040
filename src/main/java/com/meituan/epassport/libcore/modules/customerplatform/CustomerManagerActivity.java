/*
 * Hosts a multi-step flow of fragments in one container. The intent's customer info is stored in
 * AccountResetViewModel, and the work type read from there picks an ordered list of step
 * fragments. currentStep indexes that list. gotoNextStep hides the current fragment, shows the
 * next one and records a back stack entry. goBack first lets a BackHandler fragment consume the
 * event, then pops one step or finishes. Fragments are tagged with their index, so after
 * recreation the restored instances take the place of the new ones.
 */
package com.meituan.epassport.libcore.modules.customerplatform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.libcore.modules.customerplatform.manager.byid.FindManagerAccountFragment;
import com.meituan.epassport.libcore.modules.customerplatform.phoneinactive.resetpassword.CustomerResetPasswordFragment;
import com.meituan.epassport.libcore.modules.customerplatform.qualification.SubmitQualificationFragment;
import com.meituan.epassport.libcore.modules.customerplatform.viewModel.CustomerViewModel;
import com.meituan.epassport.libcore.modules.customerplatform.viewModel.AccountResetViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员account功能
 */
public class CustomerManagerActivity extends AppCompatActivity implements QualificationStepListener {

    private static final String KEY_CUSTOMER_INFO = "customer_info";
    private int currentStep;

    private List<Fragment> fragments = new ArrayList<>();
    private TextView titleTv;

    /**
     * The view model travels as a Serializable extra under KEY_CUSTOMER_INFO and is read back in
     * parseArguments.
     */
    public static Intent buildIntent(Context context, CustomerViewModel customerViewModel) {
        Intent intent = new Intent(context, CustomerManagerActivity.class);
        intent.putExtra(KEY_CUSTOMER_INFO, customerViewModel);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity);
        // parseArguments runs before initFragments, because the step list depends on the work type
        // read from AccountResetViewModel.
        parseArguments();
        initBackListener();
        // titleTv must be assigned before initFragments. The first fragment is added with
        // commitNow, its onViewCreated calls setTitle, and the overrides below write to titleTv.
        titleTv = (TextView) findViewById(R.id.title);
        initFragments();
    }

    private void parseArguments() {
        CustomerViewModel customerViewModel = (CustomerViewModel) getIntent().getSerializableExtra(KEY_CUSTOMER_INFO);
        if (customerViewModel != null) {
            AccountResetViewModel.setCustomerInfo(this, customerViewModel);
        }
    }

    @Override
    public void setTitle(int resId) {
        titleTv.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    private void initFragments() {
        WorkType type = AccountResetViewModel.getWorkType(CustomerManagerActivity.this);
        if (type == WorkType.NORMAL) {
            fragments.add(new FindManagerAccountFragment());
            fragments.add(new SubmitQualificationFragment());
            fragments.add(new CheckingFragment());
        } else if (type == WorkType.FORGET_PASSWORD) {
            fragments.add(new CustomerResetPasswordFragment());
            fragments.add(new SubmitQualificationFragment());
            fragments.add(new CheckingFragment());
        } else if (type == WorkType.REBIND) {
            fragments.add(new SubmitQualificationFragment());
            fragments.add(new CheckingFragment());
        }
        // An empty list means the work type matched no branch, so there is no step to show and the
        // activity closes.
        if (fragments.size() == 0) {
            finish();
        } else {
            // Tags are the step index as a string ("0", "1", ...), the same tags gotoNextStep
            // uses. After recreation the existing fragment, with its state, replaces the fresh
            // instance at that index.
            for (int i = 0; i < fragments.size(); i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
                if (restored != null) {
                    fragments.set(i, restored);
                }
            }
            if (fragments.get(0).isAdded()) {
                // Each forward step adds exactly one back stack entry, so the entry count equals
                // the index of the visible step. For example, after two gotoNextStep calls there
                // are two entries and currentStep becomes 2.
                currentStep = getSupportFragmentManager().getBackStackEntryCount();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragments.get(0), "0").commitNowAllowingStateLoss();
                currentStep = 0;
            }
        }
    }

    private void initBackListener() {
        findViewById(R.id.close_btn).setOnClickListener(v -> goBack());
    }

    private void goBack() {
        // The current fragment consumes back by implementing BackHandler and returning true.
        // Otherwise a non-empty back stack is popped and the index moves back one, and with an
        // empty back stack the activity finishes.
        if (!(fragments.get(currentStep) instanceof BackHandler) || !((BackHandler) fragments.get(currentStep)).onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
                currentStep--;
            }
        }
    }

    @Override
    public void gotoPreStep() {
        goBack();
    }

    @Override
    public void gotoNextStep() {
        Fragment curFragment = fragments.get(currentStep);
        currentStep += 1;
        if (fragments.size() > currentStep) {
            Fragment nextFragment = fragments.get(currentStep);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!nextFragment.isAdded()) {
                transaction.add(R.id.container, nextFragment, String.valueOf(currentStep));
            }
            // Hiding instead of replacing keeps the earlier fragment and its state alive, and the
            // back stack entry lets popBackStack undo exactly this hide and show.
            transaction.hide(curFragment).show(nextFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void finishPages() {
        finish();
        fragments.clear();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is always consumed and routed through goBack, so fragment BackHandlers and
        // the step index stay in step with the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

}
