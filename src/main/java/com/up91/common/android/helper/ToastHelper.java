/*
 * Shows toasts through one static Toast: each call cancels the one still on screen and shows a new
 * one, so only the latest message is visible. The Toast is built from the application context, so
 * the static field holds no Activity.
 */
package com.up91.common.android.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short and long toasts through one reused Toast, so repeated messages replace each other.
 */
public final class ToastHelper {

    private static Toast sToast;

    private ToastHelper() {
    }

    public static void toast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void toastLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, CharSequence text, int duration) {
        // A null context drops the message without an error.
        if (context == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        // Null text shows as an empty toast.
        sToast = Toast.makeText(context.getApplicationContext(), text == null ? "" : text, duration);
        sToast.show();
    }
}
