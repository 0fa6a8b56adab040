/*
 * Callbacks through which a presenter reports whether confirming a scanned login worked.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.base.ui.BaseView;

public interface ScanConfirmView extends BaseView {
    void confirmSuccess();

    void confirmFail(Throwable e);
}
