/*
 * Extends the support DialogFragment so that several callers can observe the dialog's show and
 * dismiss events. Each event is fanned out through a small private listenable, which keeps
 * registered listeners in a list and calls each in turn. Show listeners fire from
 * onActivityCreated with the fragment's current dialog. Dismiss listeners fire after the base
 * class has handled the dismissal.
 */
package com.up91.common.android.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.LinkedList;
import java.util.List;

public class SimpleDialogFragment extends DialogFragment {

    private OnDismissListenable mOnDismissListenable = new OnDismissListenable();
    private OnShowListenable mOnShowListenable = new OnShowListenable();

    public void registerOnDismissListener(OnDismissListener l) {
        mOnDismissListenable.addListener(l);
    }

    public void unregisterOnDismissListener(OnDismissListener l) {
        mOnDismissListenable.removeListener(l);
    }

    public void registerOnShowListener(OnShowListener l) {
        mOnShowListenable.addListener(l);
    }

    public void unregisterOnShowListener(OnShowListener l) {
        mOnShowListenable.removeListener(l);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mOnDismissListenable.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fires when the hosting activity is created, not from the dialog's own show callback.
        mOnShowListenable.onShow(getDialog());
    }

    private static class OnDismissListenable implements OnDismissListener {
        private List<OnDismissListener> listeners;

        OnDismissListenable() {
            listeners = new LinkedList<OnDismissListener>();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Listeners run in registration order; change registrations only outside a callback,
            // because the list is iterated directly.
            for (OnDismissListener l : listeners) {
                l.onDismiss(dialog);
            }
        }

        public void addListener(OnDismissListener l) {
            // Duplicates are allowed and each copy is called; removeListener drops only the first
            // matching copy.
            listeners.add(l);
        }

        public void removeListener(OnDismissListener l) {
            listeners.remove(l);
        }
    }

    private static class OnShowListenable implements OnShowListener {
        private List<OnShowListener> listeners;

        OnShowListenable() {
            listeners = new LinkedList<OnShowListener>();
        }

        @Override
        public void onShow(DialogInterface dialog) {
            for (OnShowListener l : listeners) {
                l.onShow(dialog);
            }
        }

        public void addListener(OnShowListener l) {
            listeners.add(l);
        }

        public void removeListener(OnShowListener l) {
            listeners.remove(l);
        }
    }
}
