/*
 * A bottom-tab cell that inflates an icon-and-text layout into itself and switches between two
 * icon resources and two text-colour resources when its selected state changes. Call setIconResIds
 * and setTextColorResIds before setSelected, because the resource fields start at 0 until those
 * setters run.
 */
package com.sankuai.meituan.mtmallbiz.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.R;

public class TabItemView extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;

    /**
     * All four resource ids stay 0 until the setters run, and setSelected passes them straight to
     * setImageResource and getColor.
     */
    private int unselectedIconRes;
    private int selectedIconRes;
    private int unselectedColorRes;
    private int selectedColorRes;


    public TabItemView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The layout is inflated with this view as the root, so its children attach directly here. A
     * subclass that overrides getLayoutId must still provide both ids, or the two lookups return
     * null.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);

        iconView = findViewById(R.id.iv_tab_item_icon);
        titleView = findViewById(R.id.tv_tab_item_text);
    }

    /**
     * Only stored resource ids are read here. Calling the setters later has no visible effect
     * until setSelected is called again.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setImageResource(selected ? selectedIconRes : unselectedIconRes);
        titleView.setTextColor(ActivityCompat.getColor(getContext(), selected ? selectedColorRes : unselectedColorRes));
    }

    public void setTabText(@NonNull String text) {
        titleView.setText(text);
    }

    public void setIconResIds(int unselectedRes, int selectedRes) {
        unselectedIconRes = unselectedRes;
        selectedIconRes = selectedRes;
    }

    public void setTextColorResIds(int unselectedRes, int selectedRes) {
        unselectedColorRes = unselectedRes;
        selectedColorRes = selectedRes;
    }


    protected int getLayoutId() {
        return R.layout.view_tab_item;
    }

}
