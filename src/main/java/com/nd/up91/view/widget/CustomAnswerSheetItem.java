/*
 * Draws an answer-sheet cell as an image layer with a centred number on top of it, both filling
 * the cell. Setting resource 0 removes the marker instead of loading a drawable. Enabling or
 * disabling the cell also sets both children, so their state-dependent drawables and text colours
 * follow the cell.
 */
package com.nd.up91.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One answer-sheet cell: the question number over a done/right/wrong marker. Neither child takes
 * clicks, so the grid's item click gets them.
 */
public class CustomAnswerSheetItem extends FrameLayout {

    private final ImageView mImage;
    private final TextView mText;

    public CustomAnswerSheetItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image is added first, so it is drawn beneath the text.
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setImageResource(int resId) {
        // Resource id 0 clears the marker.
        if (resId == 0) {
            mImage.setImageDrawable(null);
        } else {
            mImage.setImageResource(resId);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mImage.setEnabled(enabled);
        mText.setEnabled(enabled);
    }
}
