/*
 * Static helpers for views: dp-to-pixel conversion, downsampled bitmap decoding, finding the
 * hosting FragmentActivity, theme backgrounds, status-bar translucency, phone-number input checks
 * and background setting across API levels. WindowInsetsListener applies the top system inset as
 * padding once and turns the status bar tint on or off to match.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.base.util.Logger;
import com.meituan.epassport.utils.PhoneValidator;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.ref.WeakReference;

public class ViewUtils {

    public static int dpToPx(Context context, float value) {
        // Rounds to the nearest pixel. For example, 16 dp at density 2.0 gives 32 px, and 1.3 dp
        // at density 1.5 gives 1.95, rounded to 2.
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                context.getResources().getDisplayMetrics()));
    }


    public static Bitmap decodeSampledBitmap(@NonNull Context context, int maxPixel, @DrawableRes int resId) {
        // A resId of -1 means no image and returns null without touching the resources.
        if (resId == -1) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int borderPixel = Math.max(options.outWidth,
                options.outHeight);
        // This is integer division, so maxPixel must be positive. For example, a 1000x600 image
        // with maxPixel 300 gives 1000/300 = 3. The decoder rounds inSampleSize down to a power of
        // two, so it decodes at 2, about 500x300.
        options.inSampleSize = borderPixel > maxPixel ? (borderPixel / maxPixel) : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static FragmentActivity getActivity(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers such as themed contexts until a FragmentActivity is found.
        // A context that is not a wrapper ends the loop and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void setThemeBackground(ViewGroup container) {
        int color = ThemeManager.ThemeConfig.getBackgroundColorRes();
        // A value of -1 means no theme background colour is configured, so the current background
        // is kept.
        if (color != -1) {
            container.setBackgroundColor(ContextCompat.getColor(container.getContext(), color));
        }
    }

    public static void setThemeBackgroundResource(View container) {
        container.setBackgroundResource(ThemeManager.ThemeConfig.getBackgroundRes());
    }

    public static void setTranslucentStatus(@NonNull FragmentActivity activity) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19; on older versions the window is left
        // untouched.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
        }
    }

    public static boolean isValidInput(EditText input) {
        // Returns false for a null input, empty text, or text that PhoneValidator rejects.
        return input != null
                && !TextUtils.isEmpty(input.getText().toString())
                && PhoneValidator.isValid(input.getText().toString());
    }

    public static void setBackgroundCompat(View v, Drawable background) {
        // setBackground was added in API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(background);
        } else {
            v.setBackgroundDrawable(background);
        }

    }

    public static class WindowInsetsListener implements OnApplyWindowInsetsListener {
        /**
         * Held weakly so the listener does not keep the tint manager alive.
         */
        WeakReference<SystemBarTintManager> managerRef;

        public WindowInsetsListener(SystemBarTintManager manager) {
            managerRef = new WeakReference<>(manager);
        }


        @Override
        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
            // A zero top inset leaves the padding unchanged. Otherwise the top padding is replaced
            // by the inset, not added to it.
            if (insets.getSystemWindowInsetTop() != 0 && v != null) {
                v.setPadding(v.getPaddingLeft(), (insets.getSystemWindowInsetTop()),
                        v.getPaddingRight(), v.getPaddingBottom());
            }
            if (managerRef.get() != null) {
                // The tint is enabled only when the window reports a top inset.
                managerRef.get().setStatusBarTintEnabled(insets.getSystemWindowInsetTop() != 0);
            } else {
                Logger.log("window", "mManagerWeakReference is null");
            }

            // Unregisters itself after the first dispatch, so the padding is applied only once per
            // registration.
            ViewCompat.setOnApplyWindowInsetsListener(v, null);
            return insets;
        }
    }

    public static String getTextString(TextView textView) {
        // Returns an empty string for a null view.
        return textView != null ? textView.getText().toString() : "";
    }
}
