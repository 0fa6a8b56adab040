/*
 * Shows a legal person's name as fixed text for the first character and, for names of three or
 * more characters, the last character, with an EditText between them for the middle part. setName
 * lays out these pieces from a known full name and sizes and length-limits the input. getName
 * rebuilds the full name from the fixed text plus what was typed.
 */
package com.meituan.epassport.manage.customerv2.weight;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.epassport.base.util.DimensionUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.manage.R;

public class LegalPersonNameView extends FrameLayout {

    private TextView surnameView;
    private TextView name2View;
    private EditText nameEditText;

    public LegalPersonNameView(Context context) {
        this(context, null);
    }

    public LegalPersonNameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LegalPersonNameView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout under this FrameLayout and returns this
     * view, so the lookups search the inflated children.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.epassport_legal_person_name_view_layout,
                this,
                true);
        surnameView = view.findViewById(R.id.person_surname_tv);
        name2View = view.findViewById(R.id.person_last_name_tv);
        nameEditText = view.findViewById(R.id.person_name_et);
    }

    /**
     * Null, empty or one-character input leaves the views unchanged. A one-character name is also
     * flagged with a toast showing its length.
     */
    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (name.length() < 2) {
                ToastUtils.showMessage(getContext(), name.length() + "");
                return;
            }
            //法人名字 - 姓
            surnameView.setText(String.valueOf(name.charAt(0)));
            // centerLen is the number of middle characters: 1 for a two-character name, otherwise
            // the length minus the first and last. Example: a five-character name gives 3, so the
            // field is 90dp wide and accepts at most 3 characters.
            int centerLen;
            if (name.length() == 2) {
                centerLen = 1;
                //法人名字 - 名字2
                name2View.setVisibility(View.GONE);
            } else {
                name2View.setText(String.valueOf(name.charAt(name.length() - 1)));
                centerLen = name.length() - 1 - 1;
                name2View.setVisibility(View.VISIBLE);
            }
            //法人名字 - 名字1
            if (centerLen < 5) {
                nameEditText.setWidth(DimensionUtils.dp2px(getContext(), 30 * centerLen));
                nameEditText.setFilters(
                        new InputFilter[]{new InputFilter.LengthFilter(centerLen)});
            } else {
                nameEditText.setWidth(DimensionUtils.dp2px(getContext(), 150.0F));
            }
            surnameView.setVisibility(View.VISIBLE);
            nameEditText.setVisibility(View.VISIBLE);
        }
    }

    public String getName() {
        // If the middle part is empty after trimming, this returns an empty string rather than the
        // fixed characters alone.
        String centerName = nameEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(centerName)) {
            return surnameView.getText() + centerName + name2View.getText();
        } else {
            return "";
        }
    }

    public EditText getEditText() {
        return nameEditText;
    }
}
