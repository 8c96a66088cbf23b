/*
 * Downloads an APK from the URL in the start intent and shows its progress in a status-bar
 * notification. onStart takes the file name and extension from the URL and targets a Download
 * folder on external storage. If storage is mounted, it starts a worker thread that streams the
 * file to disk. The worker posts whole percentages to mainHandler, which updates the
 * notification's progress bar and text and launches the package installer at 100. endFlag is
 * shared by the thread and getDataSource; it ends the loop, and the service then stops itself.
 */
package com.nd.up91.common.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.nd.up91.c1774.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 安装新版本的下载服务
 */
public class AppUpdateService extends Service
{
    private static final String FILE_NAME_SEPARATOR = ".";
    private String TAG = this.getClass().getName();
    private String fileDirectory = "";
    private String strURL = "";
    private NotificationManager mNotificationMgr;
    private RemoteViews contentView;
    /**
     * Shared between onStart and the worker thread; set when the download completes, when the URL
     * is not a network URL, or when an error occurs.
     */
    boolean endFlag;
    private String fileExt = "";
    private String fileName = "";
    private String fileURL = "";
    private Notification mNotification = new Notification();
    private Intent mIntent;
    private PendingIntent mPendingIntent;
    /**
     * Last whole percentage shown in the notification.
     */
    int value;

    /* 接收下载处理的消息 */
    private final Handler mainHandler = new Handler()
    {
        // Each message carries the whole percentage under the key "Percent", so getDataSource must
        // use that key for progress and completion messages alike.
        public void handleMessage(Message msg)
        {
            Bundle b = msg.getData();
            int percent = b.getInt("Percent");
            showNotification(percent);
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        // A null intent skips all setup, and no download starts.
        if (intent != null)
        {
            mNotificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            contentView = new RemoteViews(getPackageName(), R.layout.download);

            // 设置下载过程中，状态栏的通知图标
            mNotification.icon = R.drawable.ic_launcher;

            contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
            Log.i(TAG, "step1");
            endFlag = false;
            String apkPath = intent.getStringExtra(BundleConst.APK_PATH);
            // A missing or empty extra falls back to a built-in default URL.
            if(TextUtils.isEmpty(apkPath))
            {
                apkPath = "http://update.example/Downloads/app.apk";
            }
            strURL = apkPath;
            // Example: for a URL ending in /files/app.apk, fileExt is apk and fileName is app, the
            // text between the last separator and the last dot.
            fileExt = strURL.substring(strURL.lastIndexOf(FILE_NAME_SEPARATOR) + 1, strURL.length()).toLowerCase();
            fileName = strURL.substring(strURL.lastIndexOf(File.separator) + 1, strURL.lastIndexOf(FILE_NAME_SEPARATOR));
            fileDirectory = getSdCardPath();
            // fileURL is the full local path; the installer intent and autoInstall both point at
            // it.
            fileURL = fileDirectory + File.separator + fileName + FILE_NAME_SEPARATOR + fileExt;
            // createFile uses mkdir, which creates only the last folder level, so the storage root
            // must already exist.
            createFile();

            // Without mounted storage no thread starts and nothing is downloaded.
            if (checkSDCard())
            {
                new Thread()
                {
                    public void run()
                    {
                        // Every path through getDataSource, and the catch below, sets endFlag, so
                        // the loop body runs once per start.
                        while (!endFlag)
                        {
                            try
                            {
                                getDataSource(strURL);
                            } catch (Exception e)
                            {
                                Log.e(TAG + " getDataSource:", String.valueOf(e.getMessage()), e);
                                // A failed download ends the service; the user may ask again.
                                endFlag = true;
                                stopSelf();
                            }
                        }
                    }
                }.start();
            }
        }
    }

    // 获取已挂载的SDCard盘符
    public String getSdCardPath()
    {
        // Rebuilds the path from the parent and name of the external storage directory and adds a
        // Download subfolder; for example, a root of /storage/emulated/0 gives
        // /storage/emulated/0/Download.
        File sdCardDir = Environment.getExternalStorageDirectory();
        String path = sdCardDir.getParent() + File.separator + sdCardDir.getName();

        return path + File.separator + "Download";
    }

    // 创建下载文件的目录
    public void createFile()
    {
        try
        {
            if (checkSDCard())
            {
                File path = new File(fileDirectory);
                if (!path.exists())
                {
                    path.mkdir();
                }
            }
        } catch (Exception e)
        {
            Log.e(TAG + " createFile:", e.getStackTrace().toString());
        }
    }

    // 判断SDCard是否可用
    private boolean checkSDCard()
    {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /*
     * 从服务器获取数据 判断是否是Http的URL地址
     */
    private void getDataSource(String strPath) throws Exception
    {
        // Only http and https URLs, as judged by URLUtil.isNetworkUrl, are downloaded; anything
        // else sets endFlag and the service stops.
        if (URLUtil.isNetworkUrl(strPath))
        {
            // The installer intent is built before the download so the notification can open it;
            // it points at fileURL, the file being written.
            mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
            mIntent.setComponent(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"));
            mIntent.setDataAndType(Uri.fromFile(new File(fileURL)), "application/vnd.android.package-archive");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 向系统增加一个新的任务栈
            mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, Intent.FLAG_ACTIVITY_NEW_TASK);// 一个用来描述"没有启动标记,则重新启动相同Activity"的PendingIntent
            URL mURL = new URL(strPath);
            URLConnection conn = mURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            int totalSize = conn.getContentLength();// 客户端获取服务端要输出文件的大小
            if (is == null)
            {
                throw new RuntimeException("Stream is NULL");
            }

            Log.i("version3", fileDirectory + fileName + FILE_NAME_SEPARATOR + fileExt);
            // This is the same file as fileURL; FileOutputStream overwrites any existing file of
            // that name.
            File mFile = new File(fileDirectory, fileName + FILE_NAME_SEPARATOR + fileExt);
            FileOutputStream fos = new FileOutputStream(mFile);
            int size = 0;
            byte buf[] = new byte[1024];
            long lastTime = System.currentTimeMillis();// 开始下载的时间
            // Reads in 1 KB chunks until read returns -1 or 0, treated as the end of the stream.
            while (true)
            {
                int numread = is.read(buf);
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                // The completion message with 100 goes out after endFlag is set; in
                // showNotification it shows the finished text and starts the installer.
                if (numread <= 0)
                {
                    // 下载完成
                    endFlag = true;
                    data.putInt("Percent", 100);
                    msg.setData(data);
                    mainHandler.sendMessage(msg);
                    try
                    { // 关闭输入、输出流
                        fos.close();
                        is.close();
                    } catch (Exception ex)
                    {
                        Log.e(TAG, "error: " + ex.getMessage(), ex);
                    }
                    break;
                } else
                {
                    size += numread;
                    fos.write(buf, 0, numread);
                    // Example: 512,000 of 2,048,000 bytes gives 25.0, sent as 25.
                    double percent = (double) size / totalSize * 100;
                    // 更新通知
                    // 100% is sent only once the stream has ended and the file is closed
                    if (lastTime + 1000 < System.currentTimeMillis() && percent < 100)// 如果下载时间超过1000毫秒
                    {
                        // Progress messages go out at most once per second; resetting lastTime
                        // here starts the next one-second window.
                        lastTime = System.currentTimeMillis();// 防止连续调用同一个方法将系统资源耗尽
                        data.putInt("Percent", (int) Math.floor(percent));
                        msg.setData(data);
                        mainHandler.sendMessage(msg);
                    }
                }
            }
        } else
        {
            Log.w(TAG, "URL error");
            endFlag = true;
        }

        // Both branches reach this point only with endFlag set, so the service stops itself once
        // the download ends or the URL is rejected.
        if (endFlag)
        {
            this.stopSelf();
        }
    }

    private void showNotification(double percent)
    {
        // The handler passes a whole number, so floor here changes nothing.
        value = (int) Math.floor(percent);
        contentView.setProgressBar(R.id.pb, 100, value, false);
        contentView.setTextViewText(R.id.tv, ((value) + "%"));
        // 0 shows a start message, 100 shows a finished message and launches the installer, and
        // any other value shows the in-progress message.
        if (value == 0)
            contentView.setTextViewText(R.id.text, "开始下载");
        else if (value != 100)
            contentView.setTextViewText(R.id.text, "正在下载...");
        else if (value == 100)
        {
            contentView.setTextViewText(R.id.text, "下载完成，请点击安装");
            autoInstall();
        }
        // FLAG_AUTO_CANCEL removes the notification when tapped, and reusing id 0 makes each
        // update replace the previous one.
        mNotification.flags = mNotification.flags | Notification.FLAG_AUTO_CANCEL;
        mNotification.contentView = contentView;
        mNotification.contentIntent = mPendingIntent;// 该通知要启动的Intent
        mNotificationMgr.notify(0, mNotification);
    }

    private void autoInstall()
    {
        // Opens the system installer on the downloaded file; FLAG_ACTIVITY_NEW_TASK is needed to
        // start an activity from a service context.
        File file = new File(fileURL);
        String type = "application/vnd.android.package-archive";
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }
}
