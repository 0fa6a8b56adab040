/*
 * Customizes the default send panel: it builds the stock view, calls setReverse(true) on the voice
 * plugin when one is present, and replaces the extra plugin's entries with photo, camera and video
 * plugins using this app's icons, followed by ProductPlugin and HistoryPlugin. The input bar comes
 * from this app's own layout.
 */
package com.sankuai.meituan.mtmallbiz.im.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.CameraPlugin;
import com.sankuai.xm.imui.common.panel.plugin.ExtraPlugin;
import com.sankuai.xm.imui.common.panel.plugin.PhotoPlugin;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.VideoPlugin;
import com.sankuai.xm.imui.common.panel.plugin.VoicePlugin;

import java.util.ArrayList;
import java.util.List;

public class CoustomerSendPanelAdapter extends DefaultSendPanelAdapter {

    @Override
    public View createView(Context context, ViewGroup container) {
        // The stock view is built first so its plugins can be looked up and adjusted afterwards.
        View view = super.createView(context, container);
        VoicePlugin voicePlugin = (VoicePlugin) view.findViewById(R.id.voice_plugin);
        if (voicePlugin != null) {
            voicePlugin.setReverse(true);
        }

        ExtraPlugin extraPlugin = (ExtraPlugin) view.findViewById(com.sankuai.meituan.mtmallbiz.R.id.extra_plugin);
        List<Plugin> plugins = new ArrayList<>();
        // Each anonymous subclass keeps the plugin's behavior and changes only the icon.
        plugins.add(new PhotoPlugin(context) {
            @Override
            protected int getPluginIcon() {
                return R.mipmap.mtm_im_icon_panel_photo;
            }
        });
        plugins.add(new CameraPlugin(context) {
            @Override
            protected int getPluginIcon() {
                return R.mipmap.mtm_im_icon_panel_camera;
            }
        });
        plugins.add(new VideoPlugin(context) {
            @Override
            protected int getPluginIcon() {
                return R.mipmap.mtm_im_icon_panel_video;
            }
        });

        plugins.add(new ProductPlugin(context));
        plugins.add(new HistoryPlugin(context));

        // setPlugins receives the list in the order it was filled, with photo first and history
        // last.
        extraPlugin.setPlugins(plugins);
        return view;
    }

    @Override
    protected int getInputBarLayout(Context context) {
        return R.layout.im_coustomer_send_pannel_input_bar_layout;
    }
}
