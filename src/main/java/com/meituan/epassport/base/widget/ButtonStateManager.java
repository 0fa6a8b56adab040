/*
 * Keeps one button's enabled state in step with its inputs: every bind and bindButton, and every
 * later text edit or check change, reruns update, which recomputes the state from scratch over all
 * bound inputs. Because bindButton also updates, inputs and button can be bound in either order.
 */
package com.meituan.epassport.base.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables a form's button only while every bound text field has text and every bound box is checked.
 * Inputs (text fields and boxes) go in through bind, the button through bindButton.
 */
public class ButtonStateManager {
    private final List<TextView> texts = new ArrayList<>();
    private final List<CompoundButton> boxes = new ArrayList<>();
    private View button;

    public static ButtonStateManager create() {
        return new ButtonStateManager();
    }

    public ButtonStateManager bind(Object input) {
        // CompoundButton is itself a TextView, so it must be tested first or a checkbox would be
        // watched as a text field.
        if (input instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) input;
            boxes.add(box);
            // This replaces any checked-change listener already on the box.
            box.setOnCheckedChangeListener((view, checked) -> update());
        } else if (input instanceof TextView) {
            TextView text = (TextView) input;
            texts.add(text);
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    update();
                }
            });
        }
        update();
        return this;
    }

    public ButtonStateManager bindButton(View button) {
        this.button = button;
        update();
        return this;
    }

    /**
     * With no inputs the button stays enabled; one empty field or unchecked box disables it, e.g.
     * fields "a" and "" give false.
     */
    private void update() {
        if (button == null) {
            return;
        }
        boolean enabled = true;
        for (TextView text : texts) {
            enabled &= !TextUtils.isEmpty(text.getText());
        }
        for (CompoundButton box : boxes) {
            enabled &= box.isChecked();
        }
        button.setEnabled(enabled);
    }
}
