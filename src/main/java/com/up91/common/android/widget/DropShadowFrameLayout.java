/*
 * Draws stretched shadow images along chosen edges of a FrameLayout, on top of its children. Which
 * edges are shaded and the drawable for each come from XML attributes read once in the
 * constructor. Each draw pass decodes the enabled edges' bitmaps and stretches each into a strip
 * computed from the canvas bounds, and clearShadow turns every edge off.
 */
package com.up91.common.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.up91.common.android.R;

public class DropShadowFrameLayout extends FrameLayout {
    
    private static final int LOC_LEFT = 0;
    private static final int LOC_TOP = 1;
    private static final int LOC_RIGHT = 2;
    private static final int LOC_BOTTOM = 3;
    
    private int mDropShadowLeftId;
    private int mDropShadowTopId;
    private int mDropShadowRightId;
    private int mDropShadowBottomId;
    private boolean mDropShadowLeft;
    private boolean mDropShadowTop;
    private boolean mDropShadowRight;
    private boolean mDropShadowBottom;

    public DropShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the DropShadowListView attribute set; a missing image gives -1 and a missing flag
        // leaves that edge off.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DropShadowListView);

        mDropShadowRightId = a.getResourceId(R.styleable.DropShadowListView_shadowRightImage, -1);
        mDropShadowLeftId = a.getResourceId(R.styleable.DropShadowListView_shadowLeftImage, -1);
        mDropShadowTopId = a.getResourceId(R.styleable.DropShadowListView_shadowTopImage, -1);
        mDropShadowBottomId = a.getResourceId(R.styleable.DropShadowListView_shadowBottomImage, -1);
        mDropShadowRight = a.getBoolean(R.styleable.DropShadowListView_shadowRight, false);
        mDropShadowLeft = a.getBoolean(R.styleable.DropShadowListView_shadowLeft, false);
        mDropShadowTop = a.getBoolean(R.styleable.DropShadowListView_shadowTop, false);
        mDropShadowBottom = a.getBoolean(R.styleable.DropShadowListView_shadowBottom, false);
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
	// Children are drawn first so the shadows land on top of them.
	super.dispatchDraw(canvas);
	dropShadow(canvas);
    }

    private void dropShadow(Canvas canvas) {
	if (mDropShadowRight) {
	    Bitmap bm = getBitmap(mDropShadowRightId);
	    // A null source rectangle takes the whole bitmap and scales it to fill the strip.
	    canvas.drawBitmap(bm, null, getDropShadowArea(LOC_RIGHT, canvas, bm),
		    null);
	}
	if (mDropShadowLeft) {
	    Bitmap bm = getBitmap(mDropShadowLeftId);
	    canvas.drawBitmap(bm, null, getDropShadowArea(LOC_LEFT, canvas, bm),
		    null);
	}
	if (mDropShadowTop) {
	    Bitmap bm = getBitmap(mDropShadowTopId);
	    canvas.drawBitmap(bm, null, getDropShadowArea(LOC_TOP, canvas, bm),
		    null);
	}
	if (mDropShadowBottom) {
	    Bitmap bm = getBitmap(mDropShadowBottomId);
	    canvas.drawBitmap(bm, null,
		    getDropShadowArea(LOC_BOTTOM, canvas, bm), null);
	}
    }
    
    /**
     * Decodes anew on each call, so every draw pass decodes each enabled edge's image again.
     */
    private Bitmap getBitmap(final int resourceId) {
	return BitmapFactory.decodeResource(getContext().getResources(),
		resourceId);
    }

    /**
     * Left and right strips are the bitmap's width by the full height, top and bottom ones the
     * bitmap's height by the full width. E.g. with clip bounds right 480, bottom 800 and a 10x10
     * bitmap, the right strip is (470,0)-(480,800) and the bottom one (0,790)-(480,800).
     */
    private Rect getDropShadowArea(int location, Canvas canvas, Bitmap bitmap) {
	Rect rect = null;
	switch (location) {
	case LOC_LEFT:
	    // The left strip takes its height from the canvas, the others from the clip bounds.
	    rect = new Rect(0, 0, bitmap.getWidth(), canvas.getHeight());
	    break;
	case LOC_RIGHT:
	    rect = new Rect(canvas.getClipBounds().right - bitmap.getWidth(), 0,
		    canvas.getClipBounds().right, canvas.getClipBounds().bottom);
	    break;
	case LOC_BOTTOM:
	    rect = new Rect(0,
		    canvas.getClipBounds().bottom - bitmap.getHeight(),
		    canvas.getClipBounds().right,
		    canvas.getClipBounds().bottom);
	    break;
	case LOC_TOP:
	    rect = new Rect(0, 0, canvas.getClipBounds().right, bitmap
		    .getHeight());
	    break;
	}

	return rect;
    }
    
    /**
     * Turns every edge's shadow off and draws the view again without them.
     */
    public void clearShadow() {
	mDropShadowRight = mDropShadowLeft = mDropShadowTop = mDropShadowBottom = false;
	invalidate();
    }
}
