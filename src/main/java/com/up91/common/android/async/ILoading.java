package com.up91.common.android.async;

import android.content.Context;

/**
 * Define the api for loading when ASYNC running
 */
public interface ILoading {
    /**
     * Build the Loading shown while an async task runs
     *
     * @return the Loading for this host
     */
    Loading initLoading();

    /**
     * Returns the Loading this host already built, so that p and v calls from several tasks share
     * one counter.
     */
    Loading getLoading();

    Context getLoadingContext();
}
