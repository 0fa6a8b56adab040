/*
 * Web fragment that, once its web compat is created, builds a Titans UI manager with a left-arrow
 * back icon, a share icon id of 0 and the navigation bar background drawable. When the web
 * settings are unavailable, the manager is built but never applied.
 */
package com.sankuai.meituan.mtmallbiz.container;

import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;

import com.dianping.titans.ui.TitansUIManager;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.KNBWebFragment;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;

public class NavigationWebFragment extends KNBWebFragment {

    @Override
    protected void onWebCompatCreated() {
        super.onWebCompatCreated();
        TitansUIManager uiManager = new TitansUIManager();
        uiManager.setBackIconId(R.mipmap.icon_left_arrow);
        uiManager.setShareIconId(0);
        Drawable drawable = ActivityCompat.getDrawable(AppContextHolder.getAppContext(), R.drawable.web_navigation_bar_bg);
        uiManager.setBackgoundDrawable(drawable);
        KNBWebCompat.WebSettings webSettings = getWebSettings();
        if (webSettings == null) {
            return;
        }
        webSettings.setUIManager(uiManager);
    }
}
