package com.nd.up91.view.constant;

/**
 * Keys of bundles and intent extras shared between screens.
 */
public class BundleKey {
    /** Class name of the screen a guest asked for before logging in. */
    public static final String TARGET_ACTIVITY = "target_activity";
}
