/*
 * Shows guide images in a ViewPager, one page per drawable resource id, and calls an
 * OnGuideExitListener when the user drags left on the last page. onCreateView inflates the pager,
 * so init or setAdapter only work after it. GuidePagerAdapter creates a GuideImageFragment per
 * position and marks the last one, and only that fragment builds a gesture detector and attaches
 * it to its image's touch listener.
 */
package com.up91.common.android.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.up91.common.android.R;

import org.apache.commons.lang3.ArrayUtils;

public class GuideFragment extends Fragment {

    private ViewPager mPager;
    private OnGuideExitListener mOnExitListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.guide, null);
	mPager = (ViewPager) v.findViewById(R.id.guide_pager);
	return v;
    }

    public void init(FragmentManager fm, OnGuideExitListener onGuideExitListener, int... images) {
	GuidePagerAdapter adapter = new GuidePagerAdapter(fm, images);
	this.mOnExitListener = onGuideExitListener;
	mPager.setAdapter(adapter);
    }

    public void setAdapter(PagerAdapter adapter) {
	mPager.setAdapter(adapter);
    }

    public void setOnExitListener(OnGuideExitListener listener) {
	this.mOnExitListener = listener;
    }

    private class DefaultGestureListener extends GestureDetector.SimpleOnGestureListener {


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    // distanceX is the previous x minus the current one, so a positive value is a leftward
	    // drag past the last page; the listener is called on each such scroll event.
	    if (distanceX > 0) {
		if (mOnExitListener != null)
		    mOnExitListener.onGuideExit();
	    }
	    return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
	    // Taking the down event makes the touch listener consume it, so the image keeps receiving
	    // the moves that reach onScroll.
	    return true;
	}

    }

    public class GuidePagerAdapter extends FragmentPagerAdapter {

	private int[] mImages;

	/**
	 * 
	 * @param fm
	 *            FragmentManager
	 * @param images
	 *            The first element is the resource id of the first image; the second
	 *            element is the resource id of the second image and so on.
	 */
	public GuidePagerAdapter(FragmentManager fm, int... images) {
	    super(fm);
	    this.mImages = images;
	}

	@Override
	public int getCount() {
	    // A null or empty image array throws as soon as the pager asks for the count.
	    if (ArrayUtils.isEmpty(mImages))
		throw new IllegalStateException("You should set the image list first");
	    return mImages.length;
	}

	@Override
	public Fragment getItem(int position) {
	    // Each call makes a new fragment; with three images only position 2 is marked last.
	    return new GuideImageFragment(mImages[position], getCount() - 1 == position);
	}

    }

    public class GuideImageFragment extends Fragment {

	private int mImageResId;
	private GestureDetector mGestureDetector;
	private View.OnTouchListener mOnTouchListener;
	private boolean mIsLastOne;

	public GuideImageFragment(int imageResId, boolean isLastOne) {
	    this.mImageResId = imageResId;
	    this.mIsLastOne = isLastOne;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.guide_element, null);
	    ImageView iv = (ImageView) v.findViewById(R.id.iv_guide_element);
	    iv.setBackgroundResource(this.mImageResId);
	    // mOnTouchListener was built in onCreate, which runs before onCreateView, and only for the
	    // last page.
	    if (mIsLastOne) {
		iv.setLongClickable(true);
		iv.setOnTouchListener(mOnTouchListener);
	    }
	    return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if (mIsLastOne) {
		// Scrolls on this page reach the mOnExitListener of the enclosing GuideFragment through
		// DefaultGestureListener.
		mGestureDetector = new GestureDetector(new DefaultGestureListener());
		mOnTouchListener = new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		    }

		};
	    }
	}

    }

    public interface OnGuideExitListener {
	public void onGuideExit();
    }
    
}
