/*
 * Inflates a header layout with left, center and right container areas and hands each container to
 * callers so they can add their own views. The three getters return null until onCreateView has
 * run, because the area fields are assigned only there.
 */
package com.up91.common.android.widget.header;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.up91.common.android.R;

/**
 * <p>
 * 自定义的Top bar fragment,包含左中右区域
 * </p>
 */
public class HeaderFragment extends Fragment {

    private int mLayoutResId = R.layout.header;
    private ViewGroup mAreaLeft;
    private ViewGroup mAreaCenter;
    private ViewGroup mAreaRight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the inflated root are not applied to it.
        View v = inflater.inflate(mLayoutResId, null);
        this.mAreaLeft = (ViewGroup) v.findViewById(R.id.area_header_left);
        this.mAreaCenter = (ViewGroup) v.findViewById(R.id.area_header_center);
        this.mAreaRight = (ViewGroup) v.findViewById(R.id.area_header_right);
        return v;
    }

    public ViewGroup getLeftRoot() {
        return this.mAreaLeft;
    }

    public ViewGroup getCenterRoot() {
        return this.mAreaCenter;
    }

    public ViewGroup getRightRoot() {
        return this.mAreaRight;
    }


}
