/*
 * Builds the dialog's layout in code: a vertical column with the title, the text and a
 * right-aligned row holding cancel and then confirm. The texts come from a DialogBuilder that the
 * subclass passes through setBuilder. No click handlers are attached here; a subclass reaches the
 * two buttons through the getters after onCreateView and adds its own. The builder lives only in a
 * field, so it must be set before the view is created, and set again on a recreated fragment.
 */
package com.meituan.epassport.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.DimensionUtils;

/**
 * A confirm dialog (title, text, a cancel and a confirm button) whose subclass says what the
 * buttons do.
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * An empty builder by default, so every text is null until setBuilder is called.
     */
    private DialogBuilder builder = new DialogBuilder();
    private TextView positiveButton;
    private TextView negativeButton;

    public static class DialogBuilder {
        private String title;
        private String content;
        private String negativeText;
        private String positiveText;

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public DialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public DialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }
    }

    protected void setBuilder(DialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 20dp converted to pixels for this screen. The bottom gets only half, 10dp, since the
        // button row brings its own 12dp padding.
        int padding = DimensionUtils.dp2px(getContext(), 20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        TextView title = new TextView(getContext());
        title.setText(builder.title);
        // 17sp, because the one-argument setTextSize uses scaled pixels.
        title.setTextSize(17);
        title.setTextColor(getResources().getColor(R.color.epassport_text_color));
        root.addView(title);
        TextView content = new TextView(getContext());
        content.setText(builder.content);
        content.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(content);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        negativeButton = button(builder.negativeText, getResources().getColor(R.color.epassport_hint_color));
        buttons.addView(negativeButton);
        // The confirm text takes the theme color and the cancel text takes the hint color.
        positiveButton = button(builder.positiveText, ThemeConfig.ThemeColors.getThemeColor());
        buttons.addView(positiveButton);
        root.addView(buttons);
        return root;
    }

    private TextView button(String text, int color) {
        TextView button = new TextView(getContext());
        int padding = DimensionUtils.dp2px(getContext(), 12);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextColor(color);
        return button;
    }

    /**
     * Returns the confirm button; it is null until onCreateView has run.
     */
    public View getForceBindButton() {
        return positiveButton;
    }

    public View getCancelButton() {
        return negativeButton;
    }
}
