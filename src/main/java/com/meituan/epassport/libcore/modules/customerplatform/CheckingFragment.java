/*
 * Shows the final, read-only step of the customer flow. The customer name, phone and manager
 * account saved earlier in AccountResetViewModel fill three fields that cannot take focus. The
 * first label of the step view follows the work type. The next button asks the host to end the
 * flow, and back finishes the host activity directly.
 */
package com.meituan.epassport.libcore.modules.customerplatform;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.libcore.modules.customerplatform.view.StepStatusView;
import com.meituan.epassport.libcore.modules.customerplatform.viewModel.AccountResetViewModel;

public class CheckingFragment extends BaseFragment implements BackHandler {

    private QualificationStepListener stepNavigator;
    private TextView nextButton;

    private CustomerFormEditText managerAccountEdit;
    private CustomerFormEditText customerNameEdit;
    private CustomerFormEditText phoneEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_checking_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("等待审核");
        // initViews must run first, because initListeners and fillData use the views it looks up.
        initViews(view);
        initListeners();
        fillData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement QualificationStepListener, or this cast throws
        // ClassCastException on attach; CustomerManagerActivity does.
        stepNavigator = (QualificationStepListener) context;
    }

    private void initViews(View view) {
        nextButton = (TextView) view.findViewById(R.id.next_btn);
        managerAccountEdit = (CustomerFormEditText) view.findViewById(R.id.manager_account);
        customerNameEdit = (CustomerFormEditText) view.findViewById(R.id.customer_name);
        phoneEdit = (CustomerFormEditText) view.findViewById(R.id.change_phone_num);
        initStepView(view);
    }

    private void initStepView(View view) {
        StepStatusView managerStepView = (StepStatusView) view.findViewById(R.id.manager_step_view);
        WorkType workType = AccountResetViewModel.getWorkType(getActivity());
        // A work type that matches none of the three branches keeps the step view's own first
        // label.
        if (workType == WorkType.FORGET_PASSWORD) {
            managerStepView.setFirstStepText(R.string.customer_set_password);
        } else if (workType == WorkType.REBIND) {
            managerStepView.setFirstStepText(R.string.customer_change_phone_number);
        } else if (workType == WorkType.NORMAL) {
            managerStepView.setFirstStepText(R.string.customer_manager_account);
        }
    }

    private void fillData() {
        customerNameEdit.setText(AccountResetViewModel.getCustomerName(getActivity()));
        phoneEdit.setText(AccountResetViewModel.getPhone(getActivity()));
        managerAccountEdit.setText(AccountResetViewModel.getManagerAccount(getActivity()));
    }

    private void initListeners() {
        // With focus turned off the fields only display the saved values.
        managerAccountEdit.getEditText().setFocusable(false);
        customerNameEdit.getEditText().setFocusable(false);
        phoneEdit.getEditText().setFocusable(false);

        nextButton.setOnClickListener(v -> {
            if (stepNavigator != null) {
                stepNavigator.finishPages();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Finishing here and returning true stops CustomerManagerActivity.goBack from popping back
        // to the previous step, so back leaves the whole flow.
        getActivity().finish();
        return true;
    }
}
