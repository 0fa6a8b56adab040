// Stand-in for the upgrade SDK's dialog screen (outside code, not served by any registry): shows the
// offered version and its change log.
package com.meituan.android.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.uptodate.model.VersionInfo;

public class UpgradeDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VersionInfo info = (VersionInfo) getIntent().getSerializableExtra("version");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(info == null ? "" : "发现新版本 " + info.versionname + "\n" + info.changeLog);
        root.addView(text);
        Button later = new Button(this);
        later.setText("以后再说");
        later.setOnClickListener(v -> finish());
        root.addView(later);
        setContentView(root);
    }
}
