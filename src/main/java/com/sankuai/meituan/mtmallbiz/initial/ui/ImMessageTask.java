package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;

/**
 * Sets up the IM SDK and, for a signed-in user, connects it. A later sign-in connects through
 * the merchant id listener IMManager registers.
 */
public class ImMessageTask extends u {

    public ImMessageTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        IMManager.getInstance().init();
        if (UserCenter2.getInstance().isLoggedIn()) {
            IMManager.getInstance().connect();
        }
    }
}
