/*
 * Launch screen that makes sure the user has accepted the agreement, then routes either into the
 * merchant flow or to the guide page. The agreement check runs in a runnable posted to the decor
 * view. Accepting the agreement records the choice, starts the init tasks and then jumps, while an
 * earlier acceptance jumps straight away. Trace marks bracket the super calls of onCreate and
 * onResume, and tracing is switched off when the launch was slow.
 */
package com.sankuai.meituan.mtmallbiz.welcome;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Keep;

import com.sankuai.meituan.mtmallbiz.MTMallBizApplication;
import com.sankuai.meituan.mtmallbiz.account2.AgreementManager;
import com.sankuai.meituan.mtmallbiz.account2.InitTaskScheduler;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.PerformanceMonitor;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;
import com.sankuai.meituan.mtmallbiz.utils.ActivityUtils;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.waimai.router.Router;

@Keep
public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        long onCreateTime = SystemClock.elapsedRealtime();
        PerformanceMonitor.getInstance().startTrace("Welcome.onCreate-");
        PerformanceMonitor.getInstance().setDebug(true);
        super.onCreate(savedInstanceState);
        ActivityUtils.initWindow(this, true);

        // Posting defers the dialog and routing until the current main-thread message, onCreate
        // included, has finished.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if(AgreementManager.getInstance().isAgreementAffirmed(WelcomeActivity.this)) {
                    jump();
                } else {
                    AgreementManager.getInstance().showAgreement(WelcomeActivity.this, new AgreementManager.AgreementCallback() {
                        @Override
                        public void onAgreed() {
                            AgreementManager.getInstance().setAgreementAffirmed(WelcomeActivity.this);
                            // 启动初始化任务
                            InitTaskScheduler.getInstance().start();
                            jump();
                        }
                    });
                }
            }
        });

        PerformanceMonitor.getInstance().startTrace("Welcome.onCreate+");
        // Time from the application's recorded start to the entry of onCreate; e.g. a start of
        // 1000 and onCreate at 4200 give 3200, which reaches the 3000 limit and turns tracing off.
        long welcomeLoadCostTime = onCreateTime - MTMallBizApplication.startTime;
        Logger.log(TAG, "welcomeLoadCostTime: " + welcomeLoadCostTime);
        if (welcomeLoadCostTime >= 3000) {
            // Welcome耗时超过3秒时关闭trace
            PerformanceMonitor.getInstance().setEnabled(false);
        }
    }

    private void jump(){
        // Logged-in users stay on this screen while the entry status is checked and merchant info
        // is requested; only the guest path finishes the activity here.
        if (UserCenter2.getInstance().isLoggedIn()) {
            MerchantInfoManager.getInstance().validateEntryStatus(this);
            MerchantInfoManager.getInstance().requestMerchantInfo(new MerchantInfoManager.ImMerchantCallback());
        }else{
            // 未登录时以MTF方式打开引导页
            Router.startUri(this, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=guide_index");
            finish();
        }
    }

    @Override
    protected void onResume() {
        PerformanceMonitor.getInstance().startTrace("Welcome.onResume-");
        super.onResume();
        PerformanceMonitor.getInstance().startTrace("Welcome.onResume+");
    }
}
