package com.up91.common.android.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from an http(s) URL or a local file path into a URLDrawable.
 */
public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {

    public interface OnDrawableLoadedCallBack {
        void onDrawableLoaded(Drawable d);
    }

    private final URLDrawable mTarget;
    private OnDrawableLoadedCallBack mCallBack;

    public ImageGetterAsyncTask(URLDrawable target) {
        mTarget = target;
    }

    public void setOnDrawableLoaded(OnDrawableLoadedCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected Drawable doInBackground(String... params) {
        // Only params[0] is read, and it is read outside the try, so execute needs at least one
        // argument; a null argument fails inside the try and gives null.
        String source = params[0];
        try {
            Bitmap bitmap;
            if (source.startsWith("http://") || source.startsWith("https://")) {
                InputStream in = new URL(source).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(source);
            }
            // decodeStream and decodeFile return null for data they cannot decode, and that
            // becomes a null result instead of an empty drawable.
            return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // The target is set before the callback runs, so the callback sees it already sized to the
        // image.
        mTarget.setDrawable(drawable);
        if (mCallBack != null) {
            mCallBack.onDrawableLoaded(drawable);
        }
    }
}
