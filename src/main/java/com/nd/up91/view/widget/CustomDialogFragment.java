/*
 * Sets the no-title style and the custom_dlg theme in onCreate, which runs before the dialog is
 * built, so every subclass gets them.
 */
package com.nd.up91.view.widget;

import android.os.Bundle;

import com.nd.up91.c1774.R;
import com.up91.common.android.dialog.SimpleDialogFragment;

/**
 * The app's dialogs: no title, the custom_dlg theme.
 */
public class CustomDialogFragment extends SimpleDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.custom_dlg);
    }
}
