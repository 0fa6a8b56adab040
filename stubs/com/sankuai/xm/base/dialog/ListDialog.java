// Stand-in for the IM SDK's list dialog (outside code, not served by any registry): a dialog listing items
// that reports the tapped position.
package com.sankuai.xm.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ListDialog extends Dialog {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private CharSequence[] items = new CharSequence[0];
    private OnItemClickListener listener;

    public ListDialog(Context context) {
        super(context);
    }

    public void setItems(CharSequence[] list) {
        items = list;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        listener = itemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
        setContentView(list);
    }
}
