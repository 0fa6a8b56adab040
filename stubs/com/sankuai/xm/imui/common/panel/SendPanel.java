// Stand-in for the IM SDK's send panel (outside code, not served by any registry): the input bar with its
// plugins, and below it the option view of the plugin last opened.
package com.sankuai.xm.imui.common.panel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.panel.plugin.InputEditorPlugin;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.session.SessionFragment;

import java.util.ArrayList;
import java.util.List;

public class SendPanel extends LinearLayout {
    private final FrameLayout optionContainer;
    private final List<Plugin> plugins = new ArrayList<>();
    private SessionFragment fragment;
    private Plugin openPlugin;

    public SendPanel(Context context, View inputBar) {
        super(context);
        setOrientation(VERTICAL);
        addView(inputBar);
        optionContainer = new FrameLayout(context);
        optionContainer.setVisibility(GONE);
        addView(optionContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        collect(inputBar);
    }

    private void collect(View view) {
        if (view instanceof Plugin) {
            plugins.add((Plugin) view);
            ((Plugin) view).attach(this);
        } else if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                collect(((ViewGroup) view).getChildAt(index));
            }
        }
    }

    public void setFragment(SessionFragment sessionFragment) {
        fragment = sessionFragment;
    }

    public <T> T findPlugin(Class<T> pluginClass) {
        for (Plugin plugin : plugins) {
            if (pluginClass.isInstance(plugin)) {
                return pluginClass.cast(plugin);
            }
        }
        return null;
    }

    public InputEditorPlugin getInputEditorPlugin() {
        return findPlugin(InputEditorPlugin.class);
    }

    public void onPluginClicked(Plugin plugin) {
        if (openPlugin == plugin) {
            if (plugin.isPluginClickClosable()) {
                closeOptionView(plugin);
            }
            return;
        }
        c(plugin);
    }

    /** Opens the plugin's option view, built anew. */
    private void c(Plugin plugin) {
        View option = plugin.createOptionView(LayoutInflater.from(getContext()), optionContainer);
        if (option == null) {
            return;
        }
        optionContainer.removeAllViews();
        optionContainer.addView(option);
        optionContainer.setVisibility(VISIBLE);
        openPlugin = plugin;
    }

    public void closeOptionView(Plugin plugin) {
        if (openPlugin == plugin) {
            optionContainer.removeAllViews();
            optionContainer.setVisibility(GONE);
            openPlugin = null;
        }
    }

    /** Sends the typed text and empties the input box. */
    public void sendText() {
        EditText editText = getInputEditorPlugin().getEditText();
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        fragment.sendMessage(new TextMessage(text));
        editText.setText("");
    }

    public void startForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
