/*
 * Supplies the base theme values: fixed defaults for labels, icons and visibility flags, plus
 * colors read from app resources. Each color getter reads its resource on the first call and
 * caches it in a protected field, with -1 meaning not yet loaded. A subclass can therefore preset
 * a field, or change primaryColorRes, before the first read to override a color.
 */
package com.meituan.android.yoda.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.meituan.android.yoda.YodaResource;
import com.meituan.android.yoda.util.ResourceUtils;

import org.json.JSONObject;

class DefaultTheme implements Theme {
    // -1 marks a color that has not been resolved yet

    protected int primaryColor = -1;
    /**
     * Read only inside getPrimaryColor while primaryColor is still -1. Changing it after the first
     * read has no effect unless primaryColor is set back to -1.
     */
    protected int primaryColorRes = YodaResource.ColorRes.yoda_colorPrimary;
    protected int arrowColor = -1;
    protected int titleColor = -1;
    protected int statusBarColor = -1;
    protected int statusBarBackgroundColor = -1;
    protected int textColor = -1;
    protected int btnActiveColor = -1;
    protected int btnNormalColor = -1;
    // 按钮无操作状态
    protected int btnBanColor = -1;

    protected String title;
    protected String subtitle;

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    @Override
    public String getButtonText() {
        // Button and side texts default to an empty string, not null, while description and extra
        // data return null.
        return "";
    }

    @Override
    public JSONObject getExtraData() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public int getStyle() {
        return 0;
    }

    @Override
    public int getThemeStyleRes() {
        return YodaResource.StyleRes.YodaThemeBase;
    }

    @Override
    public int getPrimaryColor() {
        // An int color of -1 is opaque white (0xFFFFFFFF), so a resource that resolves to opaque
        // white is never cached and is looked up again on every call.
        if (primaryColor == -1) {
            primaryColor = ResourceUtils.getColor(primaryColorRes);
        }
        return primaryColor;
    }

    @Override
    public int getArrowColor() {
        if (arrowColor == -1) {
            arrowColor = ResourceUtils.getColor(YodaResource.ColorRes.yoda_default_status_arrow_color);
        }
        return arrowColor;
    }

    @Override
    public int getTitleColor() {
        if (titleColor == -1) {
            titleColor = ResourceUtils.getColor(YodaResource.ColorRes.yoda_default_status_title_color);
        }
        return titleColor;
    }

    @Override
    public Drawable getStatusBackground() {
        // Unlike the colors, nothing is cached here: each call reads the resource and returns a
        // new ColorDrawable.
        return new ColorDrawable(ResourceUtils.getColor(YodaResource.ColorRes.yoda_default_status_background_color));
    }

    @Override
    public Drawable getLeftIcon() {
        // There are no icons by default, yet both sides are still reported as not hidden.
        return null;
    }

    @Override
    public Drawable getRightIcon() {
        return null;
    }

    @Override
    public String getLeftText() {
        return "";
    }

    @Override
    public String getRightText() {
        return "";
    }

    @Override
    public boolean isLeftHidden() {
        return false;
    }

    @Override
    public boolean isRightHidden() {
        return false;
    }

    @Override
    public int getTextColor() {
        if (textColor == -1) {
            textColor = ResourceUtils.getColor(YodaResource.ColorRes.yoda_default_text_color);
        }
        return textColor;
    }

    @Override
    public int getBtnActiveColor() {
        if (btnActiveColor == -1) {
            btnActiveColor = ResourceUtils.getColor(YodaResource.ColorRes.yoda_default_btn_background_active_color);
        }
        return btnActiveColor;
    }

    @Override
    public int getBtnNormalColor() {
        if (btnNormalColor == -1) {
            btnNormalColor = ResourceUtils.getColor(YodaResource.ColorRes.yoda_default_btn_background_normal_color);
        }
        return btnNormalColor;
    }

    @Override
    public int getBtnBanColor() {
        if (btnBanColor == -1) {
            btnBanColor = ResourceUtils.getColor(YodaResource.ColorRes.yoda_default_btn_background_ban_color);
        }
        return btnBanColor;
    }
}
