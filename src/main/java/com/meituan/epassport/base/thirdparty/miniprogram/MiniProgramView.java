package com.meituan.epassport.base.thirdparty.miniprogram;

import com.meituan.epassport.base.ui.BaseView;

/**
 * A screen that sends the user to a WeChat mini program (e.g. to authorise an e-licence).
 */
public interface MiniProgramView extends BaseView {
}
