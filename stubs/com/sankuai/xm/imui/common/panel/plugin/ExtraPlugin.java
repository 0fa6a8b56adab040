// Stand-in for the IM SDK's "more" plugin (outside code, not served by any registry): its option view is a
// grid of further plugins, each shown by icon and name.
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.imui.common.panel.SendPanel;

import java.util.ArrayList;
import java.util.List;

public class ExtraPlugin extends Plugin {
    private static final int COLUMNS = 4;
    private final List<Plugin> plugins = new ArrayList<>();

    public ExtraPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPluginClickClosable(true);
    }

    public void setPlugins(List<Plugin> list) {
        plugins.clear();
        plugins.addAll(list);
        for (Plugin plugin : plugins) {
            plugin.attach(getSendPanel());
        }
    }

    @Override
    public void attach(SendPanel panel) {
        super.attach(panel);
        for (Plugin plugin : plugins) {
            plugin.attach(panel);
        }
    }

    @Override
    protected int getPluginIcon() {
        return android.R.drawable.ic_input_add;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        Context context = getContext();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int index = 0; index < plugins.size(); index++) {
            if (index % COLUMNS == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            Plugin plugin = plugins.get(index);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageResource(plugin.getPluginIcon());
            TextView name = new TextView(context);
            name.setText(plugin.getPluginName());
            name.setTextColor(Color.DKGRAY);
            cell.addView(icon, new LinearLayout.LayoutParams(size, size));
            cell.addView(name);
            cell.setOnClickListener(v -> plugin.performPluginClick());
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return grid;
    }
}
