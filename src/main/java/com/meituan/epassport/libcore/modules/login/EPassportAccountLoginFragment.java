/*
 * Shows the password login page. It inflates the account form and shows the tenant row only when
 * ThemeManager.ThemeConfig.isTenantEnabled() is true. It keeps the three input fields so the
 * hosting login fragment can read them when the user submits.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.theme.ThemeManager;

@Deprecated
public class EPassportAccountLoginFragment extends BaseFragment {

    private EditText tenantInput;
    private EditText usernameInput;
    private EditText passwordInput;

    public static Fragment newInstance() {
        Fragment fragment = new EPassportAccountLoginFragment();
        return fragment;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When tenant entry is disabled the row is GONE, yet getTenant still reads the hidden
        // field; the caller requires a tenant only when the same flag is on.
        view.findViewById(R.id.tenant_container)
                .setVisibility(ThemeManager.ThemeConfig.isTenantEnabled() ? View.VISIBLE :
                        View.GONE);
        tenantInput = view.findViewById(R.id.tenant);
        usernameInput = view.findViewById(R.id.username);
        passwordInput = view.findViewById(R.id.password);
    }

    /**
     * Each getter reads the field's current text through ViewUtils.getTextString; the fields are
     * assigned in onViewCreated, so they hold views only after this page's view exists.
     */
    public String getTenant() {
        return ViewUtils.getTextString((TextView) tenantInput);
    }

    public String getUsername() {
        return ViewUtils.getTextString((TextView) usernameInput);
    }

    public String getPassword() {
        return ViewUtils.getTextString((TextView) passwordInput);
    }
}
