// Stand-in for the web container SDK's title-bar look (outside code, not served by any registry).
package com.dianping.titans.ui;

import android.graphics.drawable.Drawable;

public class TitansUIManager {
    private int backIconId;
    private Drawable backgroundDrawable;

    public void setBackIconId(int id) {
        backIconId = id;
    }

    public int getBackIconId() {
        return backIconId;
    }

    public void setShareIconId(int id) {
    }

    public void setBackgoundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }
}
