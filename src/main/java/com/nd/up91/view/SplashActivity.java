/*
 * Decides at start-up whether the app opens for a saved user or for a guest. After recording the
 * connection and APN type, it reads the saved user, falling back to the login history. With
 * auto-login on and no recorded logout, AutoLoginTask logs in and then runs a course check, and
 * only that check's callback opens home; a failed login falls back to a guest user. In every other
 * case a guest boot event is logged and home opens at once.
 */
package com.nd.up91.view;

import android.content.Intent;
import android.os.Bundle;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.common.UMengConst;
import com.nd.up91.view.home.CourseVerifyTask;
import com.nd.up91.view.home.HomeActivity;
import com.nd.up91.view.home.PromptLoginDlgFragment;
import com.umeng.analytics.MobclickAgent;
import com.up91.android.domain.User;
import com.up91.android.domain.config.Config;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.connect.NetUtil;

/**
 * Start screen: reads the network, logs the saved user in when auto-login is on and the user did
 * not log out, then opens home; otherwise home opens for the guest.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.splash);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        // The connection type is recorded before any request is made, including the auto-login
        // below.
        NetUtil.setCurrConnectionType(this);
        NetUtil.setCurrAPNType(this);
        User.UserInfo info = User.read(this);
        if (info == null) {
            info = User.UserInfo.loadFromHistory(this);
        }
        // All three conditions must hold; a missing user, auto-login switched off, or an explicit
        // logout each send the app to home as a guest.
        if (info != null && info.isAutoLogin && !User.UserInfo.isLogout(this)) {
            new AutoLoginTask(info).execute();
        } else {
            // The event name depends on whether the app is built for a package or for a single
            // course.
            MobclickAgent.onEvent(this, Config.isPacket() ? UMengConst.GUEST_BOOT_PACKAGE : UMengConst.GUEST_BOOT_COURSE);
            toHome();
        }
    }

    private void toHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private class AutoLoginTask extends SimpleAsyncTask<Void, Void, Void> {
        private final User.UserInfo mInfo;

        AutoLoginTask(User.UserInfo info) {
            super(SplashActivity.this, false);
            mInfo = info;
        }

        @Override
        protected Void onLoad(Void... params) throws Exception {
            User.login(mInfo.username, mInfo.password);
            return null;
        }

        @Override
        protected void onUI(Void result) {
            MobclickAgent.onEvent(SplashActivity.this, Config.isPacket() ? UMengConst.USER_BOOT_PACKAGE : UMengConst.USER_BOOT_COURSE);
            // Home is opened only from the verify task's refreshFragment callback, so the splash
            // screen stays until the course check calls back.
            new CourseVerifyTask(SplashActivity.this, false).execute(new PromptLoginDlgFragment.RefreshFragmentListener() {
                @Override
                public void refreshFragment() {
                    toHome();
                }
            });
        }

        @Override
        protected void onHandleError(String errorMsg) {
            super.onHandleError(errorMsg);
            // A failed automatic login still opens home, but as a newly generated guest user.
            User.generateGuestUser();
            toHome();
        }
    }
}
