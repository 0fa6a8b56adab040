/*
 * Starts the picture picker for a request code and bundle, using the v4 helper when the activity
 * is an f and the plain helper otherwise.
 */
package com.sankuai.titans.widget.picture;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.f;

public class PictureSelfUtil {
    public static void getPictureSelf(Activity activity, int requestCode, Bundle bundle) {
        if (activity instanceof f) {
            new PictureSelfV4((f)activity).getPicture(requestCode, bundle);
        } else {
            new PictureSelf(activity).getPicture(requestCode, bundle);
        }
    }
}
