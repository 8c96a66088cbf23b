/*
 * Supplies images for Html text: each source gets a new URLDrawable at once, handed to an
 * ImageGetterAsyncTask that calls back when loaded.
 */
package com.up91.common.android.widget;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

public class URLImageParser implements Html.ImageGetter, ImageGetterAsyncTask.OnDrawableLoadedCallBack {

    private TextView mContainer;

    public URLImageParser(TextView t) {
	this.mContainer = t;
    }

    @Override
    public Drawable getDrawable(String source) {
	URLDrawable urlDrawable = new URLDrawable();
	ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(urlDrawable);
	asyncTask.setOnDrawableLoaded(this);
	asyncTask.execute(source);
	return urlDrawable;
    }
    
    @Override
    public void onDrawableLoaded(Drawable d) {
	mContainer.invalidate();
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    // On API 14 and up the max height grows by the image's height, e.g. 300 px measured plus a
	    // 200-px image allows 500.
	    mContainer.setMaxHeight(mContainer.getMeasuredHeight() + d.getIntrinsicHeight());
	} else {
	    mContainer.setEllipsize(null);
	}
	mContainer.invalidate();
    }


}
