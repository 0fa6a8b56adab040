// Stand-in for the IM SDK's text view with clickable links (outside code, not served by any registry).
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkTextView extends TextView {
    private static final Pattern LINK = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*://[^\\s]+");

    public interface OnLinkClickListener {
        void onLinkClick(View view, String url);
    }

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text with each url in it clickable. */
    public void setLinkText(CharSequence text, int linkColor, OnLinkClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = LINK.matcher(text);
        boolean found = false;
        while (matcher.find()) {
            found = true;
            String url = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClick(widget, url);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(linkColor);
                    paint.setUnderlineText(true);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
        setMovementMethod(found ? LinkMovementMethod.getInstance() : null);
    }
}
