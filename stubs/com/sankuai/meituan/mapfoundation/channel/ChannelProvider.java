// Stand-in for the map foundation SDK's channel provider (outside code, not served by any registry): the app's
// download channel, read by the channel stand-in.
package com.sankuai.meituan.mapfoundation.channel;

import android.app.Application;

import com.meituan.android.aurora.g;
import com.meituan.android.common.channel.ChannelReader;

public class ChannelProvider {
    public static String getChannel() {
        Application app = g.b();
        return app == null ? "" : ChannelReader.getChannel(app);
    }
}
