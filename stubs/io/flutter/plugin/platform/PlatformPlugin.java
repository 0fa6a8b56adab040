// Stand-in for the Flutter engine's platform plugin (outside code, not served by any registry): its
// handler (field mPlatformMessageHandler, read by name) closes the activity when the Dart side pops
// the last route.
package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    private final PlatformChannel.PlatformMessageHandler mPlatformMessageHandler;

    public PlatformPlugin(final Activity activity, PlatformChannel platformChannel) {
        mPlatformMessageHandler = new PlatformChannel.PlatformMessageHandler() {
            @Override
            public void popSystemNavigator() {
                activity.finish();
            }
        };
        platformChannel.setPlatformMessageHandler(mPlatformMessageHandler);
    }
}
