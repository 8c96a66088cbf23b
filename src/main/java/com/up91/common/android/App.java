/*
 * Application base that stores itself statically in onCreate and sets debug mode from the
 * debuggable flag. It tracks activities through weak references so exit can finish them.
 * Subclasses supply afterCreate, called at the end of onCreate, and beforeExit, called first in
 * exit. getApplication returns null until onCreate has run.
 */
package com.up91.common.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.up91.common.android.helper.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class App extends Application {

    /**
     * Starts true, so isDebugMode reports true until onCreate reads the real flag.
     */
    private static boolean DEBUG_MODE = true;

    /** 调试模式判断逻辑 */
    public static boolean isDebugMode() { return DEBUG_MODE; }

    private static App sInstance;

    public static final Application getApplication() {
        return sInstance;
    }

    protected final App getApp() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        DEBUG_MODE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The logger is set up before afterCreate so subclass setup can already log.
        L.init(DEBUG_MODE);

        afterCreate();
    }

	/**
	 * Weak references let finished activities be garbage collected; entries are never removed, and
	 * cleared ones are skipped.
	 */
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    /** Activity注册工作 */
	public void registActivity(Activity a) {
		activities.add(new WeakReference<Activity>(a));
	}

    /** Activity清空关闭工作 */
	public void finishActivities() {
		for (WeakReference<Activity> a : activities)
			if (a.get() != null) {
				L.i("App", a.get().toString());
				if (!a.get().isFinishing())
					a.get().finish();
			}
	}

    /** 项目退出前处理，子类实现 */
	protected abstract void beforeExit();

    /** 项目创建后处理，子类实现 */
    protected abstract void afterCreate();

    /** <b>推荐调用此方法</b>关闭项目的所有Activity并退出程序 */
    public void exit() {

        // 退出前处理
        beforeExit();
        // 关闭所有已注册且未关闭的Activity
        sInstance.finishActivities();

        // Below API 8 the package is restarted through ActivityManager; otherwise the home screen
        // is brought forward and the process ends with System.exit.
        if (Build.VERSION.SDK_INT < 8)
            ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(getPackageName());
        else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            System.exit(0);
        }
    }

}
