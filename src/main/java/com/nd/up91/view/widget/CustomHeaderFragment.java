/*
 * Fills the header's three regions. In onCreateView it adds a back button that finishes the host
 * activity and a centre title. The right-hand text button is created only when setRightText is
 * first called, and later calls reuse it. The centre setters need onCreateView to have run first.
 */
package com.nd.up91.view.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.up91.common.android.widget.header.HeaderFragment;

/**
 * The app's header: a back button on the left, a title in the centre and an optional text button
 * on the right.
 */
public class CustomHeaderFragment extends HeaderFragment implements View.OnClickListener {

    private TextView mTvCenter;
    private TextView mTvRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass creates the left, centre and right roots that the views below are added
        // to.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        TextView back = (TextView) inflater.inflate(R.layout.customheader_left, getLeftRoot(), false);
        back.setOnClickListener(this);
        getLeftRoot().addView(back);
        mTvCenter = (TextView) inflater.inflate(R.layout.customheader_center, getCenterRoot(), false);
        getCenterRoot().addView(mTvCenter);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The back button finishes whichever activity hosts this header.
        getActivity().finish();
    }

    public void setCenterText(String text) {
        mTvCenter.setText(text);
    }

    public void setCenterText(int resId, Object... formatArgs) {
        mTvCenter.setText(getString(resId, formatArgs));
    }

    public void setRightText(String text) {
        // The right view is inflated once; later calls only change its text.
        if (mTvRight == null) {
            mTvRight = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.customheader_right, getRightRoot(), false);
            getRightRoot().addView(mTvRight);
        }
        mTvRight.setText(text);
    }

    public void setDefaultRightListener(View.OnClickListener listener) {
        // Does nothing when setRightText has not been called yet.
        if (mTvRight != null) {
            mTvRight.setOnClickListener(listener);
        }
    }
}
