/*
 * Starts EPassportCustomerFindAccountActivity, either bare or with a known account's details
 * packed under the EXTRA_ keys declared here. These key strings are the only link to whatever
 * reads the Intent, so their values must stay in step with the reader.
 */
package com.meituan.epassport.manage;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.AuthFlowType;
import com.meituan.epassport.manage.customerv2.EPassportCustomerFindAccountActivity;

/**
 * Opens the customer find-account flow.
 */
public final class CustomerNavigator {
    public static final String EXTRA_FLOW_TYPE = "customer_flow_type";
    public static final String EXTRA_ACCOUNT_ID = "customer_account_id";
    public static final String EXTRA_LOGIN = "customer_login";
    public static final String EXTRA_CUSTOMER_ID = "customer_id";
    public static final String EXTRA_CUSTOMER_NAME = "customer_name";
    public static final String EXTRA_CUSTOMER_TYPE = "customer_type";
    public static final String EXTRA_PHONE = "customer_phone";

    private CustomerNavigator() {
    }

    /**
     * From the start: the user names the company or person the account was signed for.
     */
    public static void launch(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, EPassportCustomerFindAccountActivity.class));
    }

    /**
     * For an account already known, at the proof of who the user is.
     */
    public static void launch(FragmentActivity activity, AuthFlowType flowType, CustomerAccountInfo.AccountInfo account) {
        // account must be non-null, since every extra below is read from it at launch.
        Intent intent = new Intent(activity, EPassportCustomerFindAccountActivity.class);
        intent.putExtra(EXTRA_FLOW_TYPE, flowType);
        intent.putExtra(EXTRA_ACCOUNT_ID, account.getAcctId());
        intent.putExtra(EXTRA_LOGIN, account.getLogin());
        intent.putExtra(EXTRA_CUSTOMER_ID, account.getCustomerId());
        intent.putExtra(EXTRA_CUSTOMER_NAME, account.getCustomerName());
        intent.putExtra(EXTRA_PHONE, account.getPhone());
        // The customer type arrives as a String but travels as an int, parsed below.
        intent.putExtra(EXTRA_CUSTOMER_TYPE, parseType(account.getCustomerType()));
        activity.startActivity(intent);
    }

    /**
     * Parsing is lenient: "3" gives 3, while null, "", "abc" or a number past int range all throw
     * NumberFormatException and give 0.
     */
    private static int parseType(String customerType) {
        try {
            return Integer.parseInt(customerType);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
