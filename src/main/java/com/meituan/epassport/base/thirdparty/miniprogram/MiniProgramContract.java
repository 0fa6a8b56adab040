/*
 * Open a mini program by id, path and type; release on destroy.
 */
package com.meituan.epassport.base.thirdparty.miniprogram;

public interface MiniProgramContract {
    void openMiniProgram(String miniProgramId, String path, int type);

    void onDestroy();
}
