/*
 * Hosts the home screen's course selector, recent-records and home-panel fragments from the nhome
 * layout and wires them together. initViews looks the fragments up and defers the rest of the
 * setup to a posted task on the home fragment's view. onAfterCreate uses the fields set there to
 * register the home and recent-record fragments for the selector's expand and shrink events, then
 * starts the app update check. Back presses show a quit confirmation dialog instead of leaving.
 */
package com.nd.up91.view.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.common.update.AppUpdateHelper;
import com.up91.common.android.App;

public class HomeActivity extends BaseActivity {

    //声明碎片
    private CourseSelectFragment mFgCourseSelector;
    private RecentRecFragment mFgRecentRec;
    private HomeFragment mFgHome;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.nhome);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        // Relies on initViews having assigned these fields first; otherwise these calls fail on
        // null.
        mFgCourseSelector.registerOnExpandChangedListener(mFgHome);
        mFgCourseSelector.registerOnExpandChangedListener(mFgRecentRec);
        //App自动升级
        AppUpdateHelper.getInstance(this).update(true);
    }

    // 初始化视图
    @Override
    protected void initViews() {
        final View placeHolder = findViewById(R.id.area_placeholder);
        // 1.初始化各个碎片
        mFgCourseSelector= (CourseSelectFragment) getSupportFragmentManager().findFragmentById(R.id.area_course_select);
        mFgRecentRec = (RecentRecFragment) getSupportFragmentManager().findFragmentById(R.id.area_dashboard_recentrec);
        mFgHome = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.area_home);

        // Deferred with post so the height is read and the course set up on a later UI-thread turn
        // rather than during creation.
        mFgHome.getView().post(new Runnable() {
            @Override
            public void run() {
                // Clicks stay disabled until HomeFragment's QueryBankTypeTask finishes or fails
                // and calls setTouchable.
                mFgHome.setUnTouchable();
                int height = mFgCourseSelector.returnHeight();
                // Gives the placeholder the same height as the course selector.
                placeHolder.getLayoutParams().height = height;
                mFgCourseSelector.initCourse();
            }
        });
    }


    /**
     * Delegates to the home fragment, whose query task also re-enables its clicks.
     */
    public void doQueryBankType() {
        mFgHome.doQueryBankType();
    }

    /**
     * back键退出的时候
     * 确认退出应用提示
     */
    @Override
    public void onBackPressed() {
        HomeQuitConfirmDialog.newInstance().show(getSupportFragmentManager(), null);
    }
    //确认退出应用提示
    public void showExitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this)
                .setTitle("确定要退出程序吗?")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((App)App.getApplication()).exit();
                    }
                }).setNegativeButton("取消", null).create();
        dialog.show();
    }

    /**
     * Lets HomeFragment reach the selector to show the no-authority dialog with the selector's
     * listener.
     */
    public CourseSelectFragment getFgCourseSelector() {
        return mFgCourseSelector;
    }
}
