// Stand-in for the IM SDK's message text processor (outside code, not served by any registry): makes the web
// links in a text clickable.
package com.sankuai.xm.imui.common.processors;

import android.text.SpannableString;
import android.text.util.Linkify;

public class TextProcessor {
    private static final TextProcessor INSTANCE = new TextProcessor();

    public static TextProcessor getInstance() {
        return INSTANCE;
    }

    public CharSequence process(String text) {
        SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }
}
