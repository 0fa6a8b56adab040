/*
 * Holds the shape and tint state of a RooButton and builds its background from that state.
 * loadAttributes reads insets, corner radius, stroke width, tint mode and the tint and stroke
 * colors. Without a tint list it falls back to the button's support background tint; with one it
 * builds a white fill layer under a transparent stroke layer, inset by the insets and set through
 * setInternalBackground. Later setters change the stored values and reach the drawables only if
 * they exist: tint and radius edit the drawables in place, and stroke changes rebuild the whole
 * background.
 */
package com.meituan.roodesign.widgets.button;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;

import com.meituan.roodesign.R;
import com.meituan.roodesign.widgets.utils.BackgroundTintModes;
import com.meituan.roodesign.widgets.resources.ColorStateListResolver;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class RooButtonHelper {

  private final RooButton button;
  /**
   * Set only by applyBackgroundTint and never cleared.
   */
  private boolean backgroundTintApplied = false;

  public RooButtonHelper(RooButton button) {
    this.button = button;
  }

  /**
   * Each inset is used twice: as an inset of the background drawable and as extra padding, so
   * content stays inside the drawn area.
   */
  private int insetLeft;
  private int insetRight;
  private int insetTop;
  private int insetBottom;
  private int cornerRadius;
  private int strokeWidth;
  @Nullable
  private PorterDuff.Mode backgroundTintMode;
  @Nullable
  private ColorStateList backgroundTintList;
  @Nullable
  private ColorStateList strokeColorList;

  /**
   * The setters below reach the drawables only if this call created them, so it must run before
   * they have any visible effect.
   */
  public void loadAttributes(TypedArray rooButtonAttributes) {
    insetLeft = rooButtonAttributes.getDimensionPixelOffset(R.styleable.RooButton_android_insetLeft, 0);
    insetRight = rooButtonAttributes.getDimensionPixelOffset(R.styleable.RooButton_android_insetRight, 0);
    insetTop = rooButtonAttributes.getDimensionPixelOffset(R.styleable.RooButton_android_insetTop, 0);
    insetBottom = rooButtonAttributes.getDimensionPixelOffset(R.styleable.RooButton_android_insetBottom, 0);
    cornerRadius = rooButtonAttributes.getDimensionPixelSize(R.styleable.RooButton_cornerRadius, 0);
    strokeWidth = rooButtonAttributes.getDimensionPixelSize(R.styleable.RooButton_strokeWidth, 0);
    // -1 is read when the attribute is absent, and SRC_IN is the fallback handed to the parser.
    backgroundTintMode = BackgroundTintModes.parseTintMode(rooButtonAttributes.getInt(R.styleable.RooButton_backgroundTintMode, -1), PorterDuff.Mode.SRC_IN);
    backgroundTintList = ColorStateListResolver.getColorStateList(button.getContext(), rooButtonAttributes, R.styleable.RooButton_backgroundTint);
    strokeColorList = ColorStateListResolver.getColorStateList(button.getContext(), rooButtonAttributes, R.styleable.RooButton_strokeColor);

    final int paddingStart = ViewCompat.getPaddingStart(button);
    final int paddingTop = button.getPaddingTop();
    final int paddingEnd = ViewCompat.getPaddingEnd(button);
    final int paddingBottom = button.getPaddingBottom();

    // A missing tint list keeps the button's own background and only tints it; fillDrawable and
    // strokeDrawable then stay null.
    if (this.backgroundTintList == null) {
      applyBackgroundTint();
    } else {
      button.setInternalBackground(createBackgroundDrawable());
    }
    // For example, paddingStart 12 and insetLeft 4 give a start padding of 16.
    ViewCompat.setPaddingRelative(button, paddingStart + insetLeft, paddingTop + insetTop, paddingEnd + insetRight, paddingBottom + insetBottom);
  }

  void applyBackgroundTint() {
    backgroundTintApplied = true;
    button.setSupportBackgroundTintList(backgroundTintList);
    button.setSupportBackgroundTintMode(backgroundTintMode);
  }

  boolean isBackgroundTintApplied() {
    return backgroundTintApplied;
  }

  private InsetDrawable createInsetDrawable(@NonNull Drawable drawable) {
    return new InsetDrawable(drawable, insetLeft, insetTop, insetRight, insetBottom);
  }

  /**
   * The check compares references, so passing a different but equal list still re-tints the fill.
   */
  void setBackgroundTintList(@Nullable ColorStateList tint) {
    if (backgroundTintList != tint) {
      backgroundTintList = tint;
      updateFillTint();
    }
  }

  ColorStateList getBackgroundTintList() {
    return backgroundTintList;
  }

  void setBackgroundTintMode(@Nullable PorterDuff.Mode tintMode) {
    if (backgroundTintMode != tintMode) {
      backgroundTintMode = tintMode;
      updateFillTint();
    }
  }

  PorterDuff.Mode getBackgroundTintMode() {
    return backgroundTintMode;
  }

  private void updateFillTint() {
    // Before a custom background exists, the tint list and mode are only stored.
    if (fillDrawable != null) {
      DrawableCompat.setTintList(fillDrawable, backgroundTintList);
      // A null mode leaves whatever mode the drawable already has.
      if (backgroundTintMode != null) {
        DrawableCompat.setTintMode(fillDrawable, backgroundTintMode);
      }
    }
  }

  @Nullable
  private GradientDrawable fillDrawable;
  @Nullable
  private GradientDrawable strokeDrawable;

  @TargetApi(21)
  private Drawable createBackgroundDrawable() {
    fillDrawable = new GradientDrawable();
    // The tiny offset keeps the radius above zero; a radius of 0 becomes 0.00001f.
    fillDrawable.setCornerRadius(cornerRadius + 0.00001f);
    // The white base lets the tint list, SRC_IN by default, give the fill its color.
    fillDrawable.setColor(Color.WHITE);
    updateFillTint();

    strokeDrawable = new GradientDrawable();
    strokeDrawable.setCornerRadius(cornerRadius + 0.00001f);
    strokeDrawable.setColor(Color.TRANSPARENT);
    strokeDrawable.setStroke(strokeWidth, strokeColorList);

    // Fill layer below the stroke layer, inset by the button insets
    final InsetDrawable insetDrawable = createInsetDrawable(new LayerDrawable(new Drawable[]{fillDrawable, strokeDrawable}));
    return new RooButtonBackgroundDrawable(insetDrawable);
  }

  void setFillColor(int fillColor) {
    // Does nothing when the button uses its support background tint.
    if (fillDrawable != null) {
      fillDrawable.setColor(fillColor);
    }
  }

  void setStrokeColor(@Nullable ColorStateList strokeColor) {
    if (strokeColorList != strokeColor) {
      strokeColorList = strokeColor;
      updateStroke();
    }
  }

  @Nullable
  ColorStateList getStrokeColor() {
    return strokeColorList;
  }

  void setStrokeWidth(int strokeWidth) {
    if (this.strokeWidth != strokeWidth) {
      this.strokeWidth = strokeWidth;
      updateStroke();
    }
  }

  int getStrokeWidth() {
    return strokeWidth;
  }

  private void updateStroke() {
    if (strokeDrawable != null) {
      // Rebuilding recreates the fill as well, so a color from setFillColor is replaced by white
      // with the tint list reapplied.
      button.setInternalBackground(createBackgroundDrawable());
    }
  }

  void setCornerRadius(int cornerRadius) {
    if (this.cornerRadius != cornerRadius) {
      this.cornerRadius = cornerRadius;
      if (fillDrawable != null && strokeDrawable != null) {
        // On API 21 the radius is also set on the layers read back from the button's current
        // background, in addition to the stored fields.
        if (Build.VERSION.SDK_INT == 21) {
          getFillDrawable().setCornerRadius(cornerRadius + 0.00001f);
          getStrokeDrawable().setCornerRadius(cornerRadius + 0.00001f);
        }
        fillDrawable.setCornerRadius(cornerRadius + 0.00001f);
        strokeDrawable.setCornerRadius(cornerRadius + 0.00001f);
      }
    }
  }

  int getCornerRadius() {
    return cornerRadius;
  }

  @Nullable
  private GradientDrawable getStrokeDrawable() {
    // Assumes the background is a LayerDrawable whose first layer is the InsetDrawable built
    // above, wrapping the fill and stroke layers; layer 1 is the stroke and layer 0 the fill. Any
    // other structure throws ClassCastException.
    return button.getBackground() != null
        ? ((GradientDrawable) ((LayerDrawable) ((InsetDrawable) ((LayerDrawable) button.getBackground()).getDrawable(0)).getDrawable()).getDrawable(1))
        : null;
  }

  @Nullable
  private GradientDrawable getFillDrawable() {
    return button.getBackground() != null
        ? ((GradientDrawable) ((LayerDrawable) ((InsetDrawable) ((LayerDrawable) button.getBackground()).getDrawable(0)).getDrawable()).getDrawable(0)) : null;
  }

}
