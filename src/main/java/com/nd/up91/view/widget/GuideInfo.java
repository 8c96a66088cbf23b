package com.nd.up91.view.widget;

import com.nd.up91.c1774.R;

/**
 * The first-time guides, each with its images.
 */
public enum GuideInfo {
    PaperPracticePrepare(R.drawable.guide_paper_prepare);

    private final int[] mImages;

    /**
     * Images are kept in the order given.
     */
    GuideInfo(int... images) {
        mImages = images;
    }

    public int[] getImages() {
        return mImages;
    }
}
