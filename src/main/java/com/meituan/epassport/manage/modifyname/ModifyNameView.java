/*
 * Result callbacks that the name presenter calls on the main thread.
 */
package com.meituan.epassport.manage.modifyname;

import com.meituan.epassport.base.ui.BaseView;

public interface ModifyNameView extends BaseView {

    void onNameModified();

    void showNameError(Throwable e);

}
