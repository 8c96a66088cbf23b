/*
 * Adds itself over the activity's content, tagged with the guide's name. Once attached, it reads
 * the "guide" preferences: if this guide was shown before, or it has no guide, it removes itself
 * at once. Otherwise it marks the guide as shown before displaying the images, so the guide
 * appears only once even if the user leaves midway.
 */
package com.nd.up91.view.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.up91.common.android.helper.SPrefHelper;
import com.up91.common.android.widget.GuideFragment;

/**
 * Shows a guide over the whole screen the first time its screen opens; swiping on from the last
 * image closes it.
 */
public class GuideDlgFragment extends GuideFragment implements GuideFragment.OnGuideExitListener {

    private static final String PREF_NAME = "guide";

    /**
     * Set only through guide and not kept in arguments, so after the fragment is recreated it is
     * null and the fragment removes itself.
     */
    private GuideInfo mInfo;

    public static void guide(FragmentManager fm, GuideInfo info) {
        GuideDlgFragment fg = new GuideDlgFragment();
        fg.mInfo = info;
        fm.beginTransaction().add(android.R.id.content, fg, info.name()).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SPrefHelper pref = new SPrefHelper(getActivity(), PREF_NAME);
        if (mInfo == null || pref.getBoolean(mInfo.name())) {
            onGuideExit();
            return;
        }
        // The guide is marked as shown before it is displayed.
        pref.put(mInfo.name(), true);
        init(getFragmentManager(), this, mInfo.getImages());
    }

    @Override
    public void onGuideExit() {
        // The guard stops a second removal when exit is reached twice. commitAllowingStateLoss
        // lets the removal run even after the state has been saved.
        if (isAdded() && !isRemoving()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
