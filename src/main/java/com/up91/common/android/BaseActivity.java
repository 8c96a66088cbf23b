/*
 * Activity base that fixes the create sequence: it registers with App, caches the fragment and
 * loader managers and builds Loading through initLoading. It then calls onBeforeCreate,
 * onBaseCreate, initViews, setFieldValues and onAfterCreate in that order. onCreate is final, so
 * subclasses hook in only through these methods. It also offers an exit confirmation dialog that
 * calls App.exit.
 */
package com.up91.common.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;

import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.Loading;

public abstract class BaseActivity extends FragmentActivity implements ILoading {

    private FragmentManager mFgMan;

    private LoaderManager mLoaderMan;

    private Loading mLoading;

    /** 为各类Activity提供统一的生命周期方法接口，这里不要使用FragmentActivity中的onCreate方法 */
    protected abstract void onBaseCreate(Bundle savedState);

    /** 初始视图 */
    protected abstract void initViews();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the application class extends App; registering
        // lets App.exit finish this activity.
        App app = (App) getApplication();
        app.registActivity(this);

        mFgMan = getSupportFragmentManager();
        mLoaderMan = getSupportLoaderManager();
        // Loading is built before any hook, so subclasses can call getLoading inside them; an
        // overridden initLoading runs before onBaseCreate.
        mLoading = initLoading();

        onBeforeCreate(savedInstanceState);
        // 初始化视图
        onBaseCreate(savedInstanceState);
        // initViews runs after onBaseCreate and setFieldValues after both, so listeners and
        // initial values can use what those methods set up.
        initViews();
        setFieldValues();
        onAfterCreate(savedInstanceState);
    }

    @Override
    public Loading initLoading() {
        return new Loading(this);
    }

    @Override
    public Loading getLoading() {
        return mLoading;
    }

    @Override
    public Context getLoadingContext() {
        return this;
    }

    public FragmentManager getFgMan() {
        return mFgMan;
    }

    public LoaderManager getLoaderMan() {
        return mLoaderMan;
    }

    /** 控件的监听、初始赋值保存在此方法中 */
    protected void setFieldValues() {}

    /** super版本没有实现任何功能 */
    protected void onBeforeCreate(Bundle savedInstanceState) {}

    /** super版本没有实现任何功能 */
    protected void onAfterCreate(Bundle savedInstanceState) {}

    public void showExitDialog() {
        // The neutral button exits through the static App instance; the negative button has no
        // listener and only dismisses.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("确定要退出程序吗?")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((App)App.getApplication()).exit();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

}
