/*
 * Makes an image in styled text tappable: a tap on an image at least as wide as the screen opens
 * it in a title-less dialog that closes on an outside touch. onClick checks the span's drawable
 * and shows ImgLightBoxFragment. That fragment keeps the image source in its arguments, starts an
 * ImageGetterAsyncTask when its view is created and puts the loaded drawable into its ImageView
 * from the task's callback.
 */
package com.up91.common.android.html;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.up91.common.android.R;
import com.up91.common.android.widget.ImageGetterAsyncTask;
import com.up91.common.android.widget.URLDrawable;

public class ClickableImageSpan extends ClickableSpan {
    
    private ImageSpan mImageSpan;
    private FragmentActivity mActivity;

    public ClickableImageSpan() {

    }

    public ClickableImageSpan(ImageSpan imageSpan, FragmentActivity activity) {
	this.mImageSpan = imageSpan;
	this.mActivity = activity;
    }

    @Override
    public void onClick(View widget) {
	DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
	Drawable d = mImageSpan.getDrawable();
	if (d != null) {
	    System.out.println(d.getIntrinsicWidth() + "  " + dm.widthPixels);
	}
	// A null drawable never opens the box; otherwise the intrinsic width must reach the screen
	// width in pixels, e.g. on a 1080-px screen a 1200-px image opens it and an 800-px one does
	// nothing.
	if (d != null && d.getIntrinsicWidth() >= dm.widthPixels) {
	    ImgLightBoxFragment.newInstance(mImageSpan).show(mActivity.getSupportFragmentManager(),
		    "ImgLightBoxFragment");
	}
    }

    public static class ImgLightBoxFragment extends DialogFragment implements ImageGetterAsyncTask.OnDrawableLoadedCallBack {

	private static final String KEY_SOURCE = "source";

	private ImageSpan mImageSpan;
	private ImageView mIVLightBox;

	public static ImgLightBoxFragment newInstance(ImageSpan imageSpan) {

	    return new ImgLightBoxFragment(imageSpan);
	}

	/**
	 * The span's source is kept in the arguments, so a fragment recreated through the
	 * no-argument constructor builds its span again in onCreate.
	 */
	public ImgLightBoxFragment(ImageSpan imageSpan) {
	    mImageSpan = imageSpan;
	    Bundle args = new Bundle();
	    args.putString(KEY_SOURCE, imageSpan.getSource());
	    setArguments(args);
	}

	// default constructor is needed!!
	public ImgLightBoxFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.imagespan_lightbox, container, false);
	    this.mIVLightBox = (ImageView) view.findViewById(R.id.iv_image_span_lightbox);
	    setDrawable();
	    return view;
	}

	private void setDrawable() {
	    // The span's drawable must be a URLDrawable or this cast throws; the task reports back
	    // through onDrawableLoaded.
	    ImageGetterAsyncTask task = new ImageGetterAsyncTask((URLDrawable) mImageSpan.getDrawable());
	    task.setOnDrawableLoaded(this);
	    task.execute(mImageSpan.getSource());
	}

	@Override
	public void onDrawableLoaded(Drawable d) {
	    mIVLightBox.setImageDrawable(d);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if (mImageSpan == null) {
		// The new, empty URLDrawable keeps the cast in setDrawable valid for a recreated fragment.
		mImageSpan = new ImageSpan(new URLDrawable(), getArguments().getString(KEY_SOURCE));
	    }
	    // Must run before the dialog is built, which DialogFragment does after onCreate.
	    setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    getDialog().setCanceledOnTouchOutside(true);
	}

    }

}
