// Stand-in for the IM SDK's text input plugin (outside code, not served by any registry).
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class InputEditorPlugin extends Plugin {
    private EditText editText;

    public InputEditorPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setMaxLines(4);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }
}
