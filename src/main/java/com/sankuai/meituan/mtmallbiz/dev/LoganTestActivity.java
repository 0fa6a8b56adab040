/*
 * Builds a plain list once in onCreate from LogUploadManager's display names. The adapter is made
 * once, so names added while the screen is open do not appear until it is recreated.
 */
package com.sankuai.meituan.mtmallbiz.dev;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.LogUploadManager;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;

/**
 * Lists the days that have local logs, with their sizes.
 */
public class LoganTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logan_test);

        ListView logList = (ListView) findViewById(R.id.lv_logan_dates);
        // When the names list is empty, the ListView shows the tv_logan_empty view instead.
        logList.setEmptyView(findViewById(R.id.tv_logan_empty));
        logList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                LogUploadManager.getInstance().getLogDisplayNames()));
    }
}
