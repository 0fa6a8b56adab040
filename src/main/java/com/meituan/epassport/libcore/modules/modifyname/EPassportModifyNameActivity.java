/*
 * Hosts EPassportModifyNameFragment in a window without a title, passing on an optional
 * "edit_hint" intent extra. A missing intent or an empty hint falls back to the no-argument
 * factory. The fragment is committed with commitNowAllowingStateLoss, so it is attached before
 * onCreate returns and no exception is raised if state was already saved.
 */
package com.meituan.epassport.libcore.modules.modifyname;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Window;

import com.meituan.epassport.R;

public class EPassportModifyNameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_modify_name);
        String editHint = null;
        final Intent intent = getIntent();
        if (intent != null){
            editHint = intent.getStringExtra("edit_hint");
        }

        EPassportModifyNameFragment fragment = TextUtils.isEmpty(editHint) ? EPassportModifyNameFragment.newInstance() : EPassportModifyNameFragment.newInstance(editHint);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNowAllowingStateLoss();
    }
}
