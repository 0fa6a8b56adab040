/*
 * Hosts the phone-binding fragment as the whole screen and turns each of its outcomes into a
 * finished activity with RESULT_OK, so the caller sees the same result code whether the user bound
 * a phone, skipped or pressed back. The listener is set before the fragment is committed, so the
 * fragment reports its outcomes through this listener.
 */
package com.meituan.epassport.manage.loginbind;

import com.meituan.epassport.manage.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;

public class EPassportLoginBindPhoneActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginBindPhoneFragment fragment = LoginBindPhoneFragment.newInstance();
        // This anonymous subclass overrides both package-private hooks, which it can do only
        // because it lives in the same package as BindResultListener.
        fragment.setListener(new BindResultListener() {
            @Override
            boolean onBound() {
                ToastUtils.showToast(
                        EPassportLoginBindPhoneActivity.this,
                        LocalizedStrings.get("ep_sdk_bind_success", StringUtils.getStringById(R.string.epassport_phone_bind_success))
                );
                setResult(RESULT_OK);
                finish();
                // Returning true tells the fragment the event is handled, so it skips its own
                // toast-and-finish path.
                return true;
            }

            @Override
            boolean onSkipped() {
                // Skip finishes here but returns false, so the fragment also runs its own default
                // finish path after this returns.
                setResult(RESULT_OK);
                finish();
                return false;
            }
        });

        // The no-title feature is requested before setContentView, the order Android requires for
        // window features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);


        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back press reports RESULT_OK as well, so backing out looks the same to the caller as
        // skipping.
        setResult(RESULT_OK);
        super.onBackPressed();

        finish();
    }
}
