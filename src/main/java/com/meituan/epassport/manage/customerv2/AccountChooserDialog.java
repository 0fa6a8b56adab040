/*
 * Builds its content in code: a vertical LinearLayout with 16dp padding is set as the dialog's
 * whole content, and the window is pinned to the bottom at full width. setAccounts rebuilds the
 * rows on each call. The single listener field is read at tap time, so the listener may be set
 * before or after the rows.
 */
package com.meituan.epassport.manage.customerv2;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.DimensionUtils;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;

import java.util.List;

/**
 * A sheet at the bottom listing the accounts found for a customer; tapping one chooses it.
 */
public class AccountChooserDialog extends Dialog {
    private final LinearLayout list;
    private OnAccountSelectedListener listener;

    public interface OnAccountSelectedListener {
        void onSelected(CustomerAccountInfo.AccountInfo account);
    }

    public AccountChooserDialog(FragmentActivity activity, int themeResId) {
        super(activity, themeResId);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = DimensionUtils.dp2px(activity, 16);
        list.setPadding(padding, padding, padding, padding);
        setContentView(list);
        getWindow().setGravity(Gravity.BOTTOM);
        // Set after setContentView: the window spans the screen width and is only as tall as its
        // rows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setAccounts(List<CustomerAccountInfo.AccountInfo> accounts) {
        // -1 matches no index, so no row is highlighted.
        setAccounts(accounts, -1);
    }

    /**
     * The account at selected is shown as the one proposed.
     */
    public void setAccounts(List<CustomerAccountInfo.AccountInfo> accounts, int selected) {
        // Removing the old views first lets the list be set again without duplicating rows.
        list.removeAllViews();
        TextView title = new TextView(getContext());
        title.setText("请选择要找回的账号");
        title.setTextSize(16);
        list.addView(title);
        int padding = DimensionUtils.dp2px(getContext(), 12);
        for (int i = 0; i < accounts.size(); i++) {
            CustomerAccountInfo.AccountInfo account = accounts.get(i);
            TextView row = new TextView(getContext());
            // The login line is always there, and the name and phone lines are added only when
            // non-empty; e.g. an account with a phone but no name gives two lines.
            StringBuilder text = new StringBuilder("账号：").append(account.getLogin());
            if (!TextUtils.isEmpty(account.getCustomerName())) {
                text.append("\n").append(account.getCustomerName());
            }
            if (!TextUtils.isEmpty(account.getPhone())) {
                text.append("\n手机号：").append(account.getPhone());
            }
            row.setText(text);
            row.setPadding(0, padding, 0, padding);
            // The proposed row differs only in its theme color; nothing is chosen until a row is
            // tapped.
            if (i == selected) {
                row.setTextColor(ThemeConfig.ThemeColors.getThemeColor());
            }
            row.setOnClickListener(v -> {
                // A tap before any listener is set does nothing.
                if (listener != null) {
                    listener.onSelected(account);
                }
            });
            list.addView(row);
        }
    }

    public void setOnAccountSelectedListener(OnAccountSelectedListener listener) {
        this.listener = listener;
    }
}
