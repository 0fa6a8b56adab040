// Stand-in for the IM SDK's camera plugin (outside code, not served by any registry): the chosen media is sent
// by the chat screen when it comes back.
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.content.Intent;

public class CameraPlugin extends Plugin {
    public static final int REQUEST_CODE = 4;

    public CameraPlugin(Context context) {
        super(context);
    }

    @Override
    protected void onPluginClick() {
        getSendPanel().startForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
    }

    @Override
    protected int getPluginIcon() {
        return android.R.drawable.ic_menu_camera;
    }

    @Override
    protected CharSequence getPluginName() {
        return "拍照";
    }
}
