/*
 * Draws a bar of text items from a string-array resource with an indicator image behind the
 * selected one. The indicator slides to a tapped item and, if dragging is on, follows the finger
 * and snaps to the nearest item on release. Attributes are read in the constructor, the item texts
 * in onFinishInflate, and the child views are built in onSizeChanged once the size is known, again
 * on each resize. mCurrPos and mLastPos hold the new and previous selection; the selected item is
 * made unclickable, so the OnItemClickListener only hears about real changes.
 */
package com.up91.common.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up91.common.android.R;

public class TabSwitcher extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "TabSwitcher";
    
    private static final int SWITCH_DURATION = 300;
    private static final int DEFAULT_FONTSIZE = 14;

    private ImageView mIVIndicator;
    private String[] mItemText;
    private Context mContext;
    private TextView[] mTVItem;
    /**
     * Selection before the change in progress; it equals mCurrPos again once the indicator has
     * been moved.
     */
    private int mLastPos;
    private int mCurrPos;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Pixel length of one item along the bar, which is also the indicator's length and its step
     * per position.
     */
    private int mIndicatorLength;
    /**
     * Touch point inside the indicator at ACTION_DOWN, kept under the finger while it drags.
     */
    private int[] mTouchXYPair = { 0, 0 };
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /* custom xml attributes */
    private int mOrientation;
    private int mArrayId;
    private int mBg;
    private int mBgIndicator;
    private float mTextSize;
    private ColorStateList mTextColor;
    private boolean mCanDrag;
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    public TabSwitcher(Context context) {
	super(context);
	init();
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
	super(context, attrs);
	Log.i(TAG, "TabSwitcher(Context mContext, AttributeSet attrs)");
	init();

	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabSwitcher);

	mOrientation = a.getInt(R.styleable.TabSwitcher_orientation, HORIZONTAL);
	mArrayId = a.getResourceId(R.styleable.TabSwitcher_items, 0);
	mBg = a.getResourceId(R.styleable.TabSwitcher_tabBackground, 0);
	mBgIndicator = a.getResourceId(R.styleable.TabSwitcher_indicator, 0);
	// The size is kept in pixels; with no size attribute, DEFAULT_FONTSIZE is taken in sp.
	mTextSize = a.getDimension(R.styleable.TabSwitcher_textSize, DEFAULT_FONTSIZE * getResources().getDisplayMetrics().scaledDensity);
	mTextColor = a.getColorStateList(R.styleable.TabSwitcher_textColor);
	mCanDrag = a.getBoolean(R.styleable.TabSwitcher_canDrag, false);

	a.recycle();
    }

    private void init() {
	this.mContext = getContext();
	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT);
	setLayoutParams(params);
    }

    private boolean isHorizontal() {
	return mOrientation == HORIZONTAL;
    }

    @Override
    protected void onFinishInflate() {
	super.onFinishInflate();

	setBackgroundResource(mBg);
	mItemText = mArrayId != 0 ? getResources().getStringArray(mArrayId) : new String[0];
	// A missing array was turned into an empty one above, so both cases end here.
	if (mItemText.length < 1) {
	    throw new IllegalStateException("TabSwitcher should at least has one item!");
	}
	mTVItem = new TextView[mItemText.length];
    }

    @Override
    // will be invoked after view was constructed and measured success.
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	super.onSizeChanged(w, h, oldw, oldh);

	if (mCurrPos > mItemText.length - 1) {
	    throw new IllegalArgumentException("The position can't be great than the count of items!");
	}

	LinearLayout layout = new LinearLayout(mContext);
	layout.setOrientation(isHorizontal() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

	// Along the bar each item has size 0 and weight 1, so the items share the length equally;
	// across it they fill the measured size.
	LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
		isHorizontal() ? 0 : getMeasuredWidth(),
		isHorizontal() ? getMeasuredHeight() : 0);
	 itemParams.weight = 1f;
	itemParams.gravity = Gravity.CENTER;

	for (int i = 0; i < mItemText.length; i++) {
	    TextView item = new TextView(mContext);
	    item.setTag(i);
	    item.setText(mItemText[i]);
	    item.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
	    item.setTextColor(mTextColor);
	    item.setGravity(Gravity.CENTER);
	    item.setOnClickListener(this);
	    // The selected item is unclickable, so tapping it again does nothing.
	    item.setClickable(mCurrPos != i);
	    mTVItem[i] = item;
	    layout.addView(item, itemParams);
	}

	mLastPos = mCurrPos;
	// Integer division: a 320-px bar with 3 items gives 106-px steps and leaves 2 px after the
	// last one.
	mIndicatorLength = (isHorizontal() ? getMeasuredWidth() : getMeasuredHeight()) / mItemText.length;

	LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
		isHorizontal() ? mIndicatorLength : getMeasuredWidth(),
		isHorizontal() ? getMeasuredHeight() : mIndicatorLength);
	mIVIndicator = new ImageView(mContext);
	mIVIndicator.setBackgroundResource(mBgIndicator);
	mIVIndicator.setOnTouchListener(this);
	mIVIndicator.setClickable(true);

	// The children are added later through post, on a following pass of the UI thread's message
	// queue.
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
	// add content view
	post(new Runnable() {
	    @Override
	    public void run() {
		// A resize replaces the indicator and row added before. The indicator goes in first so
		// the text row draws over it.
		removeAllViews();
		addView(mIVIndicator, indicatorParams);
		addView(layout, layoutParams);
	    }
	});

	invalidate();
	postInvalidate();
    }

    @Override
    public void onClick(View v) {
	mCurrPos = (Integer) v.getTag();
	if (mTVItem[mCurrPos].isClickable()) {
	    mTVItem[mLastPos].setClickable(true);
	    mTVItem[mCurrPos].setClickable(false);

	    // Going from item 0 to item 2 with 100-px steps gives fromDelta -200: the indicator is
	    // placed at slot 2 and animated in from 200 px to its left.
	    moveTo((mLastPos - mCurrPos) * mIndicatorLength);

	    mLastPos = mCurrPos;

	    if (mOnItemClickListener != null) {
		mOnItemClickListener.onItemClick(v, mCurrPos);
	    }
	}
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	if (mCanDrag) {
	    int action = event.getAction();
	    // Raw screen coordinates minus this bar's left and top within its parent.
	    int xOffsetInScreen = (int) event.getRawX() - getLeft();
	    int yOffsetInScreen = (int) event.getRawY() - getTop();
	    switch (action) {
	    case MotionEvent.ACTION_DOWN:
		mTouchXYPair[0] = (int) event.getX();
		mTouchXYPair[1] = (int) event.getY();
		v.postInvalidate();
		break;
	    case MotionEvent.ACTION_MOVE:
		// Keeps the grab point under the finger: grabbed 30 px in with the finger at 250 gives
		// left 220.
		int left = isHorizontal() ? xOffsetInScreen - mTouchXYPair[0] : 0;
		int right = left + v.getWidth();
		int top = isHorizontal() ? 0 : yOffsetInScreen - mTouchXYPair[1];
		int bottom = top + v.getHeight();
		if (isHorizontal()) {
		    // Clamped so the indicator stays within the bar at both ends.
		    if (left < 0) {
			left = 0;
			right = left + v.getWidth();
		    }
		    if (right > getMeasuredWidth()) {
			right = getMeasuredWidth();
			left = right - v.getWidth();
		    }
		} else {
		    if (top < 0) {
			top = 0;
			bottom = top + v.getHeight();
		    }
		    if (bottom > getMeasuredHeight()) {
			bottom = getMeasuredHeight();
			top = bottom - v.getHeight();
		    }
		}
		// The drag moves the indicator by laying it out directly, with no animation.
		v.layout(left, top, right, bottom);
		v.postInvalidate();
		break;
	    case MotionEvent.ACTION_UP:
		// On release the old item becomes clickable, the indicator snaps to the nearest slot, and
		// the listener hears only when that slot differs from the old one.
		mTVItem[mLastPos].setClickable(true);
		moveToAppropriatePos();
		if ((mLastPos != mCurrPos) && (mOnItemClickListener != null)) {
		    mOnItemClickListener.onItemClick(mTVItem[mCurrPos], mCurrPos);
		}
		mLastPos = mCurrPos;
		mTVItem[mCurrPos].setClickable(false);
		break;
	    }
	}
	// Returning false lets the indicator's own touch handling run too.
	return false;
    }

    // translate animation to the specified position
    private void moveTo(float fromDelta) {
	// The indicator is laid out at mCurrPos first; the animation only shifts its drawing from
	// fromDelta px away back to 0, and fill-after keeps the end state.
	Animation animation = null;
	if (isHorizontal()) {
	    mIVIndicator.layout(mCurrPos * mIndicatorLength, mIVIndicator.getTop(),
		    mCurrPos * mIndicatorLength + mIVIndicator.getWidth(), mIVIndicator.getBottom());
	    animation = new TranslateAnimation(fromDelta, 0, 0, 0);
	} else {
	    mIVIndicator.layout(mIVIndicator.getLeft(), mCurrPos * mIndicatorLength,
		    mIVIndicator.getRight(), mCurrPos * mIndicatorLength + mIVIndicator.getHeight());
	    animation = new TranslateAnimation(0, 0, fromDelta, 0);
	}
	animation.setInterpolator(mInterpolator);
	animation.setDuration(SWITCH_DURATION);
	animation.setFillAfter(true);
	mIVIndicator.startAnimation(animation);
    }

    private void moveToAppropriatePos() {
	int left = isHorizontal() ? mIVIndicator.getLeft() : mIVIndicator.getTop();

	// Rounds to the nearest slot: with 100-px steps a left edge of 149 gives slot 1 and moveTo
	// starts 49 px off, while 150 gives slot 2 and starts -50 px off.
	mCurrPos = Math.round((float) left / mIndicatorLength);
	int destPos = mCurrPos * mIndicatorLength;
	moveTo(left - destPos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
	this.mOnItemClickListener = onItemClickListener;
    }

    public static interface OnItemClickListener {
	public void onItemClick(View v, int position);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
	return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
	super.onRestoreInstanceState(state);
    }

}
