/*
 * Builds a bottom-sheet header from an inflated layout holding a title text and two icon-font
 * buttons, one on each side. Each setter stores a value and then runs refreshViews, which rebuilds
 * all three views from the stored fields. A button's text picks its mode: null hides it, an empty
 * string shows a glyph at 22sp in black with the icon margin, and any other text shows at 16sp in
 * a themed gray with the text margin. The whole bar collapses to GONE whenever the title and both
 * buttons are hidden.
 */
package com.meituan.roodesign.widgets.bottomsheet.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.roodesign.R;
import com.meituan.roodesign.widgets.utils.ThemeColorResolver;
import com.meituan.roodesign.widgets.iconfont.RooIconFont;

public class BottomSheetTitleBar extends FrameLayout {

  private TextView titleView;
  private RooIconFont positiveButton;
  private RooIconFont negativeButton;
  private CharSequence title;
  /**
   * Null and empty are different states for both button texts, so callers must not treat them as
   * interchangeable.
   */
  private CharSequence positiveButtonText;
  private CharSequence negativeButtonText;

  public BottomSheetTitleBar(Context context) {
    this(context, null);
  }

  public BottomSheetTitleBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BottomSheetTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The inflated layout is attached to this frame, so the ids looked up below must exist in it;
    // findViewById would otherwise return null and refreshViews would fail.
    LayoutInflater.from(getContext()).inflate(R.layout.roo_bottomsheet_title, this, true);
    titleView = (TextView) findViewById(R.id.title);
    positiveButton = (RooIconFont) findViewById(R.id.rightButton);
    negativeButton = (RooIconFont) findViewById(R.id.leftButton);
    // All three texts are still null at this point, so the bar starts hidden: title GONE, both
    // buttons INVISIBLE, frame GONE.
    refreshViews();
  }

  private void refreshViews() {
    titleView.setText(title);
    // An empty (non-null) button text shows the close icon instead of text
    final RelativeLayout.LayoutParams lpPositive = (RelativeLayout.LayoutParams) positiveButton.getLayoutParams();
    if (positiveButtonText != null && positiveButtonText.length() == 0) {
      positiveButton.setText(R.string.wm_c_iconfont_76guanbi);
      positiveButton.setTextSize(22);
      positiveButton.setTextColor(Color.BLACK);
      lpPositive.rightMargin = getResources().getDimensionPixelSize(R.dimen.roo_bottomsheet_icon_button_margin);
    } else {
      positiveButton.setText(positiveButtonText);
      positiveButton.setTextSize(16);
      positiveButton.setTextColor(ThemeColorResolver.resolveColor(this, R.attr.rooGrayDarker));
      lpPositive.rightMargin = getResources().getDimensionPixelSize(R.dimen.roo_bottomsheet_text_button_margin);
    }
    // Setting the params back applies the changed margin and requests a new layout.
    positiveButton.setLayoutParams(lpPositive);

    final RelativeLayout.LayoutParams lpNegative = (RelativeLayout.LayoutParams) negativeButton.getLayoutParams();
    if (negativeButtonText != null && negativeButtonText.length() == 0) {
      negativeButton.setText(R.string.wm_c_iconfont_76guanbi);
      negativeButton.setTextSize(22);
      negativeButton.setTextColor(Color.BLACK);
      lpNegative.leftMargin = getResources().getDimensionPixelSize(R.dimen.roo_bottomsheet_icon_button_margin);
    } else {
      negativeButton.setText(negativeButtonText);
      negativeButton.setTextSize(16);
      negativeButton.setTextColor(ThemeColorResolver.resolveColor(this, R.attr.rooGrayDarker));
      lpNegative.leftMargin = getResources().getDimensionPixelSize(R.dimen.roo_bottomsheet_text_button_margin);
    }
    negativeButton.setLayoutParams(lpNegative);

    // A null or empty title is removed from layout entirely.
    titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    // INVISIBLE, unlike GONE, keeps the button's space in the layout.
    positiveButton.setVisibility(positiveButtonText == null ? View.INVISIBLE : View.VISIBLE);
    negativeButton.setVisibility(negativeButtonText == null ? View.INVISIBLE : View.VISIBLE);
    // For example, title null with both buttons null gives GONE; setting only the negative text to
    // "" makes the bar visible again.
    setVisibility(titleView.getVisibility() == View.VISIBLE || positiveButton.getVisibility() == View.VISIBLE || negativeButton.getVisibility() == View.VISIBLE ? View.VISIBLE : GONE);
  }

  public CharSequence getTitle() {
    return this.title;
  }

  public void setTitle(final @StringRes int resId) {
    // Resolves the string first so that both overloads share the same refresh path.
    setTitle(getContext().getString(resId));
  }

  public void setTitle(final CharSequence title) {
    this.title = title;
    refreshViews();
  }

  /**
   * Returns the inflated view so callers can, for example, register listeners on it; its text and
   * visibility are still driven by setPositiveButton.
   */
  public @NonNull View getPositiveButton() {
    return positiveButton;
  }

  public void setPositiveButton(final CharSequence positiveButtonText) {
    this.positiveButtonText = positiveButtonText;
    refreshViews();
  }

  public @NonNull View getNegativeButton() {
    return negativeButton;
  }

  public void setNegativeButton(final CharSequence negativeButtonText) {
    this.negativeButtonText = negativeButtonText;
    refreshViews();
  }

}
