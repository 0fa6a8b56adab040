/*
 * Hosts a list of widgets and shows their views as children of this RelativeLayout. attach must
 * come first: it records the host, sets the attached flag and installs the given widgets, since
 * installWidget refuses any widget while unattached. Installing links the widget to the host and
 * this panel, has it create its view and adds that view. Uninstalling reverses this and calls
 * onUninstall. detach uninstalls everything in reverse order and clears the host.
 */
package com.sankuai.xm.imui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sankuai.xm.base.util.CollectionUtil;
import com.sankuai.xm.imui.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 承载已安装widget的view的panel。
 */
public class WidgetPanel<W extends Widget> extends RelativeLayout {

    public interface PanelWidget<T extends View> {
    }

    private LayoutInflater inflater;

    /**
     * 宿主。
     */
    private PanelWidget host;

    private boolean attached = false;

    /**
     * 已经安装的widget
     */
    private List<W> widgets = new ArrayList<>();

    public WidgetPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 附着宿主，并安装传入的widget。host为空时不做任何处理。
     */
    public void attach(PanelWidget host, List<W> widgets) {
        if(host == null) {
            return;
        }
        // This is set before the loop because installWidget drops widgets while the panel is
        // unattached.
        attached = true;
        this.host = host;

        // 安装传入的插件
        if(!CollectionUtil.isEmpty(widgets)) {
            for (W w: widgets) {
                installWidget(w);
            }
        }
    }

    /**
     * 与attach相反。
     */
    public void detach() {
        // attached is cleared after the loop, so uninstallWidget still removes each view from the
        // panel. Walking backwards keeps indices valid while each call removes from widgets.
        // 有序性，与安装过程反续。
        for (int i = widgets.size() - 1; i >= 0; i--) {
            uninstallWidget(widgets.get(i));
        }
        attached = false;
        host = null;
    }

    public void installWidget(W w) {
        // A widget already in the list is ignored, so calling attach again with the same widgets
        // installs none of them twice.
        if(w == null || widgets.contains(w)) {
            return;
        }
        if(!attached) {
            Logger.d("WidgetPanel.installWidget: MUST call onAttach before installing widget!");
            return;
        }

        // createWidgetView后，插件才持有宿主与panel。
        View view = createWidgetView(w);
        if(view != null) {
            // 公共的widget一律添加到panel中进行负责渲染。
            addView(view);
        }

        // The widget is recorded even when createView returned null; uninstall then finds no view
        // to remove but still calls onUninstall.
        widgets.add(w);
    }

    public void uninstallWidget(W w) {
        if(w == null || !widgets.contains(w)) {
            return;
        }

        widgets.remove(w);

        // When the panel is not attached no view is removed, yet the widget still leaves the list
        // and gets onUninstall.
        if(attached) {
            // 移除安装时添加的view
            View view = w.getView();
            if(view != null) {
                removeView(view);
            }
        }

        w.onUninstall();
    }

    public List<W> getInstalledWidgets() {
        // This returns the backing list itself, so changes made by callers affect the install and
        // uninstall checks.
        return widgets;
    }

    /**
     * 创建指定view，且具备与panel宿主的通道。
     */
    protected View createWidgetView(W widget) {
        if(widget == null) {
            return null;
        }
        widget.panelWidget = host;
        widget.panel = this;

        // onAttach runs after panelWidget and panel are set and before createView, so both are
        // available to it.
        widget.onAttach(getContext());
        widget.view = widget.createView(inflater, this);
        return widget.view;
    }

    public static class PanelConfig {

        private int kind;

        private Map<String, Object> extras = new HashMap<>();

        public PanelConfig(int kind) {
            this.kind = kind;
        }

        public int getKind() {
            return kind;
        }
    }

}
