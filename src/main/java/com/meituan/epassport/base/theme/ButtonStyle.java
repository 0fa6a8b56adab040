/*
 * Builds an immutable button look holding one drawable resource; ThemeConfig uses the default
 * button drawable when no style is set or its resource is 0.
 */
package com.meituan.epassport.base.theme;

import android.content.Context;
import android.support.annotation.DrawableRes;

/**
 * Look of the SDK's main buttons.
 */
public class ButtonStyle {
    /**
     * Stays 0 if backgroundRes was never called on the builder.
     */
    @DrawableRes
    private final int backgroundRes;

    private ButtonStyle(ButtonStyleBuilder builder) {
        backgroundRes = builder.backgroundRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public static class ButtonStyleBuilder {
        private int backgroundRes;

        /**
         * The context is accepted but not kept.
         */
        public ButtonStyleBuilder(Context context) {
        }

        public ButtonStyleBuilder backgroundRes(@DrawableRes int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public ButtonStyle build() {
            return new ButtonStyle(this);
        }
    }
}
