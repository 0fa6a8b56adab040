/*
 * Lets the user pick one of the accounts the presenter loaded, and writes that choice into the
 * parameter map shared across the find-password steps. The host activity supplies the map through
 * setParams, onResume asks the presenter to load accounts with it, and results come back through
 * showAccountInfo or showError. Tapping a row puts that row's login and part_key into the map,
 * then ends the flow or moves to the next step depending on launchType. AccountAdapter and
 * AccountViewHolder draw each row, and page create, start and end events are tracked under one
 * page name derived from launchType.
 */
package com.meituan.epassport.modules.password.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.modules.password.PasswordTrackHelper;
import com.meituan.epassport.modules.password.contract.AccountInfoListContract.AccountInfoListView;
import com.meituan.epassport.modules.password.contract.PasswordFlowListener;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.presenter.AccountInfoListPresenter;
import com.meituan.epassport.track.AnalyticsTracker;

import java.util.List;
import java.util.Map;

public class AccountInfoListFragment extends BaseFragment implements AccountInfoListView {

    private RecyclerView infoRecyclerView;
    private AccountAdapter adapter;
    private TextView titleTextView;
    private TextView hintTextView;

    /**
     * Step map shared with the other steps. The host passes the same object along, so entries put
     * here are seen by later steps and by the activity when the flow ends.
     */
    private Map<String, String> loginParams;

    private PasswordFlowListener flowListener;
    private AccountInfoListPresenter presenter;
    private int launchType = 2;

    public static AccountInfoListFragment newInstance(int launchType) {
        AccountInfoListFragment fragment = new AccountInfoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 2);
        }
        // The presenter is built here because launchType is only known once the arguments have
        // been read.
        presenter = new AccountInfoListPresenter(this, launchType);
        AnalyticsTracker.trackPageCreate(PasswordTrackHelper.pageName(launchType, 1));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_v2_fragment_account_info_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTextView = (TextView) view.findViewById(R.id.title_tv);
        hintTextView = (TextView) view.findViewById(R.id.hint_tv);
        infoRecyclerView = (RecyclerView) view.findViewById(R.id.info_rv);
        infoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // If this fragment instance outlives its view, the adapter from an earlier load is
        // attached again, so the list doesn't come back empty before the next load.
        if (adapter != null) {
            infoRecyclerView.setAdapter(adapter);
        }

        // launch type 3 is the tenant lookup flow
        titleTextView.setText(launchType == 3 ? R.string.epassport_v2_find_password_select_tenant_title : R.string.epassport_choose_account);
        hintTextView.setVisibility(launchType == 3 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showAccountInfo(AccInfo accInfo) {
        // The first result creates the adapter with the selection callback. Later results, such as
        // the reload on each onResume, only swap the list, so the adapter and its callback stay
        // the same.
        if (adapter == null) {
            adapter = new AccountAdapter(accInfo.getList(), account -> {
                // The account is written into the shared map before the listener runs. The host
                // reads login and part_key from this map in onFinish, and onNext hands this same
                // map to the next step.
                loginParams.put("login", account.login);
                loginParams.put("part_key", account.part_key);

                if (flowListener != null) {
                    if (launchType == 3) {
                        flowListener.onFinish();
                    } else {
                        flowListener.onNext();
                    }
                }
            });
            infoRecyclerView.setAdapter(adapter);
        } else {
            adapter.updateAccounts(accInfo.getList());
        }
    }

    @Override
    public void showError(Throwable throwable) {
        super.showErrorMsg(throwable);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.trackStart(PasswordTrackHelper.pageName(launchType, 1), PasswordTrackHelper.pageParams(launchType, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.trackEnd(PasswordTrackHelper.pageName(launchType, 1), PasswordTrackHelper.pageParams(launchType, 1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading waits until the host has passed the step map. It repeats on every resume, so
        // coming back to this screen refreshes the list.
        if (loginParams != null) {
            presenter.loadAccounts(loginParams);
        }
    }

    @Override
    public void setParams(Map<String, String> loginParams) {
        this.loginParams = loginParams;
    }

    @Override
    public Map<String, String> getParams() {
        return loginParams;
    }

    public void setFlowListener(PasswordFlowListener flowListener) {
        this.flowListener = flowListener;
    }

    private interface AccountSelectListener {
        void onAccountSelected(AccInfo.Account account);
    }

    private static class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        private List<AccInfo.Account> accounts;
        private AccountSelectListener listener;

        AccountAdapter(List<AccInfo.Account> accounts, AccountSelectListener listener) {
            this.accounts = accounts;
            this.listener = listener;
        }

        /**
         * Replaces the list and redraws all rows; there is no per-item diffing, so every visible
         * row is bound again.
         */
        void updateAccounts(List<AccInfo.Account> accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }

        public AccountViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new AccountViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.epassport_v2_item_account_info, parent, false));
        }

        public void bindAccount(AccountViewHolder holder, int position) {
            AccInfo.Account account = accounts.get(position);
            Resources res = holder.itemView.getResources();

            // An empty or "0" part_key shows one line only, with the login in tenantText. Example:
            // login "abc" with part_key "0" puts the account format of "abc" in tenantText and
            // hides accountText. Visibility is set in both branches because a recycled holder
            // keeps the state of the row it showed last.
            String tenantName = account.part_key;
            if (TextUtils.isEmpty(tenantName) || TextUtils.equals("0", tenantName)) {
                holder.accountText.setVisibility(View.GONE);
                holder.tenantText.setText(res.getString(R.string.epassport_v2_find_password_account_format, account.login));
            } else {
                holder.accountText.setVisibility(View.VISIBLE);
                holder.accountText.setText(res.getString(R.string.epassport_v2_find_password_account_format, account.login));
                holder.tenantText.setText(res.getString(R.string.epassport_v2_find_password_tenant_format, account.part_key));
            }

            // A fresh listener is set on each bind, so a recycled row reports the account it shows
            // now, not the one it was first bound to.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAccountSelected(account);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the RecyclerView stays empty instead of failing.
            return accounts != null ? accounts.size() : 0;
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            bindAccount(holder, position);
        }
    }

    private static class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView tenantText;
        TextView accountText;

        AccountViewHolder(View itemView) {
            super(itemView);
            tenantText = (TextView) itemView.findViewById(R.id.tenant_tv);
            accountText = (TextView) itemView.findViewById(R.id.account_tv);
        }
    }
}
