package com.meituan.epassport.base.thirdparty.miniprogram;

import com.meituan.epassport.R;
import com.meituan.epassport.base.thirdparty.ThirdPartyFeatures;
import com.meituan.epassport.base.util.ToastUtils;

/**
 * Opens a WeChat mini program. This build ships without the WeChat SDK (ThirdPartyFeatures is off),
 * so the user is told it cannot be opened here.
 */
public class MiniProgramPresenter implements MiniProgramContract {
    private MiniProgramView view;

    public MiniProgramPresenter(MiniProgramView view) {
        this.view = view;
    }

    @Override
    public void openMiniProgram(String miniProgramId, String path, int type) {
        if (view != null && !ThirdPartyFeatures.isEnabled()) {
            ToastUtils.showToast(view.getFragmentActivity(),
                    view.getFragmentActivity().getString(R.string.epassport_mini_program_unavailable));
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
