/*
 * Makes links in a TextView respond to touch. A press on a URLSpan highlights the span's text. A
 * release on it passes the stored context and a scheme URI to a_2.a, with the link's URL encoded
 * into the URI's url parameter. getInstance hands out one shared instance, which SignUpFragment
 * attaches to its privacy text.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkClickMovementMethod extends LinkMovementMethod {

    private static LinkClickMovementMethod instance;
    private Context context;

    private LinkClickMovementMethod(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call only; later calls return it with the context
     * given the first time.
     */
    public static LinkClickMovementMethod getInstance(Context context) {
        if (instance == null) {
            instance = new LinkClickMovementMethod(context);
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Maps the touch to a character offset. It subtracts the widget's padding and adds its
        // scroll, then finds the line and the offset within it. For example, x=50 with 10 left
        // padding and 0 scroll gives x=40 in layout space.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    com.sankuai.waimai.router.a_2.a(context, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/web?url=" + Uri.encode(link[0].getURL()));
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // A press or release that misses every link clears the highlight and falls through
                // to the default handling.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
