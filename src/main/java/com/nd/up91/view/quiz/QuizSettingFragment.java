/*
 * A frameless popup dialog, placed by the gravity and offset given at creation, with toggles for
 * quiz mode, full screen and theme and a button that opens the system display settings. Every
 * toggle change or button click applies its action and then dismisses the dialog. The mode toggle
 * flips the shared QuizModeHolder between READING and PRACTICE and notifies the registered
 * listeners. Listeners are cleared on dismiss, so they must be registered again for each shown
 * instance. The mode toggle is hidden when the creation arguments disallow mode changes.
 */
package com.nd.up91.view.quiz;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.nd.up91.c1774.R;

public class QuizSettingFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private static final String CAN_MODE_CHANGE = "CAN_MODE_CHANGE";
    private static final String COORDINATE = "COORDINATE";
    private static final String GRAVITY = "GRAVITY";
    private ToggleButton mBtnMode;
    private ToggleButton mBtnFullScreen;
    private Button mBtnBrightness;
    private ToggleButton mBtnTheme;

    private OnModeChangedListenable mOnModeChangedListenable = new OnModeChangedListenable();

    public void registerOnModeChangedListener(OnModeChangedListener listener) {
        mOnModeChangedListenable.registerOnModeChangedListener(listener);
    }

    public void unregisterOnModeChangedListener(OnModeChangedListener listener) {
        mOnModeChangedListenable.unregisterOnModeChangedListener(listener);
    }

    private void notifyOnModeChanged() {
        mOnModeChangedListenable.notifyOnModeChanged(QuizModeHolder.getCurrQuizMode());
    }

    /**
     * coordinate must hold at least two values, the x and y offsets read in locate.
     */
    public static QuizSettingFragment newInstance(int gravity, int[] coordinate,
            boolean canModeChange) {
        QuizSettingFragment fragment = new QuizSettingFragment();
        Bundle args = new Bundle();
        args.putInt(GRAVITY, gravity);
        args.putIntArray(COORDINATE, coordinate);
        args.putBoolean(CAN_MODE_CHANGE, canModeChange);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_setting, container, false);
        mBtnMode = (ToggleButton) v.findViewById(R.id.quiz_setting_mode);
        mBtnFullScreen = (ToggleButton) v.findViewById(R.id.quiz_setting_fullscreen);
        mBtnBrightness = (Button) v.findViewById(R.id.quiz_setting_brightness);
        mBtnTheme = (ToggleButton) v.findViewById(R.id.quiz_setting_theme);

        // Runs before any listener is attached, so setting the initial checked state does not call
        // onCheckedChanged. That call would switch the mode and dismiss the dialog.
        initViewState();

        if (getArguments().getBoolean(CAN_MODE_CHANGE)) {
            mBtnMode.setOnCheckedChangeListener(this);
        } else {
            mBtnMode.setVisibility(View.GONE);
        }
        mBtnTheme.setOnCheckedChangeListener(this);
        mBtnFullScreen.setOnCheckedChangeListener(this);
        mBtnBrightness.setOnClickListener(this);

        return v;
    }

    private void initViewState() {
        if (getArguments().getBoolean(CAN_MODE_CHANGE)){
            // Checked means PRACTICE, and any other current mode shows as unchecked.
            mBtnMode.setChecked(QuizMode.PRACTICE == QuizModeHolder.getCurrQuizMode());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog and its window exist only from this callback on, so positioning happens here
        // rather than in onCreateView.
        getDialog().setCanceledOnTouchOutside(true);
        locate();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Listeners do not carry over past dismissal; a later instance starts with none.
        mOnModeChangedListenable.clearListener();
    }

    private void locate() {
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        int gravity = getArguments().getInt(GRAVITY);
        int[] coordinate = getArguments().getIntArray(COORDINATE);
        // The x and y offsets are measured from the edges named by the gravity. For example,
        // gravity TOP|RIGHT with {10, 50} places the dialog 10 px from the right and 50 px from
        // the top.
        layoutParams.gravity = gravity;
        layoutParams.x = coordinate[0];
        layoutParams.y = coordinate[1];
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        switch (btn.getId()) {
        case R.id.quiz_setting_mode:
            switchQuizMode();
            break;
        case R.id.quiz_setting_fullscreen:
            swithchFullScreenState();
            break;
        case R.id.quiz_setting_theme:
            switchTheme(isChecked);
            break;
        }
        // Any toggle change closes the dialog after its action.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.quiz_setting_brightness:
            startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
            break;
        }
        dismiss();
    }

    private void switchQuizMode() {
        // From any mode other than READING or PRACTICE the mode stays the same, but listeners are
        // still notified with it.
        switch (QuizModeHolder.getCurrQuizMode()) {
        case READING:
            QuizModeHolder.setCurrQuizMode(QuizMode.PRACTICE);
            break;
        case PRACTICE:
            QuizModeHolder.setCurrQuizMode(QuizMode.READING);
            break;
        }
        notifyOnModeChanged();
    }

    private void switchTheme(boolean isChecked) {

    }

    /**
     * Static, so the toggle state is shared by every instance and survives dismissal. It starts
     * false whatever flags the window actually has.
     */
    private static boolean mIsFullScreen = false;

    private void swithchFullScreenState() {
        Window window = getActivity().getWindow();
        mIsFullScreen = !mIsFullScreen;

        // One flag is set and the opposite one cleared, so FULLSCREEN and FORCE_NOT_FULLSCREEN are
        // never both set by this code.
        if (mIsFullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
