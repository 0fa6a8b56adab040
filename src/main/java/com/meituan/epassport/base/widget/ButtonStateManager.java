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
 * Inputs go in through the Object, TextView and CompoundButton overloads, the button through View.
 */
public class ButtonStateManager {
    private final List<TextView> texts = new ArrayList<>();
    private final List<CompoundButton> boxes = new ArrayList<>();
    private View button;

    public static ButtonStateManager create() {
        return new ButtonStateManager();
    }

    public static ButtonStateManager getInstance() {
        return create();
    }

    public ButtonStateManager bind(Object input) {
        if (input instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) input;
            boxes.add(box);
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

    public ButtonStateManager bind(TextView input) {
        return bind((Object) input);
    }

    public ButtonStateManager bind(CompoundButton input) {
        return bind((Object) input);
    }

    public ButtonStateManager bind(View button) {
        this.button = button;
        update();
        return this;
    }

    public ButtonStateManager add(Object input) {
        return bind(input);
    }

    public ButtonStateManager add(TextView input) {
        return bind((Object) input);
    }

    public ButtonStateManager add(View button) {
        return bind(button);
    }

    public ButtonStateManager addInput(Object input) {
        return bind(input);
    }

    public ButtonStateManager bindEditText(TextView input) {
        return bind((Object) input);
    }

    public ButtonStateManager bindButton(View button) {
        return bind(button);
    }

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

    public static ButtonStateManager newInstance() {
        return create();
    }

    public ButtonStateManager watch(TextView input) {
        return bind((Object) input);
    }

    public ButtonStateManager observe(TextView input) {
        return bind((Object) input);
    }

    public ButtonStateManager bindInput(TextView input) {
        return bind((Object) input);
    }

    public ButtonStateManager addEditText(TextView input) {
        return bind((Object) input);
    }

    public ButtonStateManager addWatchedView(Object input) {
        return bind(input);
    }

    public ButtonStateManager attachTo(View button) {
        return bind(button);
    }
}
