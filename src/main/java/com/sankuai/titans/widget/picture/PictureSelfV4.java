/*
 * Sends the media picker action as an activity-for-result started from the fragment that
 * getFragment returns. The caller's bundle is passed as extras, and newFragment supplies a
 * PictureSelfFragmentV4 to the GetResultV4 base.
 */
package com.sankuai.titans.widget.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.f;

import com.sankuai.titans.result.v4.GetResultV4;

public class PictureSelfV4 extends GetResultV4<PictureSelfFragmentV4> {

    public PictureSelfV4(f activity) {
        super(activity);
    }

    @Override
    protected PictureSelfFragmentV4 newFragment() {
        return new PictureSelfFragmentV4();
    }

    public void getPicture(int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        // Limits the intent to the host app's own package, so only a component there can match the
        // action.
        intent.setPackage(mActivity.getPackageName());
        intent.setAction("com.sankuai.titans.widget.mediapicker");
        intent.putExtras(bundle);
        getFragment().startActivityForResult(intent, requestCode);
    }
}
