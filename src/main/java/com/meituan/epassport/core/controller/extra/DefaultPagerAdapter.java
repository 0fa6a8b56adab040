/*
 * Supplies one or two login pages to a ViewPager: an account-and-password page and a phone-and-SMS
 * page. The login type read from the listener at construction sets the page count and order.
 * resolvePosition maps each pager position to page id 1 for the account page or 2 for the mobile
 * page. instantiateItem inflates a page, binds its input fields and records it in pageViews, and
 * destroyItem undoes this. The submit buttons build an AccountLoginInfo or MobileLoginInfo and
 * pass it to the listener once the canSubmit hooks agree. Subclasses swap layouts, binding and
 * hooks.
 */
package com.meituan.epassport.core.controller.extra;

import android.annotation.SuppressLint;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.AppContextHolder;
import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.track.AnalyticsTracker;
import com.meituan.epassport.utils.AccountCacheUtils;
import com.meituan.epassport.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter for the account and mobile login pages.
 */
public class DefaultPagerAdapter extends PagerAdapter {

    /**
     * Keys for pageViews: index 0 is the account page and index 1 the mobile page.
     */
    public static final String[] TAB_KEYS = {"account", "mobile"};
    /**
     * Page ids: 1 is the account page and 2 the mobile page. getPageTitle indexes pageTitles with
     * id - 1.
     */
    private static final int[] TYPE_ORDER = {1, 2};

    /**
     * Filled from resources for each adapter. The array is per-instance, so a subclass constructor
     * can overwrite entries.
     */
    protected String[] pageTitles = {
            ResourceUtils.getString(R.string.epassport_login_use_account_and_password),
            ResourceUtils.getString(R.string.epassport_login_use_sms_validate)
    };

    /**
     * Holds only the pages currently instantiated. The input fields below keep pointing at the
     * views from the most recent bind.
     */
    protected Map<String, ViewGroup> pageViews = new HashMap<>();
    protected AdapterListener listener;

    protected EditText usernameInput;
    protected EditText passwordInput;
    protected EditText tenantInput;
    protected EditText phoneNumberInput;
    protected EditText smsCodeInput;
    protected Button mobileSubmitButton;
    protected Button accountSubmitButton;
    protected TextView internationalCodeView;
    /**
     * The raw type from the listener, read once in the constructor and then passed to
     * LoginModeUtils for every decision.
     */
    protected int loginType;

    public DefaultPagerAdapter(AdapterListener listener) {
        this.listener = listener;
        this.loginType = listener.getInitialType();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // The single-page modes give 1. Every other type, including both two-page orders, gives 2.
        switch (LoginModeUtils.getLoginType(loginType)) {
            case ACCOUNT:
            case MOBILE:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        position = position % 2;
        position = resolvePosition(LoginModeUtils.getLoginType(loginType), position);
        // Example: in MOBILE_ACCOUNT, position 0 gives index 0, then TYPE_ORDER[1] = 2, so the SMS
        // title at pageTitles[1] is returned.
        return pageTitles[position - 1];
    }

    @Override
    @SuppressLint("InflateParams")
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        LinearLayout layout = null;
        // From here, position holds the page id, not the pager slot.
        position = resolvePosition(LoginModeUtils.getLoginType(loginType), position);
        if (position == 1) {
            layout = (LinearLayout) inflater.inflate(getAccountLayout(), null);
            pageViews.put(TAB_KEYS[0], layout);
            bindAccountViews(layout);
        } else {
            layout = (LinearLayout) inflater.inflate(getMobileLayout(), null);
            // The listener sees the mobile layout before bindMobileViews reads its views. The
            // account page is not reported.
            listener.onViewInflated(layout);
            bindMobileViews(layout);
            pageViews.put(TAB_KEYS[1], layout);
        }
        // Inflated with no parent and then added. The layout itself is the page key, which
        // isViewFromObject compares by identity.
        container.addView(layout);
        return layout;
    }

    public ViewGroup getAccountPage() {
        return pageViews.get(TAB_KEYS[0]);
    }

    @LayoutRes
    protected int getAccountLayout() {
        return R.layout.epassport_v2_account_login;
    }

    @LayoutRes
    protected int getMobileLayout() {
        return R.layout.epassport_v2_mobile_login;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
        // Uses the same mapping as instantiateItem so the matching key is removed.
        if (resolvePosition(LoginModeUtils.getLoginType(loginType), position) == 1) {
            pageViews.remove(TAB_KEYS[0]);
        } else {
            pageViews.remove(TAB_KEYS[1]);
        }

    }

    /**
     * Examples: ACCOUNT_MOBILE at position 1 gives index 1 and then 2 (mobile). MOBILE_ACCOUNT at
     * position 1 gives (1 + 1) % 2 = 0 and then 1 (account). ACCOUNT and MOBILE ignore position.
     */
    protected int resolvePosition(EPassportTheme.LoginType loginType, int position) {
        int index = position % 2;
        switch (loginType) {
            case ACCOUNT_MOBILE:
                return TYPE_ORDER[index];
            case MOBILE:
                return TYPE_ORDER[1];
            case ACCOUNT:
                return TYPE_ORDER[0];
            case MOBILE_ACCOUNT:
                return TYPE_ORDER[(index + 1) % 2];
            default:
                return TYPE_ORDER[index];
        }
    }

    protected void bindAccountViews(LinearLayout root) {
        accountSubmitButton = (Button) root.findViewById(R.id.account_controller_btn);
        tenantInput = (EditText) root.findViewById(R.id.tenant);
        usernameInput = (EditText) root.findViewById(R.id.username);
        passwordInput = (EditText) root.findViewById(R.id.password);
        // The tenant field's visibility is set by the mode. The hook then applies the same
        // visibility to any extra views a subclass layout has.
        int visible = LoginModeUtils.showTenant(loginType) ? View.VISIBLE : View.GONE;
        tenantInput.setVisibility(visible);
        applyTenantVisibility(root, visible);
        // Prefills the last tenant and the first entry of the account history, when that history
        // is non-empty.
        tenantInput.setText(AccountCacheUtils.getLastTenant(AppContextHolder.appContext));
        List<String> accounts = AccountCacheUtils.getAccountHistory(AppContextHolder.appContext);
        if (accounts != null && accounts.size() > 0) {
            usernameInput.setText(accounts.get(0));
        }
        // Reports the click with fixed analytics ids, then passes the built info to the listener.
        accountSubmitButton.setOnClickListener(v -> {
            if (canSubmitAccount()) {
                AnalyticsTracker.trackClick("40629608", "c_zh5uep1k", "b_6ciybp5j");
                listener.onAccountLogin(buildAccountLoginInfo());
            }
        });

    }

    /**
     * Hook with no effect here. PrettyPagerAdapter uses it to hide tenant-related rows.
     */
    protected void applyTenantVisibility(ViewGroup root, int visible) {

    }

    protected void bindMobileViews(LinearLayout root) {
        mobileSubmitButton = (Button) root.findViewById(R.id.mobile_controller_btn);
        internationalCodeView = (TextView) root.findViewById(R.id.international_code);
        smsCodeInput = (EditText) root.findViewById(R.id.sms_code);
        phoneNumberInput = (EditText) root.findViewById(R.id.phone_number);
        int visible = LoginModeUtils.showInterCode(loginType) ? View.VISIBLE : View.GONE;
        internationalCodeView.setVisibility(visible);
        mobileSubmitButton.setOnClickListener(v -> {
            if (canSubmitMobile()) {
                AnalyticsTracker.trackClick("40629608", "c_zh5uep1k", "b_ne4kyo73");
                listener.onMobileLogin(buildMobileLoginInfo());
            }
        });
        // The default code text is set on every bind, even when the view is hidden.
        internationalCodeView.setText(CountryCodes.defaultCodeText());

    }

    protected AccountLoginInfo buildAccountLoginInfo() {
        AccountLoginInfo accountLoginInfo = new AccountLoginInfo();
        int partType = 0;
        if (!LoginModeUtils.skipPartType(loginType)) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        // partKey is "0" when partType is 0, and the cached part key otherwise. Example: with a
        // skipped part type and a hidden tenant field, "0" is sent.
        String partKey = partType != 0 ? AccountCacheUtils.getPartKey(EPassportSDK.getInstance().
                getContext()) : "0";
        // isShown requires the field and all its ancestors to be visible, so visible tenant text
        // overrides the computed key.
        partKey = tenantInput.isShown() ? tenantInput.getText().toString() : partKey;
        accountLoginInfo.setWaiMaiLogin(LoginModeUtils.isWaimaiLogin(loginType));
        accountLoginInfo.setLogin(usernameInput.getText().toString());
        accountLoginInfo.setPartKey(partKey);
        accountLoginInfo.setPassword(passwordInput.getText().toString());
        accountLoginInfo.setPartType(partType);
        return accountLoginInfo;
    }

    protected MobileLoginInfo buildMobileLoginInfo() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        int partType = 0;
        if (!LoginModeUtils.skipPartType(loginType)) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        // When the code view is hidden, setInterCode is never called and the MobileLoginInfo keeps
        // whatever it starts with.
        if (LoginModeUtils.showInterCode(loginType)) {
            mobileLoginInfo.setInterCode(CountryCodes.parseCode(internationalCodeView.getText().
                    toString()));
        }
        mobileLoginInfo.setWaiMaiLogin(LoginModeUtils.isWaimaiLogin(loginType));
        mobileLoginInfo.setSmsCode(smsCodeInput.getText().toString());
        mobileLoginInfo.setMobile(phoneNumberInput.getText().toString());
        mobileLoginInfo.setPartType(partType);
        return mobileLoginInfo;
    }

    /**
     * Both hooks always allow submission here. Subclasses override them to block a click.
     */
    protected boolean canSubmitAccount() {
        return true;
    }

    protected boolean canSubmitMobile() {
        return true;
    }

    /**
     * getInitialType is called once, in the constructor. The other methods are called from the
     * page bind and click paths.
     */
    public interface AdapterListener {

        void onAccountLogin(AccountLoginInfo accountLoginInfo);

        void onMobileLogin(MobileLoginInfo mobileLoginInfo);

        void onViewInflated(ViewGroup root);

        int getInitialType();
    }
}
