package com.meituan.epassport.libcore.modules.bindphonev2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseActivity;
import com.meituan.epassport.utils.ToastUtils;

/**
 * Hosts the bind-phone fragment and turns bind success or skip into RESULT_OK for the caller, then
 * closes.
 */
public class EPassportBindPhoneActivityV2 extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EPassportBindPhoneFragmentV2 fragment = EPassportBindPhoneFragmentV2.newInstance();
        // onBindSuccess returns true, so the fragment skips its own toast and finish; onSkip
        // returns false, which the fragment treats as unhandled, so it also runs its own default.
        fragment.setCallback(new BindPhoneListener() {
            @Override
            boolean onBindSuccess() {
                ToastUtils.show(EPassportBindPhoneActivityV2.this, getString(R.string.epassport_phone_bind_success));
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }

            @Override
            boolean onSkip() {
                setResult(Activity.RESULT_OK);
                finish();
                return false;
            }
        });
        // Window features must be requested before setContentView; requesting them afterwards
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_bind_mobile);
        // The commit runs synchronously, so the fragment is attached before onCreate returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        finish();
    }
}
