/*
 * Shows a three-step progress header whose look is fixed by the viewTag attribute read at
 * construction. initAttributes reads the step index, defaulting to 0, and inflates the layout;
 * updateStepStyle then bolds the current step's label and sets the step icons. Nothing shown here
 * changes the step afterwards, and the text setters only rename the three labels, by resource id
 * or by string.
 */
package com.meituan.epassport.libcore.modules.customerplatform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;

public class StepStatusView extends ConstraintLayout {

    private ImageView firstStepImage;
    private TextView firstStepText;
    private ImageView secondStepImage;
    private TextView secondStepText;
    private ImageView thirdStepImage;
    private TextView thirdStepText;

    /**
     * Zero-based step index from viewTag; values outside 0 to 2 match no case, so the layout's own
     * fonts and icons stay.
     */
    private int currentStep;

    public StepStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        // Runs after initAttributes, since it needs the views found there.
        updateStepStyle();
    }

    /**
     * Text setters change only the labels; the bold face and icons set at construction stay.
     */
    public void setFirstStepText(@StringRes int resId){
        firstStepText.setText(resId);
    }

    public void setFirstStepText(String text){
        firstStepText.setText(text);
    }

    public void setSecondStepText(@StringRes int resId){
        secondStepText.setText(resId);
    }

    public void setSecondStepText(String text){
        secondStepText.setText(text);
    }

    public void setThirdStepText(@StringRes int resId){
        thirdStepText.setText(resId);
    }

    public void setThirdStepText(String text){
        thirdStepText.setText(text);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StepStatusView);
        currentStep = ta.getInteger(R.styleable.StepStatusView_viewTag, 0);
        ta.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.step_status_view, this, true);

        firstStepImage = findViewById(R.id.step_one_image);
        firstStepText = findViewById(R.id.step_one_text);
        secondStepImage = findViewById(R.id.step_two_image);
        secondStepText = findViewById(R.id.step_two_text);
        thirdStepImage = findViewById(R.id.step_three_image);
        thirdStepText = findViewById(R.id.step_three_text);
    }

    private void updateStepStyle() {
        // Forces the view visible, whatever visibility the XML gave it.
        setVisibility(VISIBLE);
        switch (currentStep) {
            // Step 0 only bolds the first label and keeps the icons from the layout.
            case 0:
                firstStepText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            // Later steps mark every earlier step complete, the current one selected and any later
            // one unselected.
            case 1:
                secondStepText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                firstStepImage.setImageResource(R.mipmap.customer_step_complete);
                secondStepImage.setImageResource(R.mipmap.customer_step_two_select);
                thirdStepImage.setImageResource(R.mipmap.customer_step_three_unselect);
                break;
            case 2:
                thirdStepText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                firstStepImage.setImageResource(R.mipmap.customer_step_complete);
                secondStepImage.setImageResource(R.mipmap.customer_step_complete);
                thirdStepImage.setImageResource(R.mipmap.customer_step_three_select);
                break;
        }
    }
}
