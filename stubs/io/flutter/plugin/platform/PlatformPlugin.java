// Stand-in for the Flutter engine's platform plugin (outside code, not served by any registry): its
// handler (field a, read by name) closes the activity when the Dart side pops the last route.
package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    private final PlatformChannel.PlatformMessageHandler a;

    public PlatformPlugin(final Activity activity, PlatformChannel platformChannel) {
        a = new PlatformChannel.PlatformMessageHandler() {
            @Override
            public void popSystemNavigator() {
                activity.finish();
            }
        };
        platformChannel.a(a);
    }
}
