/*
 * Theme extends this interface, and DefaultTheme answers with null, 0, an empty string or the
 * YodaThemeBase style.
 */
package com.meituan.android.yoda.theme;

import org.json.JSONObject;

/**
 * 定义主题中非颜色、非资源的配置项
 */
public interface ThemeBase {

    String getDescription();

    int getStyle();

    String getButtonText();

    JSONObject getExtraData();

    /**
     * @return 返回定义的主题风格
     */
    int getThemeStyleRes();

}
