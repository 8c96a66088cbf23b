/*
 * Checks for a newer app version and prompts the user. In automatic mode update() checks only when
 * the stored last-check time is over 24 hours old, and it stays silent. In manual mode it always
 * checks and shows toasts, errors and a no-update dialog. Only one CheckLatestVerTask runs at a
 * time, and its field is cleared when a result or error arrives. A newer version opens a dialog
 * whose update button starts AppUpdateService with the download URL. For a forced update either
 * button exits the app.
 */
package com.nd.up91.common.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import com.nd.up91.c1774.R;
import com.nd.up91.common.UPApp;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.SPrefHelper;
import com.up91.common.android.helper.ToastHelper;

/**
 * 版本更新助手
 */
public class AppUpdateHelper
{
    /**
     * Shared instance; later getInstance calls only swap the activity used for toasts, dialogs,
     * preferences and the version lookup.
     */
    private static AppUpdateHelper sSingleTon;
    private Activity mCurrActivity;
    /**
     * True in auto mode, where a check runs only after the 24-hour interval has passed.
     */
    private boolean mIsSetInterval;
    /**
     * True in manual mode; only then are progress toasts, error messages and the no-update dialog
     * shown.
     */
    private boolean mIsExplicit;
    /**
     * Non-null while a check is running, so a second update() call does not start another one.
     */
    private CheckLatestVerTask mGetVersionMsgTask;

    private AppUpdateHelper(Activity activity)
    {
        mCurrActivity = activity;
    }

    public static AppUpdateHelper getInstance(Activity activity)
    {
        if (sSingleTon == null)
        {
            sSingleTon = new AppUpdateHelper(activity);
        } else
        {
            // Swapping the activity means a check already running shows its result in whichever
            // activity called last.
            sSingleTon.mCurrActivity = activity;
        }

        return sSingleTon;
    }

    /**
     * 
     * @param isAuto
     *            否则为手动(显式)
     */
    public void update(boolean isAuto)
    {
        if (isAuto)
        {
            mIsSetInterval = true;
            mIsExplicit = false;
        } else
        {
            mIsSetInterval = false;
            mIsExplicit = true;
        }
        getLatestVersion();
    }

    private void getLatestVersion()
    {
        // Manual calls skip the interval test; auto calls continue only when
        // hasExceedCheckInterval() returns true.
        if (!mIsSetInterval || hasExceedCheckInterval())
        {
            if (mGetVersionMsgTask == null) // 在检查更新过程中, 不重复触发检查更新
            {
                if (mIsExplicit)
                {
                    // 正在检查版本更新，请稍后。
                    ToastHelper.toast(mCurrActivity, R.string.update_app_begining);
                }

                // The cast requires the current activity to implement ILoading, as BaseActivity
                // does; otherwise it throws ClassCastException.
                mGetVersionMsgTask = new CheckLatestVerTask((ILoading) mCurrActivity);
                mGetVersionMsgTask.execute();
            } else
            {
                if (mIsExplicit)
                {
                    // 程序已启动检查更新，请等待。
                    ToastHelper.toast(mCurrActivity, R.string.update_app_waiting);
                }
            }
        }
    }

    private class CheckLatestVerTask extends SimpleAsyncTask<Void, Void, Version>
    {
        public CheckLatestVerTask(ILoading activity)
        {
            super(activity);
        }

        @Override
        protected Version onLoad(Void... params) throws Exception
        {
            // Returns null when the server's version code is not higher than the installed one; a
            // failed fetch throws SysException.
            return Version.checkLastestVersion(mCurrActivity);
        }

        @Override
        protected void onUI(Version result)
        {
            showResult(result);
            // Clearing the field after the result is shown lets the next update() start a new
            // check.
            mGetVersionMsgTask = null;
        }

        @Override
        protected void onHandleError(String errorMsg)
        {
            if (mIsExplicit)
            {
                // Auto checks fail silently; only manual checks show the error through the base
                // handling.
                super.onHandleError(errorMsg);
            }
            mGetVersionMsgTask = null;
        }
    }

    private void showResult(Version version)
    {
        if (version != null)
        {
            showUpdateDialog(version);
        } else
        {
            if (mIsExplicit)
            {
                showNoNewVersionDialog();
            }
        }
    }

    private void showNoNewVersionDialog()
    {
        // Recording the time here means a manual check that found nothing also delays the next
        // auto check by 24 hours.
        saveLastUpdateTime();

        final AlertDialog.Builder builder = new AlertDialog.Builder(mCurrActivity); // 必须用mCurrActivity
        builder.setTitle(R.string.update_app_dlg_title2);
        builder.setMessage(R.string.update_app_dlg_msg2);
        builder.setPositiveButton(R.string.update_app_dlg_btn_p, null);
        builder.create().show();
    }

    private void showUpdateDialog(final Version version)
    {
        // setting client information
        String content = mCurrActivity.getString(R.string.update_app_dlg_msg1, version.getAppName(), version.getChangelog());

        //新版本标示
        final boolean isEnforced = version.isEnforced();// 是否强制升级
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(mCurrActivity); // 必须用mCurrActivity
        builder.setTitle(R.string.update_app_dlg_title1);
        builder.setMessage(Html.fromHtml(content));
        builder.setNeutralButton(R.string.update_app_dlg_btn_update, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                final Intent intent = new Intent(mCurrActivity, AppUpdateService.class);
                intent.putExtra(BundleConst.APK_PATH, version.getDownloadURL());
                mCurrActivity.startService(intent);
                
                // The download service is started before the app exits on a forced update.
                if(isEnforced)
                {
                    UPApp.getInstance().exit();
                }
            }
        });
        // On a forced update the negative button is relabelled as exit and closes the app;
        // otherwise it only dismisses the dialog.
        builder.setNegativeButton((isEnforced ? R.string.update_app_dlg_btn_exit : R.string.update_app_dlg_btn_n), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                if(isEnforced)
                {
                    UPApp.getInstance().exit();
                }
            }
        });

        //如果不强制升级 点击后退键为关闭对话框  否则为关闭应用程序
        builder.setCancelable(!isEnforced);
        builder.create().show();
        
        // Only optional prompts record the check time, so a forced update is offered again on the
        // next auto check.
        if(!isEnforced)
        {
            saveLastUpdateTime();
        }
    }

    private void saveLastUpdateTime()
    {
        final SPrefHelper sPrefHelper = new SPrefHelper(mCurrActivity, PrefConst.FileName.UPDATE_INFO);
        sPrefHelper.put(PrefConst.Key.SYSCFG_LASTUPDATETIME, System.currentTimeMillis());
    }

    /**
     * 检查时间间隔
     * 
     * @return 超过返回true，否则返回false
     */
    private boolean hasExceedCheckInterval()
    {
        boolean hasExceedCheckInterval = false;
        final SPrefHelper sPrefHelper = new SPrefHelper(mCurrActivity, PrefConst.FileName.UPDATE_INFO);
        final long lastUpdateTime = sPrefHelper.getLong(PrefConst.Key.SYSCFG_LASTUPDATETIME);
        // 检查间隔(24小时)，按毫秒计算
        final int INTERVAL_MILLISEC = 1000 * 60 * 60 * 24;
        // Example: last check at T and now T + 90,000,000 ms; T + 86,400,000 is earlier than now,
        // so a check is due. The interval 86,400,000 fits in an int.
        if (lastUpdateTime + INTERVAL_MILLISEC < System.currentTimeMillis())
        {
            hasExceedCheckInterval = true;
        }

        return hasExceedCheckInterval;
    }
}
