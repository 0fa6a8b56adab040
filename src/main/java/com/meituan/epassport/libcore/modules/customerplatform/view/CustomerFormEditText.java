/*
 * Builds a labelled form field from an inflated layout holding a label, an inner EditText, a clear
 * button, an error line and a divider, all configured from XML attributes in the constructor. A
 * text watcher toggles the clear button and the bold typeface and hides the error while the user
 * types. When formatType is 0 it also reformats the text as a bank card number and moves the
 * cursor, then forwards every change to an optional listener. Focus changes on the inner field
 * drive the divider's selected state, the soft keyboard and a transparent mask view that is added
 * to the window's root view. The mask is created once the window gains focus, and touches on it
 * outside the input area clear focus.
 */
package com.meituan.epassport.libcore.modules.customerplatform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.libcore.utils.KeyboardUtils;
import com.meituan.epassport.utils.ResourceUtils;

public class CustomerFormEditText extends FrameLayout {
    /**
     * Child views looked up in initAttributes after inflation; they stay null before that, so the
     * layout must contain every id used there.
     */
    TextView labelView;
    EditText editText;
    View clearView;
    /**
     * rootView and maskView stay null until the window first gains focus; the focus listener adds
     * or removes the mask only when both are set.
     */
    ViewGroup rootView;
    View maskView;
    TextView errorView;
    TextView dividerLineView;

    /**
     * From the editFocus attribute: when false the container is made focusable at construction,
     * when true only once the inner field gains focus.
     */
    boolean editFocusable;
    /**
     * When true, non-empty text is drawn bold and empty text falls back to the default typeface.
     */
    boolean isBold;
    /**
     * Set before the formatter calls setText, so the nested onTextChanged triggered by that
     * setText takes the reset branch instead of formatting again.
     */
    boolean isFormatting; //正在进行格式化,配合格式化使用
    /**
     * Only the value 0 turns on bank card formatting; the default -1 leaves the text as typed.
     */
    int formatType = -1; //格式化类型

    /**
     * Kept separately so getTextLabel still returns the XML label after setLabelViewText changes
     * the shown text.
     */
    String labelText;

    /**
     * Optional callbacks, each null until its setter runs; every call site checks for null first.
     */
    TextChangeListener textChangeListener;
    OnEditTextFocusChangeListener focusChangeListener;
    StatisticsListener statisticsListener;

    public CustomerFormEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerFormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EPassportFormEditText);

        labelText = ta.getString(R.styleable.EPassportFormEditText_edit_label);
        String errorText = ta.getString(R.styleable.EPassportFormEditText_error);
        // With no inputType attribute, plain text is used.
        int inputType = ta.getInt(R.styleable.EPassportFormEditText_android_inputType, EditorInfo.TYPE_CLASS_TEXT);
        String hintText = ta.getString(R.styleable.EPassportFormEditText_android_hint);
        // -1 when the attribute is absent, which later leaves the field without a length filter.
        int maxLength = ta.getInt(R.styleable.EPassportFormEditText_android_maxLength, -1);
        editFocusable = ta.getBoolean(R.styleable.EPassportFormEditText_editFocus, false);
        boolean lineVisible = ta.getBoolean(R.styleable.EPassportFormEditText_lineVisible, true);
        isBold = ta.getBoolean(R.styleable.EPassportFormEditText_isBold, false);
        boolean isSingleLine = ta.getBoolean(R.styleable.EPassportFormEditText_android_singleLine, false);
        ta.recycle();

        // Inflates into this FrameLayout with attach set to true, so the findViewById calls below
        // search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.customer_form_edit_text_layout, this, true);

        if (!editFocusable) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        labelView = findViewById(R.id.label);
        editText = findViewById(R.id.input);
        clearView = findViewById(R.id.clear);
        errorView = findViewById(R.id.error_message);
        dividerLineView = findViewById(R.id.edit_divider_line);
        if (lineVisible) {
            dividerLineView.setVisibility(VISIBLE);
        } else {
            dividerLineView.setVisibility(GONE);
        }
        // Starts unselected; the focus listener selects it only while the inner field has focus.
        dividerLineView.setSelected(false);

        labelView.setText(labelText);
        editText.setInputType(inputType);
        editText.setHint(hintText);
        errorView.setText(errorText);
        // Single-line fields scroll sideways; otherwise up to three lines show, with a vertical
        // scroll bar for longer text.
        if (isSingleLine) {
            editText.setSingleLine();
            editText.setMaxLines(1);
            editText.setHorizontallyScrolling(true);//横向滚动设置，同时设置setMaxLines可实现横向滚动

            editText.setVerticalScrollBarEnabled(false);
        } else {
            editText.setSingleLine(false);
            editText.setMaxLines(3);
            editText.setHorizontallyScrolling(false);

            editText.setVerticalScrollBarEnabled(true);
        }

        // Zero or a negative value means no limit, and the empty array also drops any filter set
        // earlier.
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            editText.setFilters(new InputFilter[]{});
        }

        editText.setTypeface(Typeface.DEFAULT);

        initListeners();
    }


    public void setLineVisible(boolean isVisible) {
        if (isVisible) {
            dividerLineView.setVisibility(VISIBLE);
        } else {
            dividerLineView.setVisibility(GONE);
        }
    }

    private void initListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear button and restores the normal typeface; this branch
                // also runs for the clear button's setText("").
                if (TextUtils.isEmpty(s)) {
                    if (isBold) {
                        editText.setTypeface(Typeface.DEFAULT);
                    }
                    clearView.setVisibility(View.GONE);
                } else {
                    if (isBold) {
                        editText.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    // The clear button and the error reset apply only while the field is focused,
                    // so text set from code on an unfocused field leaves them alone.
                    if (editText.isFocused()) {
                        clearView.setVisibility(View.VISIBLE);
                    }

                    if (editText.isFocused() && errorView.getVisibility() == View.VISIBLE) {
                        errorView.setVisibility(GONE);
                    }

                    String formatResult = null;

                    // This local shadows the editText field, which is why the field is reached as
                    // CustomerFormEditText.this.editText below.
                    String editText = getText();
                    if (formatType == 0) {
                        formatResult = ResourceUtils.formatBankCard(editText);
                    }

                    // First pass: mark formatting, then call setText, which re-enters
                    // onTextChanged; that nested call sees isFormatting and only clears it.
                    if (formatType == 0 && !isFormatting) {
                        isFormatting = true;
                        if (formatResult != null) {
                            CustomerFormEditText.this.editText.setText(formatResult);
                            // newPosition is the index just past the inserted characters; for
                            // example, typing one digit at index 4 gives start 4, count 1 and
                            // newPosition 5.
                            int newPosition = start + count;
                            if (newPosition < formatResult.length() && newPosition < s.length()) {
                                // If the formatted text has a space just before newPosition, a
                                // deletion (before > 0) moves the cursor back over it and an
                                // insertion moves it past it; with a space at index 4 and
                                // newPosition 5, deleting selects 4 and typing selects 6.
                                if (before > 0 && newPosition - 1 >= 0 && formatResult.charAt(newPosition - 1) == ' ') {
                                    CustomerFormEditText.this.editText.setSelection(--newPosition);
                                } else if (newPosition - 1 >= 0 && formatResult.charAt(newPosition - 1) == ' ') {
                                    CustomerFormEditText.this.editText.setSelection(++newPosition);
                                } else {
                                    CustomerFormEditText.this.editText.setSelection(newPosition);
                                }
                            } else {
                                // When newPosition is not inside both texts, the cursor goes to
                                // the smaller of the two lengths.
                                if (formatResult.length() > s.length()) {
                                    CustomerFormEditText.this.editText.setSelection(s.length());
                                } else {
                                    CustomerFormEditText.this.editText.setSelection(formatResult.length());
                                }
                            }
                        }

                    } else if (isFormatting) {
                        isFormatting = false;
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With bank card formatting this runs after onTextChanged and puts the cursor at
                // the end, replacing the selection chosen there.
                if (formatType == 0 && editText.getText() != null) {
                    editText.setSelection(editText.getText().length());
                }

                // Called for every change, including the formatter's own setText and the clear
                // button's reset.
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged2(s);
                }
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // External listeners hear about the change before this view updates its clear
                // button, divider, keyboard and mask; statistics fire only on gaining focus.
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChanged(hasFocus);
                }
                if (hasFocus && statisticsListener != null) {
                    statisticsListener.onStatistics();
                }

                // The clear button shows only when the field both has focus and holds text.
                boolean showClear = false;
                if (!TextUtils.isEmpty(editText.getText()) && hasFocus) {
                    showClear = true;
                }
                clearView.setVisibility(showClear ? View.VISIBLE : View.GONE);

                if (hasFocus) {
                    dividerLineView.setSelected(true);
                    if (errorView.getVisibility() == View.VISIBLE) {
                        errorView.setVisibility(GONE);
                    }

                    // With editFocus set, the container becomes focusable here, at first focus
                    // rather than at construction.
                    if (editFocusable) {
                        setFocusable(true);
                        setFocusableInTouchMode(true);
                    }

                    editText.requestFocus();
                    KeyboardUtils.showKeyboard(editText);

                    // The mask goes onto the root view on gaining focus and comes off on losing
                    // it; before the window has had focus both are null and neither happens.
                    if (maskView != null && rootView != null) {
                        rootView.addView(maskView);
                    }
                } else {
                    // On losing focus the divider is unselected, the keyboard hidden and the mask
                    // removed.
                    dividerLineView.setSelected(false);

                    editText.clearFocus();
                    KeyboardUtils.hideKeyboard(editText);

                    if (maskView != null && rootView != null) {
                        rootView.removeView(maskView);
                    }
                }
            }
        });

        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher, which hides this button and resets the
                // typeface.
                editText.setText("");
            }
        });

        //点击输入框以外区域时清除焦点
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is relative to this view; isOutsideEditArea expects window coordinates.
                int[] location = new int[]{0, 0};
                v.getLocationInWindow(location);
                MotionEvent windowEvent = MotionEvent.obtain(event);
                windowEvent.offsetLocation(location[0], location[1]);
                // Touches over the label or off the field clear the inner field's focus.
                boolean outside = isOutsideEditArea(v, windowEvent, getContext());
                windowEvent.recycle();
                if (outside) {
                    editText.clearFocus();
                }
                // Returns false, so this listener does not consume the touch.
                return false;
            }
        });
    }

    public String getText() {
        // Never returns null: null text becomes an empty string.
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getTextLabel() {
        return labelText;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        // Key events are listened for on the inner EditText, not on this container.
        editText.setOnKeyListener(listener);
    }


    public void setLabelViewText(String strInfo) {
        labelView.setText(strInfo);
    }

    public void setErrorMsg(String errorMsg) {
        errorView.setText(errorMsg);
    }

    public void setContentViewHint(String hintInfo) {
        editText.setHint(hintInfo);
    }


    /**
     * Only toggles visibility; gaining focus, or typing into the focused field, hides the error
     * again.
     */
    public void setErrorViewState(boolean isVisibility) {
        if (isVisibility) {
            errorView.setVisibility(VISIBLE);
        } else {
            errorView.setVisibility(GONE);
        }
    }

    /**
     * 点击手机输入框之外区域
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The root view is re-read each time the window gains focus, while the mask is built once
        // and reused.
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            rootView = (ViewGroup) getRootView();

            if (maskView == null) {
                maskView = new View(getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Transparent and sized to match its parent, so once added it covers the root view
                // without changing how it looks.
                maskView.setBackgroundColor(getResources().getColor(R.color.epassport_color_transparent));
                maskView.setLayoutParams(lp);

                maskView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //点击输入框以外区域时收起键盘并清除焦点
                        if (isOutsideEditArea(CustomerFormEditText.this, event, getContext())) {
                            KeyboardUtils.hideKeyboard(editText);
                            editText.clearFocus();
                        }
                        // Returns false, so the mask itself does not consume the touch.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * True unless the window-coordinate touch falls strictly inside this view and to the right of
     * the label; label area and edges count as outside. Example: view at (0,100), 400x50, label 80
     * wide: (200,120) is inside, while (50,120) and (80,120) are outside.
     */
    boolean isOutsideEditArea(View view, MotionEvent event, Context context) {
        int[] location = new int[]{0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();

        int l = left + labelView.getWidth();
        return !(event.getX() > l && event.getX() < right && event.getY() > top && event.getY() < bottom);
    }

    /**
     * Each setter holds one listener; a new call replaces the previous one and null removes it.
     */
    public void setOnEditTextFocusChangeListener(OnEditTextFocusChangeListener l) {
        focusChangeListener = l;
    }

    public void setStatisticsListener(StatisticsListener l) {
        statisticsListener = l;
    }

    public void setTextChangeListener(TextChangeListener l) {
        textChangeListener = l;
    }

    public interface OnEditTextFocusChangeListener {
        void onFocusChanged(boolean isFocus);
    }

    public interface StatisticsListener {
        void onStatistics();
    }

    public interface TextChangeListener {
        void onTextChanged2(Editable s);
    }

    /**
     * A view before the input (e.g. the country code of a phone).
     */
    public void addLeftView(View view) {
        ((ViewGroup) findViewById(R.id.left_container)).addView(view);
    }

    /**
     * Alias of addLeftView; each call appends another view to the left container rather than
     * replacing one.
     */
    public void addPrefixView(View view) {
        addLeftView(view);
    }

    /**
     * Also appends to the left container, despite the set prefix; earlier views stay.
     */
    public void setDropDown(View dropDown) {
        addLeftView(dropDown);
    }

    /**
     * A view after the input (e.g. the button asking for a code).
     */
    public void addRightView(View view) {
        ((ViewGroup) findViewById(R.id.right_container)).addView(view);
    }

    /**
     * Alias of addRightView; repeated calls append more views.
     */
    public void addSuffixView(View view) {
        addRightView(view);
    }

    /**
     * Appends to the right container like addRightView; earlier views stay.
     */
    public void setRightView(View view) {
        addRightView(view);
    }
}
