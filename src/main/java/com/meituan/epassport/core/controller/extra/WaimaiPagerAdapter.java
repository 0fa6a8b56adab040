/*
 * Variant of the default login adapter that adds a checkbox row to each page and, in verify mode,
 * relabels the submit buttons and changes the username hint. The rows are inserted at fixed child
 * indexes, and the checkboxes are kept in protected fields for subclasses to read. The submit
 * listeners are replaced so clicks report different analytics ids. Both canSubmit hooks still
 * return true.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.basis.SimpleCheckbox;
import com.meituan.epassport.track.AnalyticsTracker;

/**
 * Login pager adapter that adds a checkbox to each login page.
 */
public class WaimaiPagerAdapter extends DefaultPagerAdapter {

    protected SimpleCheckbox mobileCheckbox;

    protected SimpleCheckbox accountCheckbox;

    @Override
    protected void bindAccountViews(LinearLayout root) {
        super.bindAccountViews(root);
        if (LoginModeUtils.isVerifyMode(loginType)) {
            accountSubmitButton.setText(R.string.epassport_verify_user);
            usernameInput.setHint(R.string.epassport_pretty_waimai_hint);
        }
        // The row goes in at child index 3 of the account layout and index 4 of the mobile layout.
        // addView throws if the layout has fewer children than the index.
        accountCheckbox = addCheckbox(root, 3);
        accountSubmitButton.setOnClickListener(v -> {
            if (canSubmitAccount()) {
                AnalyticsTracker.trackClick("40629449", "c_iydqno8j", "b_dhj1scn4");
                listener.onAccountLogin(buildAccountLoginInfo());
            }
        });

    }

    @Override
    protected void bindMobileViews(LinearLayout root) {
        super.bindMobileViews(root);
        if (LoginModeUtils.isVerifyMode(loginType)) {
            mobileSubmitButton.setText(R.string.epassport_verify_user);
        }
        mobileCheckbox = addCheckbox(root, 4);
        mobileSubmitButton.setOnClickListener(v -> {
            if (canSubmitMobile()) {
                AnalyticsTracker.trackClick("40629449", "c_iydqno8j", "b_tehpo78b");
                listener.onMobileLogin(buildMobileLoginInfo());
            }
        });
    }

    private SimpleCheckbox addCheckbox(ViewGroup root, int index) {
        // Inflated with no parent, so addView gives it the LinearLayout's default params. Those
        // extend MarginLayoutParams, which makes the cast below work.
        LinearLayout checkContainer = (LinearLayout) LayoutInflater.from(root.getContext()).
                inflate(R.layout.epassport_verify_checkbox, null);
        root.addView(checkContainer, index);
        ((ViewGroup.MarginLayoutParams) checkContainer.getLayoutParams()).topMargin =
                ViewUtils.dpToPx(root.getContext(), 5.0F);
        SimpleCheckbox checkbox = (SimpleCheckbox) checkContainer.findViewById(R.id.simple_checkbox);
        TextView hintView = (TextView) checkContainer.findViewById(R.id.simple_hint);
        hideHint(hintView);
        // Tapping anywhere on the row toggles the checkbox.
        checkContainer.setOnClickListener(v -> checkbox.toggle());
        return checkbox;
    }

    /**
     * INVISIBLE keeps the hint's space in the layout. Subclasses may override this to show it.
     */
    protected void hideHint(TextView hintView) {
        hintView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean canSubmitAccount() {
        return true;
    }

    @Override
    protected boolean canSubmitMobile() {
        super.canSubmitMobile();
        return  true;
    }

    /**
     * Protected, so only subclasses can create this adapter.
     */
    protected WaimaiPagerAdapter() {
        super(null);
    }
}
