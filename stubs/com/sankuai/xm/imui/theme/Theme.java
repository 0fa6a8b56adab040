// Stand-in for the IM SDK's screen theme (outside code, not served by any registry): colours and drawables of
// the SDK screens, 0 where the screen keeps its own; the activity style is the one set for the open session.
package com.sankuai.xm.imui.theme;

import com.sankuai.xm.imui.d;

public class Theme {
    private final int activityStyle;

    public Theme(int activityStyle) {
        this.activityStyle = activityStyle;
    }

    public static Theme current() {
        return new Theme(d.a().getTheme());
    }

    public int getActivityStyle() { return activityStyle; }
    public int getRootBackgroundColor() { return 0; }
    public int getRootBackgroundResource() { return 0; }
    public int getContentBackgroundColor() { return 0; }
    public int getContentBackgroundResource() { return 0; }
    public int getStatusBarColor() { return 0; }
    public int getPrimaryColor() { return 0; }
    public int getPrimaryDrawable() { return 0; }
    public int getSecondaryColor() { return 0; }
    public int getSecondaryDrawable() { return 0; }
}
