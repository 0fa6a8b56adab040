/*
 * Lists the accounts held in the activity's shared forgot-password view model and lets the user
 * pick one as a step of the flow. onViewCreated reads the AccInfo list through
 * EPassportFindPasswordActivity.getAccInfo and hands it to AccountAdapter. The adapter binds each
 * account's login and optional detail rows, and reports taps through AccountClickListener. A tap
 * stores the chosen account's ticket with savePhone and asks the host's StepCallback for the next
 * step. Page tracking uses step index 1 of the launch type: automatic page views are disabled in
 * onCreate, then the page is started in onStart and ended in onStop.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.StepCallback;
import com.meituan.epassport.base.network.model.AccountExData;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.widgets.AdditionalInformationText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.ForgotConstants;
import com.meituan.epassport.manage.forgot.model.AccInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择账号页面
 */

public class AccountListFragment extends EPassportBaseFragment {

    /**
     * Defaults to 2 and keeps that value when the fragment has no arguments; onCreate replaces it
     * with the "launch_type" argument.
     */
    private int launchType = 2;

    private RecyclerView accountList;
    /**
     * Set only in onAttach when the host implements StepCallback; otherwise it stays null.
     */
    private StepCallback navigator;

    private AccountAdapter adapter;

    /**
     * Passes the launch type through the arguments Bundle, so onCreate reads it back even after
     * the system recreates the fragment.
     */
    public static AccountListFragment newInstance(int launchType) {

        AccountListFragment instance = new AccountListFragment();

        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StepCallback) {
            navigator = (StepCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 2);
        }
        // Automatic page views are turned off for this page's code, so only the explicit start and
        // end events from onStart and onStop are recorded.
        StatUtil.disableAutoPv(ForgotConstants.getCode(launchType, 1));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_account_info_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accountList = view.findViewById(R.id.info_rv);
        accountList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The list comes from the AccInfo in the activity's shared view model, so an AccInfo is
        // expected to have been stored with saveAccInfo before this view is created.
        adapter =
                new AccountAdapter(
                        EPassportFindPasswordActivity.getAccInfo(getActivity()).getList(),
                        account -> AccountListFragment.this.onAccountSelected(account));

        accountList.setAdapter(adapter);
    }

    /**
     * Stores the chosen account's ticket in the view model's login field through savePhone.
     * ResetPasswordFragment reads it back with getPhone for resetPasswordByTicket once the host
     * has moved on to that step.
     */
    private void onAccountSelected(AccInfo.Account account) {
        EPassportFindPasswordActivity.savePhone(getActivity(), account.ticket);
        navigator.nextStep();
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.trackPageStart(ForgotConstants.getCode(launchType, 1), ForgotConstants.getTag(launchType, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.trackPageEnd(ForgotConstants.getCode(launchType, 1), ForgotConstants.getTag(launchType, 1));
    }

    private static class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        /**
         * May be null; getItemCount then reports 0 rows.
         */
        private List<AccInfo.Account> accounts;
        private final AccountClickListener clickListener;

        AccountAdapter(List<AccInfo.Account> accounts, AccountClickListener clickListener) {

            this.accounts = accounts;
            this.clickListener = clickListener;
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new AccountViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.epassport_item_account_info, parent, false));
        }

        @Override
        public void onBindViewHolder(AccountViewHolder viewHolder, int position) {

            final AccInfo.Account account = accounts.get(position);

            viewHolder.accountText.setText(account.login);

            // Rows are collected in display order: merchant name, then last login time, then every
            // exData entry. For example, an account with a name, an empty lastLoginTime and two
            // exData entries yields three rows.
            List<AccountExData> infoList = new ArrayList<>();

            if (!TextUtils.isEmpty(account.name)) {
                infoList.add(
                        new AccountExData(
                                LocalizedStrings.get("ep_sdk_merchant_name", "商户名称"), account.name));
            }

            if (!TextUtils.isEmpty(account.lastLoginTime)) {
                infoList.add(new AccountExData(LocalizedStrings.get("ep_sdk_last_login", "上次登录"), account.lastLoginTime));
            }

            if (account.exData != null) {
                infoList.addAll(account.exData);
            }

            // With nothing to show, the divider and infoText are hidden.
            if (infoList.size() > 0) {
                viewHolder.infoText.setData(infoList);
                viewHolder.infoText.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                // Both branches set visibility because holders are recycled: a holder last bound
                // to an account with details would otherwise keep showing them.
                viewHolder.infoText.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            }

            // The listener is reset on every bind, so a recycled holder reports the account at its
            // current position rather than the one it was first bound to.
            viewHolder.itemView.setOnClickListener(v -> notifyClick(account, v));
        }

        private void notifyClick(AccInfo.Account account, View view) {
            if (clickListener != null) {
                clickListener.onClick(account);
            }
        }

        @Override
        public int getItemCount() {
            return accounts != null ? accounts.size() : 0;
        }

    }

    /**
     * Looks up its three views once at creation, so binding does not search the item layout again.
     */
    private static class AccountViewHolder extends RecyclerView.ViewHolder {

        TextView accountText;
        AdditionalInformationText infoText;
        View divider;

        AccountViewHolder(View itemView) {
            super(itemView);
            accountText = itemView.findViewById(R.id.account_tv);
            infoText = itemView.findViewById(R.id.additional_information_text);
            divider = itemView.findViewById(R.id.line);
        }
    }

    private interface AccountClickListener {

        void onClick(AccInfo.Account account);
    }
}
