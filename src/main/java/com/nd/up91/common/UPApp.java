/*
 * Application subclass that keeps a static handle to itself and sets up shared state once the base
 * App has been created. That state covers config rooted at the cache directory, course data,
 * request header handling, the server, a guest user and SD card status. Before exit it clears the
 * current user and course data and calls reset(). reset() alone drops the server authorization,
 * the recent-record user and the catalog scope without closing activities.
 */
package com.nd.up91.common;

import android.content.Intent;

import com.nd.up91.view.SplashActivity;
import com.up91.android.connect.OnHandleHeaderParamsListenerImpl;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Course;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.User;
import com.up91.android.domain.config.Config;
import com.up91.common.android.App;
import com.up91.common.android.sdcard.SdCardStatus;

import java.io.File;

public class UPApp extends App
{
    private static UPApp sApp;
    
    public static UPApp getInstance()
    {
        return sApp;
    }
    
    @Override
    protected void afterCreate()
    {
        // sApp stays null until afterCreate runs, so getInstance() returns null if called earlier.
        sApp = (UPApp) getApp();
        Config.init(getCacheDir().getPath() + File.separator, this);
        Course.init(this);
        OnHandleHeaderParamsListenerImpl.init(this);
        UPServer.init();
        User.generateGuestUser();
        SdCardStatus.init(this);
    }

    @Override
    protected void beforeExit()
    {
        User.clearCurrUser();
        reset();
        Course.reset();
    }

    /** 注销 */
    @Deprecated
    public final void logout()
    {
        exit();
        reset();
        Intent intent = new Intent();
        intent.setClass(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    /** App内部变量还原, 但不关闭Activity */
    public void reset()
    {
        UPServer.getServer().unauthorize();
        RecentRec.resetUser();
        Catalog.sCurrScope = Catalog.CatalogScope.NEW;
    }
}
