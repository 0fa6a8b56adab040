/*
 * Builds a titleless dialog in code with a single button. The private constructor lays out a
 * vertical column of icon, title, message, picture and button. create and the chained setters then
 * fill it in; each setter returns the dialog. The icon and picture stay hidden until set. Nothing
 * here dismisses the dialog on click, so the listener decides.
 */
package com.meituan.epassport.manage;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.DimensionUtils;

/**
 * A dialog with an optional icon, a title, a message, an optional picture and one button.
 */
public class ConfirmDialog2 extends Dialog {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final ImageView imageView;
    private final Button positiveButton;

    public interface OnClickListener {
        void onClick(ConfirmDialog2 dialog);
    }

    private ConfirmDialog2(Context context) {
        super(context);
        // This must come before setContentView; Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20 dp of padding goes around the column; the message uses half of it, 10 dp, above and
        // below.
        int padding = DimensionUtils.dp2px(context, 20);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        // GONE rather than INVISIBLE, so an unset icon takes no room in the column.
        iconView.setVisibility(View.GONE);
        content.addView(iconView);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF222222);
        content.addView(titleView);
        messageView = new TextView(context);
        messageView.setTextColor(0xFF666666);
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        content.addView(messageView);
        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        content.addView(imageView);
        positiveButton = new Button(context);
        positiveButton.setTextColor(ThemeConfig.ThemeColors.getThemeColor());
        // Without its default background the button shows as coloured text only.
        positiveButton.setBackground(null);
        content.addView(positiveButton);
        setContentView(content);
    }

    public static ConfirmDialog2 create(FragmentActivity activity) {
        return new ConfirmDialog2(activity);
    }

    public ConfirmDialog2 setIconRes(int drawableRes) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * This overloads rather than overrides Dialog.setTitle(CharSequence): only a String lands in
     * the title view, while any other CharSequence goes to the window title that FEATURE_NO_TITLE
     * hides.
     */
    public ConfirmDialog2 setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * A setTitle(int) that returns this dialog would clash with Dialog.setTitle(int), hence the
     * separate name.
     */
    public ConfirmDialog2 setTitleRes(int titleRes) {
        titleView.setText(titleRes);
        return this;
    }

    public ConfirmDialog2 setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Takes any CharSequence, so styled text keeps its spans.
     */
    public ConfirmDialog2 setMessageText(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog2 setMessageRes(int messageRes) {
        messageView.setText(messageRes);
        return this;
    }

    public ConfirmDialog2 setImage(int drawableRes) {
        imageView.setImageResource(drawableRes);
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 1 centres the title and message; otherwise they start at the left.
     */
    public ConfirmDialog2 setTextAlign(int align) {
        int gravity = align == 1 ? Gravity.CENTER : Gravity.START;
        titleView.setGravity(gravity);
        messageView.setGravity(gravity);
        return this;
    }

    /**
     * Dialog.setCancelable returns nothing, so it is wrapped here to keep the chain going.
     */
    public ConfirmDialog2 setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public ConfirmDialog2 setPositiveButton(String text, OnClickListener listener) {
        positiveButton.setText(text);
        // The listener receives this dialog and must close it itself; the listener must not be
        // null, since it is called on every click.
        positiveButton.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    public ConfirmDialog2 setPositiveButton(int textRes, OnClickListener listener) {
        // Resolves the text through the dialog's context, then takes the String path.
        return setPositiveButton(getContext().getString(textRes), listener);
    }
}
