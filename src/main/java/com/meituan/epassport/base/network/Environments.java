package com.meituan.epassport.base.network;

/**
 * Hosts of the sign-in service by environment index: development, test, staging, pre-release and
 * production (the only one over https).
 */
public final class Environments {
    public static final String[] hosts = {
            "account.dev.example",
            "account.test.example",
            "account.st.example",
            "account.ppe.example",
            "account.example"
    };

    private Environments() {
    }
}
