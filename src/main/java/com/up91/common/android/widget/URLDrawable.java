/*
 * Acts as an empty drawable until setDrawable supplies the real one. After that it draws that
 * drawable and reports its size; before that it draws nothing and reports -1 for width and height.
 */
package com.up91.common.android.widget;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder drawable handed to Html at once; it draws and measures as the image loaded later.
 */
public class URLDrawable extends BitmapDrawable {

    private Drawable mDrawable;

    public URLDrawable() {
        super();
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        // Both drawables get bounds from 0,0 to the real one's intrinsic size, so a 120x80 image
        // gives (0, 0, 120, 80) and draw paints it at that size.
        setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setBounds(getBounds());
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is the value Drawable uses for having no intrinsic size.
        return mDrawable == null ? -1 : mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable == null ? -1 : mDrawable.getIntrinsicHeight();
    }
}
