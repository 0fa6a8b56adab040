package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.base.BasePresenter;

public interface ScanConfirmPresenter extends BasePresenter {
    /** Confirms (flag 1) or cancels (flag 2) the scanned login session. */
    void confirmLogin(String token, int flag, String uniqueId, String uuid);
}
