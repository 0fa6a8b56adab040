/*
 * Drives the find-account step. The user picks enterprise or personal and fills in the matching
 * fields, and Next sends a lookup through FindAccountPresenterImpl, which calls back into the
 * FindAccountView methods here. Found accounts appear in an AccountChooserDialog. Choosing one
 * saves its details into CustomerViewModel for the activity and requests the find category, and
 * success moves the CustomerFlowHost to its next step. customerType is the shared state that
 * decides which fields show, which fields gate the Next button and which presenter call submit
 * makes.
 */
package com.meituan.epassport.manage.customerv2.findaccount;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.AccountChooserDialog;
import com.meituan.epassport.manage.customerv2.CustomerFlowHost;
import com.meituan.epassport.manage.customerv2.CustomerTracker;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FindAccountFragment extends EPassportBaseFragment implements FindAccountView {

    // Customer types sent as "customerType" in the account lookup
    private static final int CUSTOMER_TYPE_PERSONAL = 1;
    private static final int CUSTOMER_TYPE_ENTERPRISE = 2;

    private CustomerFormEditText enterpriseNumInput;
    private TextView enterpriseButton;
    private TextView personalButton;
    private CustomerFormEditText personNameInput;
    private CustomerFormEditText idCardInput;
    private TextView nextButton;

    /**
     * Either CUSTOMER_TYPE_PERSONAL or CUSTOMER_TYPE_ENTERPRISE. initViews sets it to enterprise
     * and only selectCustomerType changes it. It is also saved as the check type when an account
     * is chosen.
     */
    private int customerType;
    private FindAccountPresenter presenter;
    private CustomerFlowHost host;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter keeps this fragment as its view and calls back into it on the Android main
        // thread.
        presenter = new FindAccountPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_manager_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindClicks();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement CustomerFlowHost, or this cast throws
        // ClassCastException when the fragment is attached.
        this.host = (CustomerFlowHost) context;
    }

    private void initViews(View view) {
        // The screen starts in enterprise mode, with the enterprise button selected and the
        // personal name and ID fields hidden, which matches the binding made in bindClicks.
        customerType = CUSTOMER_TYPE_ENTERPRISE;
        enterpriseButton = (TextView) view.findViewById(R.id.customer_type_enterprise);
        enterpriseButton.setSelected(true);
        personalButton = (TextView) view.findViewById(R.id.customer_type_personage);
        personalButton.setSelected(false);
        personNameInput = (CustomerFormEditText) view.findViewById(R.id.find_account_person_name);
        idCardInput = (CustomerFormEditText) view.findViewById(R.id.find_account_person_id_card);
        enterpriseNumInput = (CustomerFormEditText) view.findViewById(R.id.find_account_enterprise_num);
        nextButton = (TextView) view.findViewById(R.id.next_btn);
        setPersonFieldsVisibility(View.GONE);
    }

    private void bindClicks() {
        // throttleFirst keeps only the first click in each one-second window, so two quick taps on
        // Next send one lookup, not two.
        RxView.clicks(enterpriseButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onEnterpriseClick(aVoid));
        RxView.clicks(personalButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onPersonalClick(aVoid));
        RxView.clicks(nextButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onNextClick(aVoid));

        // This gives the enterprise default from initViews its Next button binding.
        // selectCustomerType builds a new binding on every switch.
        ButtonStateManager.create()
                .bind(enterpriseNumInput.getEditText())
                .bindButton(nextButton);
    }

    private void onEnterpriseClick(Void aVoid) {
        selectCustomerType(CUSTOMER_TYPE_ENTERPRISE);
    }

    private void onPersonalClick(Void aVoid) {
        selectCustomerType(CUSTOMER_TYPE_PERSONAL);
    }

    private void onNextClick(Void aVoid) {
        submit();
    }

    /**
     * Stores the type, swaps which button is selected, shows the fields of that type and hides the
     * others, then builds a ButtonStateManager that ties nextButton to the visible fields. Any
     * value other than CUSTOMER_TYPE_PERSONAL takes the enterprise branch.
     */
    private void selectCustomerType(int customerType) {
        this.customerType = customerType;
        if (this.customerType == CUSTOMER_TYPE_PERSONAL) {
            enterpriseButton.setSelected(false);
            personalButton.setSelected(true);

            setPersonFieldsVisibility(View.VISIBLE);
            setEnterpriseFieldVisibility(View.GONE);

            ButtonStateManager.create()
                    .bind(personNameInput.getEditText())
                    .bind(idCardInput.getEditText())
                    .bindButton(nextButton);
        } else {
            enterpriseButton.setSelected(true);
            personalButton.setSelected(false);

            setPersonFieldsVisibility(View.GONE);
            setEnterpriseFieldVisibility(View.VISIBLE);

            ButtonStateManager.create()
                    .bind(enterpriseNumInput.getEditText())
                    .bindButton(nextButton);
        }
    }

    private void setPersonFieldsVisibility(int visibility) {
        personNameInput.setVisibility(visibility);
        idCardInput.setVisibility(visibility);
    }

    private void setEnterpriseFieldVisibility(int visibility) {
        enterpriseNumInput.setVisibility(visibility);
    }

    /**
     * For personal, the ID card goes out as customerCode and the name as customerName. For
     * enterprise, the enterprise number goes out as customerName with an empty customerCode. If a
     * required field is empty, only a toast is shown and no request is made.
     */
    private void submit() {
        if (customerType == CUSTOMER_TYPE_PERSONAL) {
            String personName = personNameInput.getText();
            String idCard = idCardInput.getText();
            if (TextUtils.isEmpty(personName) || TextUtils.isEmpty(idCard)) {
                ToastUtils.showMessage(getContext(), "请完善个人信息");
            } else {
                presenter.searchAccounts(customerType, idCard, personName);
            }
        } else if (customerType == CUSTOMER_TYPE_ENTERPRISE) {
            String enterpriseNum = enterpriseNumInput.getText();
            if (TextUtils.isEmpty(enterpriseNum)) {
                ToastUtils.showMessage(getContext(), "请完善身份信息");
            } else {
                presenter.searchAccountByName(customerType, enterpriseNum);
            }
        }
    }

    @Override
    public void onAccountsFound(List<CustomerAccountInfo.AccountInfo> accountInfos) {
        // The presenter calls this only with a non-empty list. A single account is passed together
        // with index 0, while longer lists are passed without an index.
        final AccountChooserDialog dialog = new AccountChooserDialog(getFragmentActivity(), R.style.BottomDialogs);
        if (accountInfos.size() == 1) {
            dialog.setAccounts(accountInfos, 0);
        } else {
            dialog.setAccounts(accountInfos);
        }
        dialog.setOnAccountSelectedListener(new AccountChooserDialog.OnAccountSelectedListener() {
            @Override
            public void onSelected(CustomerAccountInfo.AccountInfo selectedAccount) {
                // The chosen account is written to CustomerViewModel before the category request
                // starts, so the next step can read its id and check type from there.
                dialog.dismiss();
                onAccountSelected(selectedAccount);
                presenter.loadFindCategory(selectedAccount.getAcctId());
                CustomerTracker.trackClick(getFragmentActivity(), "42252049", "c_merchant_uxisyvvf",
                        "b_merchant_q69zd2v1_mc", 0);
            }
        });
        dialog.show();
        // A successful lookup reports a result of 0. The error callbacks report the server error
        // code under the same event.
        reportResult("b_merchant_duzyuibv_mc", 0);
    }

    @Override
    public void onAccountError(Throwable error) {
        // Only a ServerException shows its message and is reported with its code. Other errors
        // produce no toast and no report here.
        if (error instanceof ServerException) {
            ToastUtils.showMessage(getContext(), ((ServerException) error).getErrorMessage());
            reportResult("b_merchant_duzyuibv_mc", ((ServerException) error).code);
        }
    }

    @Override
    public void onCategoryLoaded(CategoryInfo categoryInfo) {
        // categoryInfo itself is not used. The next step reads the account id that
        // onAccountSelected saved in CustomerViewModel.
        if(host != null) {
            host.nextStep();
        }
    }

    @Override
    public void onCategoryError(Throwable error) {
        if (error instanceof ServerException) {
            ToastUtils.showMessage(getContext(), ((ServerException) error).getErrorMessage());
            reportResult("b_merchant_duzyuibv_mc", ((ServerException) error).code);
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

    /**
     * Saves the account id, login, customer id, customer name and phone, plus the current
     * customerType as check type, into CustomerViewModel scoped to the activity.
     * VerificationFragment later reads the account id and check type back.
     */
    private void onAccountSelected(CustomerAccountInfo.AccountInfo accountInfo) {

        CustomerViewModel.setAccountId(getActivity(), accountInfo.getAcctId());
        CustomerViewModel.setCheckType(getActivity(), customerType);
        CustomerViewModel.setLogin(getActivity(), accountInfo.getLogin());
        CustomerViewModel.setCustomerId(getActivity(), accountInfo.getCustomerId());
        CustomerViewModel.setCustomerName(getActivity(), accountInfo.getCustomerName());
        CustomerViewModel.setPhone(getActivity(), accountInfo.getPhone());
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.trackPageStart("42252049", "c_merchant_uxisyvvf");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the presenter created in onCreate, so its requests end together with the
        // fragment.
        presenter.unsubscribe();
    }

    /**
     * Builds a payload shaped {custom: {result: value}}. For example, a server code of 1001 is
     * sent as {custom: {result: 1001}}, and a success as {custom: {result: 0}}.
     */
    private static void reportResult(String mc, int result) {
        HashMap<String, Object> lab = new HashMap<>();
        HashMap<String, Integer> val = new HashMap<>();
        val.put("result", result);
        lab.put("custom", val);
        StatUtil.trackClick("42252049", "c_merchant_uxisyvvf", mc,
                lab);
    }
}
