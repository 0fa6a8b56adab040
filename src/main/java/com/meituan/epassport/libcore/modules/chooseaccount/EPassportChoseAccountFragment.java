/*
 * Shows a dialog that lists the accounts bound to one phone number, so the user can pick one to
 * log in with. The static show method removes any earlier copy found by tag and writes the switch
 * response, phone info and extra values into the fragment arguments. onCreate reads those
 * arguments back into fields. onCreateView builds the list and passes the account list to
 * AccountChoosePresenter, which calls showAccounts. Tapping a row sends that account's ticket to
 * presenter.switchAccount. Success goes to the AccountChooseCallback, and when the callback does
 * not handle it the fragment shows a toast and finishes the activity.
 */
package com.meituan.epassport.libcore.modules.chooseaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.AppContextHolder;
import com.meituan.epassport.R;
import com.meituan.epassport.libcore.modules.base.CommonDialogFragment;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NeedAcctSwitch;
import com.meituan.epassport.libcore.utils.DisplayUtils;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.v2.EPassportTitleBar;

import java.util.ArrayList;
import java.util.List;

public class EPassportChoseAccountFragment extends CommonDialogFragment implements AccountChooseView {

    /**
     * Created in onCreate, before onCreateView calls loadAccounts, which uses it.
     */
    private AccountChoosePresenter presenter;

    private RecyclerView recyclerView;

    /**
     * setCallback ignores null, so this field is never null. A fragment recreated by the system
     * keeps this default instance.
     */
    private AccountChooseCallback switchHandler = new AccountChooseCallback();

    /**
     * This field and the four below are filled only by applyArguments, from the values that show
     * stored in the arguments.
     */
    private MobileSwitchResponse switchResponse;
    private MobileInfoNew mobileInfo;
    private boolean withExtras;
    private String extraToken;
    private String extraScene;

    /**
     * Rebuilt on every showAccounts call. The row click lambda reads items back through it.
     */
    private AccountAdapter adapter;

    /**
     * Returns true once the add transaction is committed. It returns false when the manager is
     * null or destroyed, or when any step throws; in the throwing case a toast is shown.
     */
    public static boolean show(FragmentManager state, Bundle args, MobileInfoNew mobileInfo, MobileSwitchResponse response, boolean withExtras, String token, String scene, AccountChooseCallback callback) {
        if (state != null && !state.isDestroyed()) {
            try {
                // Runs pending transactions first so that findFragmentByTag can see a dialog added
                // by an earlier commit that has not executed yet. This lets that dialog be removed
                // instead of stacked.
                state.executePendingTransactions();
                EPassportChoseAccountFragment old = (EPassportChoseAccountFragment) state.
                        findFragmentByTag(
                                EPassportChoseAccountFragment.class.getSimpleName());
                if (old != null) {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state, at the cost of that change possibly being lost.
                    state.beginTransaction().remove(old).commitAllowingStateLoss();
                }
                // Uses the public no-argument constructor. Any exception it throws is caught by
                // the handler below.
                EPassportChoseAccountFragment fragment = EPassportChoseAccountFragment.class.newInstance();
                fragment.setCallback(callback);
                // The values go into the arguments, so a fragment recreated by the system reads
                // them back in onCreate. The callback is not kept; a recreated one uses the default.
                Bundle arguments = args != null ? args : new Bundle();
                // These keys must match the ones onCreate reads. A caller-supplied Bundle is
                // written into directly, not copied.
                arguments.putSerializable("response", response);
                arguments.putSerializable("mobileInfo", mobileInfo);
                arguments.putBoolean("withExtras", withExtras);
                arguments.putString("token", token);
                arguments.putString("scene", scene);
                fragment.setArguments(arguments);
                // Added with a tag and no container. The same simple class name is the tag looked
                // up above on the next call.
                state.beginTransaction().add(fragment, EPassportChoseAccountFragment.class.getSimpleName()).commitAllowingStateLoss();
                return true;
            } catch (Throwable throwable) {
                ToastUtils.showShort(AppContextHolder.context, AppContextHolder.context.getString(R.string.epassport_open_voice_code_fail));
            }
        }
        return false;
    }

    public void setCallback(AccountChooseCallback callback) {
        if (callback != null) {
            this.switchHandler = callback;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new AccountChoosePresenter(this);
        Bundle arguments = getArguments();
        // A missing "withExtras" entry reads as false, and missing serializable or string entries
        // read as null.
        applyArguments((MobileSwitchResponse) arguments.getSerializable("response"),
                (MobileInfoNew) arguments.getSerializable("mobileInfo"), arguments.getBoolean("withExtras"),
                arguments.getString("token"), arguments.getString("scene"));
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.epassport_fragment_choose_account, container, false);
        bindViews(view);
        // Called after bindViews so that recyclerView is already found when the presenter calls
        // back into showAccounts.
        loadAccounts();
        return view;
    }

    private void applyArguments(MobileSwitchResponse response, MobileInfoNew mobileInfo, boolean withExtras, String token, String scene) {
        this.switchResponse = response;
        this.mobileInfo = mobileInfo;
        this.extraToken = token;
        this.extraScene = scene;
        this.withExtras = withExtras;
    }

    private void bindViews(View view) {
        EPassportTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setBackListener(v -> dismiss());

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        TextView tipsView = view.findViewById(R.id.account_name_tips);
        // A null mobileInfo leaves the number blank in the tip text.
        tipsView.setText(String.format("您的手机号 %s 绑定了多个账号，请选择需要登录的账号", mobileInfo != null ? maskMobile(mobileInfo.getMobile()) : ""));
    }

    private void loadAccounts() {
        // A null or empty account list skips the presenter, so the list stays empty.
        if (switchResponse != null && switchResponse.getNeedAcctSwitch() != null &&
                !switchResponse.getNeedAcctSwitch().isEmpty()) {
            presenter.setAccounts(switchResponse.getNeedAcctSwitch());
        }
    }

    // Hides the middle four digits of numbers with at least 11 digits
    private String maskMobile(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        // For example, "12345678901" becomes "123****8901". Longer numbers keep everything from
        // index 7 onward, so "1234567890123" becomes "123****890123".
        return String.format("%s****%s", mobile.substring(0, 3), mobile.substring(7));
    }

    @Override
    public void showAccounts(List<NeedAcctSwitch> accounts) {
        // The adapter copies the given list into its own list.
        adapter = new AccountAdapter(accounts);
        adapter.setItemClickListener(position -> {
            // withExtras decides which switchAccount overload runs: the one that also takes the
            // token and scene, or the plain one.
            if (withExtras) {
                presenter.switchAccount(mobileInfo, adapter.getItem(position).getTicket(), extraToken, extraScene);
            } else {
                presenter.switchAccount(mobileInfo, adapter.getItem(position).getTicket());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSwitchStart() {

    }

    @Override
    public void onSwitchSuccess(MobileSwitchResponse response) {
        // When the handler returns true it has handled the result itself. Otherwise a
        // login-success toast is shown and the activity is finished.
        if (!switchHandler.onSwitchSuccess(response)) {
            ToastUtils.showShort(getFragmentActivity(), getString(R.string.epassport_login_success));
            getFragmentActivity().finish();
        }
    }

    @Override
    public void onSwitchError(Throwable e) {

    }

    @Override
    public void showError(Throwable throwable) {
        // A server error shows the server's message. Any other throwable gets the generic
        // login-failure string.
        if (throwable instanceof ServerException) {
            ToastUtils.showShort(getFragmentActivity(), ((ServerException) throwable).message);
        } else {
            ToastUtils.showShort(getFragmentActivity(), getString(R.string.epassport_login_fail));
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards visibility changes to the presenter, as onPause and onDestroy below forward
        // their events.
        presenter.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    private static class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        /**
         * The adapter's own list, filled once in the constructor and never changed afterward.
         */
        private List<NeedAcctSwitch> items = new ArrayList<>();

        private OnItemClickListener itemClickListener;

        private AccountAdapter(List<NeedAcctSwitch> items) {
            this.items.addAll(items);
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public AccountViewHolder inflateItemView(ViewGroup parent, int viewType) {
            return new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.epassport_choose_account_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public NeedAcctSwitch getItem(int position) {
            return items.get(position);
        }

        public void setItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public void bindItem(AccountViewHolder holder, int position) {
            // The click lambda captures the bound position. Because the list never changes after
            // construction, that position always matches the item shown.
            holder.bind(getItem(position));
            holder.setOnClickListener(v -> {
                // A row tapped before setItemClickListener has been called does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public interface OnItemClickListener {

            void onItemClick(int position);
        }
    }

    private static class AccountViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private LinearLayout tagContainer;
        private TextView loginTimeView;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            tagContainer = itemView.findViewById(R.id.tag_container);
            loginTimeView = itemView.findViewById(R.id.login_time);
        }

        public void bind(NeedAcctSwitch accountInfo) {
            nameView.setText(accountInfo.getLogin());
            // Holders are recycled, so tags left from a previous account are cleared before the
            // current ones are added.
            tagContainer.removeAllViews();
            if (accountInfo.getBizLines() != null) {
                for (int i = 0; i < accountInfo.getBizLines().size(); i++) {
                    TextView tagView = createTagView(accountInfo.getBizLines().get(i));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Tags after the first get a 5dp left margin, which spaces tags apart without
                    // indenting the first one.
                    if (i != 0) {
                        params.leftMargin = dpToPx(5);
                    }
                    tagContainer.addView(tagView, params);
                }
            }

            // TextUtils.isEmpty treats null as empty, so a missing time hides the row's login-time
            // view.
            if (TextUtils.isEmpty(accountInfo.getLasLoginTime())) {
                loginTimeView.setVisibility(View.GONE);
            } else {
                loginTimeView.setVisibility(View.VISIBLE);
                loginTimeView.setText(String.format("上次登录：%s", accountInfo.getLasLoginTime()));
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        private TextView createTagView(String text) {
            TextView tagView = new TextView(itemView.getContext());
            tagView.setText(text);
            tagView.setBackgroundResource(R.drawable.epassport_choose_account_tag_bg);
            // The padding is 4dp horizontal, 2dp top and 1dp bottom. Each value is converted to
            // pixels with the item's context.
            tagView.setPadding(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(1));
            tagView.setTextColor(Color.parseColor("#555555"));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            return tagView;
        }

        private int dpToPx(int dp) {
            // DisplayUtils.dp2px uses the item view's context, so the result follows that screen's
            // density.
            return DisplayUtils.dp2px(itemView.getContext(), dp);
        }
    }

}
