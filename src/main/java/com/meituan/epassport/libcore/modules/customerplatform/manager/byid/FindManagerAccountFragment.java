/*
 * Implements the account lookup step. The user searches by name and ID card (type 1) or by
 * enterprise number (type 2), and the search fires when an input field loses focus.
 * AccountPresenter returns the matches into a selectable list. Pressing next runs a chain of
 * presenter calls: request code, then response code, then phone check, each success callback
 * starting the next call. When the phone check succeeds, the collected values are stored in
 * AccountResetViewModel and the host moves to the next step. Every failure shows a toast and stops
 * the chain.
 */
package com.meituan.epassport.libcore.modules.customerplatform.manager.byid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.libcore.modules.customerplatform.QualificationStepListener;
import com.meituan.epassport.libcore.modules.customerplatform.manager.AccountListAdapter;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.libcore.modules.customerplatform.viewModel.AccountResetViewModel;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FindManagerAccountFragment extends BaseFragment implements AccountView {

    private LinearLayout personalLayout;
    private CustomerFormEditText personNameEdit;
    private CustomerFormEditText idCardEdit;
    private CustomerFormEditText enterpriseNumEdit;
    private RadioGroup typeRadioGroup;

    private LinearLayout accountListLayout;
    private RecyclerView accountListView;
    private TextView nextButton;

    private QualificationStepListener stepNavigator;
    /**
     * Backing list shared with accountAdapter; it is cleared and refilled in place, so the adapter
     * works on the same list object across queries.
     */
    private final List<CustomerAccountInfo.AccountInfo> accountInfoList = new ArrayList<>();
    private AccountListAdapter accountAdapter;
    private AccountPresenter presenter;

    /**
     * Set only by the list's select listener and reset to empty by clearAccounts; while empty, the
     * next button shows a toast instead of starting the chain.
     */
    private String accountId;
    /**
     * requestCode, responseCode and phone are filled one by one by the presenter callbacks and
     * copied into AccountResetViewModel when the phone check succeeds.
     */
    private String requestCode;
    private String responseCode;
    private String phone;
    private CustomerAccountInfo.AccountInfo selectedAccount;

    /**
     * 1 for lookup by name and ID card, 2 for lookup by enterprise number; kept in step with the
     * radio group.
     */
    private int currentType;
    private String idCard;
    private String inputName;
    /**
     * The type that inputName and idCard were last queried with.
     */
    private int inputType;

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and released in onDestroy, so one presenter serves the fragment for
        // its whole lifetime, across view recreation.
        presenter = new AccountPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_manager_account_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("找到管理员账号");
        initViews(view);
        initListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        stepNavigator = (QualificationStepListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFields();
    }

    private void refreshFields() {
        // Fields are refilled only when the selected type still matches the one last queried. For
        // example, querying as type 1 and then switching to enterprise sets currentType to 2 while
        // inputType stays 1, so nothing is written.
        if (inputType != currentType) {
            return;
        }
        if (currentType == 1) {
            personNameEdit.setText(inputName);
            idCardEdit.setText(idCard);
        } else {
            enterpriseNumEdit.setText(inputName);
        }
    }

    private void initViews(View view) {

        typeRadioGroup = (RadioGroup) view.findViewById(R.id.type_radio_group);
        RadioButton personalRadioButton = (RadioButton) view.findViewById(R.id.personal_type);
        // The check is made before initListeners attaches its listener, so it does not call
        // clearAccounts; currentType is set by hand to match.
        typeRadioGroup.check(personalRadioButton.getId());
        currentType = 1;

        personalLayout = (LinearLayout) view.findViewById(R.id.personal_layout);
        personNameEdit = (CustomerFormEditText) view.findViewById(R.id.person_name_edit);
        idCardEdit = (CustomerFormEditText) view.findViewById(R.id.person_id_card_edit);
        enterpriseNumEdit = (CustomerFormEditText) view.findViewById(R.id.enterprise_num_edit);
        enterpriseNumEdit.setVisibility(View.GONE);

        accountListLayout = (LinearLayout) view.findViewById(R.id.account_list_layout);
        accountListLayout.setVisibility(View.GONE);
        accountListView = (RecyclerView) view.findViewById(R.id.account_list);

        nextButton = (TextView) view.findViewById(R.id.next_btn);
    }

    private void initListeners() {
        typeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Switching type drops the listed accounts and any selection, since they came from the
            // other kind of lookup.
            clearAccounts();
            if (checkedId == R.id.personal_type) {
                personalLayout.setVisibility(View.VISIBLE);
                enterpriseNumEdit.setVisibility(View.GONE);
                currentType = 1;
            } else {
                personalLayout.setVisibility(View.GONE);
                enterpriseNumEdit.setVisibility(View.VISIBLE);
                currentType = 2;
            }
        });

        // Leaving either name or ID card field queries once both are non-empty after spaces are
        // removed; otherwise a toast asks for the missing details.
        personNameEdit.setOnEditTextFocusChangeListener(hasFocus -> {
            if (!hasFocus) {
                String name = personNameEdit.getText().replaceAll(" ", "");
                String idCard = idCardEdit.getText().replace(" ", "");
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
                    this.idCard = idCard;
                    this.inputName = name;
                    queryAccount();
                } else {
                    ToastUtils.showToast(getContext(), "请完善个人信息");
                }
            }
        });
        idCardEdit.setOnEditTextFocusChangeListener(hasFocus -> {
            if (!hasFocus) {
                String name = personNameEdit.getText().replaceAll(" ", "");
                String idCard = idCardEdit.getText().replace(" ", "");
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
                    this.idCard = idCard;
                    this.inputName = name;
                    queryAccount();
                } else {
                    ToastUtils.showToast(getContext(), "请完善个人信息");
                }
            }
        });
        enterpriseNumEdit.setOnEditTextFocusChangeListener(hasFocus -> {
            if (!hasFocus) {
                String number = enterpriseNumEdit.getText().replaceAll(" ", "");
                if (!TextUtils.isEmpty(number)) {
                    // The enterprise lookup sends an empty ID card and the number in place of the
                    // name; an empty number does nothing and shows no message.
                    this.idCard = "";
                    this.inputName = number;
                    queryAccount();
                }
            }
        });

        nextButton.setOnClickListener(v -> {
            // Starts the chain; onGetRequestCodeSuccess, onGetResponseCodeSuccess and
            // onCheckPhoneSuccess each start the next call.
            requestAccountInfo(this.accountId);
        });
    }

    private void queryAccount() {
        // Clearing first means a selection from an earlier result cannot carry into the chain once
        // a new query is sent. inputType records which type these inputs belong to, for
        // refreshFields.
        clearAccounts();
        inputType = currentType;
        presenter.queryAccounts(currentType, idCard, inputName);
    }

    private void clearAccounts() {
        accountInfoList.clear();
        if (accountAdapter != null) {
            accountAdapter.clearSelection();
        }
        accountId = "";
    }

    private void showAccountList() {
        // The adapter is built once on accountInfoList; later calls only clear its selection, so
        // each new result starts with nothing selected.
        if (accountAdapter != null) {
            accountAdapter.clearSelection();
        } else {
            accountAdapter = new AccountListAdapter((Activity) getContext(), accountInfoList);
            accountAdapter.setOnSelectListener(accountInfo -> {
                // A null selection is ignored, leaving accountId and selectedAccount as they were.
                if (accountInfo != null) {
                    selectedAccount = accountInfo;
                    accountId = accountInfo.getAcctId();
                }
            });
        }
        // The layout manager and adapter are attached only the first time.
        if (accountListView.getAdapter() != accountAdapter) {
            accountListView.setLayoutManager(new LinearLayoutManager(getContext()));
            accountListView.setAdapter(accountAdapter);
        }
    }

    private void requestAccountInfo(String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            ToastUtils.showToast(getContext(), "请先选择主账号");
        } else {
            presenter.getRequestCode(accountId);
        }
    }

    @Override
    public void onAccountsLoaded(List<CustomerAccountInfo.AccountInfo> accounts) {
        accountListLayout.setVisibility(View.VISIBLE);
        accountInfoList.clear();
        accountInfoList.addAll(accounts);
        showAccountList();
        ToastUtils.showToast(getContext(), "获取账号信息成功");
        // Removes the error marks from the fields of the active type.
        switch (currentType) {
            case 1:
                personNameEdit.setErrorViewState(false);
                idCardEdit.setErrorViewState(false);
                break;
            case 2:
                enterpriseNumEdit.setErrorViewState(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccountsFailed(Throwable e) {
        switch (currentType) {
            case 1:
                personNameEdit.setErrorViewState(true);
                idCardEdit.setErrorViewState(true);
                break;
            case 2:
                enterpriseNumEdit.setErrorViewState(true);
                break;
            default:
                break;
        }
        // A ServerException shows the server's message; any other failure shows the generic text.
        ServerException ecpe = e instanceof ServerException ? (ServerException) e : null;
        String msg = ecpe == null ? "获取账号信息失败" : ecpe.getErrorMsg();
        ToastUtils.showToast(getContext(), msg);
    }

    @Override
    public void onGetRequestCodeSuccess(String requestCode) {
        this.requestCode = requestCode;
        // An empty request code is stored but ends the chain without a message.
        if (!TextUtils.isEmpty(requestCode)) {
            presenter.getResponseCode(requestCode);
        }
    }

    @Override
    public void onGetRequestCodeFailed(Throwable e) {
        if (e instanceof ServerException) {
            // Reads the exception's message field and falls back to the generic text when it is
            // empty.
            String msg = TextUtils.isEmpty(((ServerException) e).message) ?
                    "获取风控校验码失败" : ((ServerException) e).message;
            ToastUtils.showToast(getContext(), msg);
        } else {
            ToastUtils.showToast(getContext(), "获取风控校验码失败");
        }
    }

    @Override
    public void onGetResponseCodeSuccess(String responseCode) {
        this.responseCode = responseCode;
        // checkPhone needs all three values. If any is empty, for example because a new query
        // cleared accountId while the calls were running, a toast asks for an account instead.
        if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(requestCode) && !TextUtils.isEmpty(responseCode)) {
            presenter.checkPhone(accountId, requestCode, responseCode);
        } else {
            ToastUtils.showToast(getContext(), "请先选择账号");
        }
    }

    @Override
    public void onGetResponseCodeFailed() {
        // Cleared so a code from an earlier attempt is not carried forward.
        this.responseCode = null;
        ToastUtils.showToast(getContext(), "风控校验失败");
    }

    @Override
    public void onCheckPhoneSuccess(String phone) {
        this.phone = phone;
        // Saved before advancing so the following steps can read the values from
        // AccountResetViewModel.
        saveToViewModel();
        if (stepNavigator != null) {
            stepNavigator.gotoNextStep();
        }
    }

    @Override
    public void onCheckPhoneFailed(Throwable e) {
        if (e instanceof ServerException) {
            ToastUtils.showToast(getContext(), ((ServerException) e).getErrorMsg());
        } else {
            ToastUtils.showToast(getContext(), "手机号校验失败");
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        // Both loading callbacks delegate to BaseFragment's progress display.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    private void saveToViewModel() {
        AccountResetViewModel.setAccountId(getActivity(), accountId);
        AccountResetViewModel.setRequestCode(getActivity(), requestCode);
        AccountResetViewModel.setResponseCode(getActivity(), responseCode);
        AccountResetViewModel.setCurrentType(getActivity(), currentType);
        // selectedAccount is set together with accountId in the select listener. The chain only
        // starts with a non-empty accountId, so selectedAccount is non-null here.
        AccountResetViewModel.setLogin(getActivity(), selectedAccount.getLogin());
        AccountResetViewModel.setInputName(getActivity(), inputName);
        AccountResetViewModel.setPhone(getActivity(), phone);
    }
}
