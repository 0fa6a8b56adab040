/*
 * Title-less host activity that fills its container with a fresh modify-sub-account fragment when
 * created. The title feature is requested before setContentView, because Android requires window
 * features before content is added.
 */
package com.meituan.epassport.subaccount.modifysubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.subaccount.R;

public class EPassportModifySubAccountActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,
                        ModifySubAccountFragment.newInstance())
                .commit();
    }
}
