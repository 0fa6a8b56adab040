// Stand-in for the IM SDK's default common message adapter (outside code, not served by any registry): web
// links open in the SDK's web page, nicknames show, bubbles are left or right by side.
package com.sankuai.xm.imui.session.view.adapter.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.entity.b;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.integration.nativepage.webviewpage.WebViewActivity;

public class CommonAdapter implements ICommonAdapter {
    private Context context;

    public void attach(Context ctx) {
        context = ctx;
    }

    /** The chat screen's context, null before the adapter is attached. */
    public Context a() {
        return context;
    }

    /** Web links open in the SDK's web page, other links in the app that views them. */
    @Override
    public boolean onTextLinkClick(View view, String linkUrl) {
        Intent intent = linkUrl.startsWith("http")
                ? new Intent(view.getContext(), WebViewActivity.class).putExtra("link_url", linkUrl)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        try {
            view.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getBackgroundResource(b message) {
        return message.g() == 2 ? R.drawable.xm_sdk_msg_bg_right : R.drawable.xm_sdk_msg_bg_left;
    }

    @Override
    public int getNickNameVisibility(b message) {
        return View.VISIBLE;
    }

    @Override
    public int getLinkColor(b message) {
        return Color.BLUE;
    }
}
