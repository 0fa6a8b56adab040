// Stand-in for the IM SDK's video picker plugin (outside code, not served by any registry): the chosen media is sent
// by the chat screen when it comes back.
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.content.Intent;

public class VideoPlugin extends Plugin {
    public static final int REQUEST_CODE = 3;

    public VideoPlugin(Context context) {
        super(context);
    }

    @Override
    protected void onPluginClick() {
        getSendPanel().startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_CODE);
    }

    @Override
    protected int getPluginIcon() {
        return android.R.drawable.ic_media_play;
    }

    @Override
    protected CharSequence getPluginName() {
        return "视频";
    }
}
