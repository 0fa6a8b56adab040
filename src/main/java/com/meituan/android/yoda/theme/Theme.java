/*
 * Declares the colors, drawables, texts and flags for the title bar and buttons, on top of the
 * non-color settings inherited from ThemeBase.
 */
package com.meituan.android.yoda.theme;

import android.graphics.drawable.Drawable;

public interface Theme extends ThemeBase {

    boolean isTitleVisible();

    // region 状态栏

    int getPrimaryColor();

    int getArrowColor();

    int getTitleColor();

    Drawable getStatusBackground();

    Drawable getLeftIcon();
    Drawable getRightIcon();

    String getLeftText();

    String getRightText();

    boolean isLeftHidden();

    boolean isRightHidden();

    // endregion

    int getTextColor();

    int getBtnActiveColor();

    int getBtnNormalColor();

    int getBtnBanColor();
}
