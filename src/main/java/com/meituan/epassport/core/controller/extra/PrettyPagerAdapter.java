/*
 * Variant of the default login adapter that uses the pretty layouts and its own tab titles,
 * keeping the same page order logic. Its mobile binding skips the international-code visibility
 * and default text, and its mobile info always reads the code from the view by dropping the first
 * character. On the account page, the tenant container and divider are hidden or shown together
 * with the tenant field.
 */
package com.meituan.epassport.core.controller.extra;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.track.AnalyticsTracker;
import com.meituan.epassport.utils.ResourceUtils;

/**
 * Login pager adapter using the pretty layouts.
 */
public class PrettyPagerAdapter extends DefaultPagerAdapter {

    @Override
    @LayoutRes
    protected int getAccountLayout() {
        return R.layout.epassport_pretty_account_login;
    }

    @Override
    @LayoutRes
    protected int getMobileLayout() {
        return R.layout.epassport_pretty_mobile_login;
    }

    public PrettyPagerAdapter(AdapterListener listener) {
        super(listener);
        // Overwrites the titles the superclass already set. Four spaces are appended to the
        // password-login title.
        pageTitles[0] = String.format("%s%s",
                ResourceUtils.getString(R.string.epassport_pretty_password_login),
                "    ");
        pageTitles[1] = ResourceUtils.getString(R.string.epassport_pretty_mobile_login);
    }

    @Override
    protected MobileLoginInfo buildMobileLoginInfo() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        int partType = 0;
        if (!LoginModeUtils.skipPartType(loginType)) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        mobileLoginInfo.setWaiMaiLogin(LoginModeUtils.isWaimaiLogin(loginType));
        // Example: "+86" becomes "86", then 86. Empty text throws StringIndexOutOfBoundsException,
        // and a non-numeric remainder throws NumberFormatException.
        mobileLoginInfo.setInterCode(Integer.parseInt(internationalCodeView.getText().toString().substring(1)));
        mobileLoginInfo.setSmsCode(smsCodeInput.getText().toString());
        mobileLoginInfo.setMobile(phoneNumberInput.getText().toString());
        mobileLoginInfo.setPartType(partType);
        return mobileLoginInfo;
    }

    @Override
    protected void bindAccountViews(LinearLayout root) {
        super.bindAccountViews(root);
        // Replaces the listener the superclass set with one that has the same check and the same
        // analytics ids.
        accountSubmitButton.setOnClickListener(v -> {
            if (canSubmitAccount()) {
                AnalyticsTracker.trackClick("40629608", "c_zh5uep1k", "b_6ciybp5j");
                listener.onAccountLogin(buildAccountLoginInfo());
            }
        });
    }

    @Override
    protected void bindMobileViews(LinearLayout root) {
        // super is not called, so the code view's visibility and text stay as the layout defines
        // them.
        mobileSubmitButton = (Button) root.findViewById(R.id.mobile_controller_btn);
        internationalCodeView = (TextView) root.findViewById(R.id.international_code);
        smsCodeInput = (EditText) root.findViewById(R.id.sms_code);
        phoneNumberInput = (EditText) root.findViewById(R.id.phone_number);
        mobileSubmitButton.setOnClickListener(v -> {
            if (canSubmitMobile()) {
                AnalyticsTracker.trackClick("40629608", "c_zh5uep1k", "b_ne4kyo73");
                listener.onMobileLogin(buildMobileLoginInfo());
            }
        });
    }

    @Override
    protected void applyTenantVisibility(ViewGroup root, int visible) {
        // The account layout must contain both ids. Otherwise findViewById returns null and
        // setVisibility throws.
        root.findViewById(R.id.tenant_container).setVisibility(visible);
        root.findViewById(R.id.tenant_line).setVisibility(visible);
    }

}
