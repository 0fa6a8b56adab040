package com.sankuai.meituan.mtmallbiz.home;

import android.content.Context;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.base.TabItemView;

public class NormalTabItemView extends TabItemView {

    public NormalTabItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_normal_tab_item;
    }

}
