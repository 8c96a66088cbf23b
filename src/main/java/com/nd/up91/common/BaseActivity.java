/*
 * Base activity for the app's screens. Its final onCreate registers the activity with the
 * application, caches the support fragment and loader managers, and builds the loading indicator.
 * It then calls the subclass hooks in a fixed order: onBeforeCreate, onBaseCreate, initViews,
 * setFieldValues, onAfterCreate. Subclasses cannot override onCreate, so all setup must go in
 * these hooks. It also serves as the ILoading host for async tasks, supplying its Loading and
 * itself as the context, and reports resume and pause to the analytics agent.
 */
package com.nd.up91.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;

import com.umeng.analytics.MobclickAgent;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.Loading;

public abstract class BaseActivity extends FragmentActivity implements ILoading
{
    private FragmentManager mFgMan;
    private LoaderManager mLoaderMan;
    
    private Loading mLoading;
    
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be UPApp; any other Application class
        // makes this throw ClassCastException.
        final UPApp app = (UPApp) getApplication();
        app.registActivity(this);   // 注册到Activity列表，方便通过程序退出所有Activity
        
        mFgMan = getSupportFragmentManager();
        mLoaderMan = getSupportLoaderManager();
        // mLoading is assigned before any hook runs, so getLoading() already returns it inside
        // onBeforeCreate.
        mLoading = initLoading();
        onBeforeCreate(savedInstanceState);
        onBaseCreate(savedInstanceState);
        initViews();
        setFieldValues();
        onAfterCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);  //友盟
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);  //友盟
    }

    @Override
    public Loading initLoading()
    {
        return new Loading(this);
    }

    @Override
    public Loading getLoading()
    {
        return mLoading;
    }

    @Override
    public Context getLoadingContext()
    {
        return this;
    }

    public FragmentManager getFgMan()
    {
        return mFgMan;
    }

    public LoaderManager getLoaderMan()
    {
        return mLoaderMan;
    }

    /**
     * 对应其super.onCreate()及以上的步骤
     * 
     * @param savedInstanceState
     */
    protected void onBeforeCreate(Bundle savedInstanceState) {}
    
    /**
     * 成员对象初始化及设置
     */
    protected  abstract void onBaseCreate(Bundle savedInstanceState);
    
    /**
     * 成员对象初始化之外的其他初始化
     */
    protected void onAfterCreate(Bundle savedInstanceState) {}
    
    /**
     * findViews
     */
    protected abstract void initViews();
    
    /**
     * 对成员属性赋值
     */
    protected void setFieldValues()
    {
        
    }
}
