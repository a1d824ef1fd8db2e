/*
 * Starts m3u8 video downloads through Aria in a foreground service and reports their state in one
 * notification. onStartCommand reads a URL and a local name from the intent, refuses any URL Aria
 * already has a record for, and otherwise creates a task saved under PathUtils' root. After the
 * register call in onCreate, Aria reaches notifyRunning, notifyComplete and notifyFail through
 * DownM3u8Service$$DownloadListenerProxy. Each of them rebuilds the notification under the same
 * id, so it replaces the previous one. notifyComplete stops the service once no unfinished tasks
 * remain.
 */
package com.cyrovia.md5.app.m3u8;

import app.StringDecoder;
import app.m3u8.M3u8Helper;
import app.file.model.FilePosition;
import app.media.ffmpeg.PathUtils;
import app.util2.UiUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class DownM3u8Service extends Service {

    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * The foreground notification and every status update share this id, so each post replaces the
     * last one instead of stacking.
     */
    public int notificationId = 1110;


    /**
     * The channel is created and the builder is bound under this same id, so the two must match.
     */
    public static final String channelId = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String channelName = StringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * 构建notification
     */
    public final Notification buildNotification(String tickerText) {
        // Only builds the notification; the callers post it with notificationId.
        Notification notification;
        // Tapping the notification opens M3U8Activity; NEW_TASK is needed because the service is
        // not an Activity context.
        Intent notificationIntent = new Intent(this, M3U8Activity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String appName = getResources().getString(R.string.app_name);

        //版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android8.0以上的写法

            //第一步，创建通道
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            //静音
            notificationChannel.setSound(null, null);

            // Runs on every build; creating a channel whose id already exists does not reset the
            // settings it already has, such as the null sound set above.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
            notificationManager.createNotificationChannel(notificationChannel);

            //第二步，创建通知

            Notification.Builder notificationBuilder = new Notification.Builder(this, channelId)
                    .setContentIntent(PendingIntent.getActivity(this,
                            0, notificationIntent, 0))
                    .setContentTitle(appName)
                    .setContentText(tickerText)
                    .setSmallIcon(R.mipmap.icon)
                    .setStyle(new Notification.BigTextStyle().setBigContentTitle(appName)
                            .bigText(tickerText))
                    .setNumber(1)
                    .setAutoCancel(true);

            notification = notificationBuilder.build();

        } else {

            /**
             * android8.0以下的写法
             */
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
            // Before API 26 there are no channels, so the builder takes the app context and sets
            // the timestamp and large icon directly.
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notificationBuilder.setContentIntent(intent)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                            R.mipmap.icon))
                    .setContentTitle(appName)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentText(tickerText)
                    .setWhen(System.currentTimeMillis());
            notification = notificationBuilder.build();
        }
        return notification;
    }


    /**
     * 下载完成，更新通知
     *
     * @param task 下载任务
     */
    public void notifyComplete(DownloadTask task) {
        // Called through the listener proxy when Aria finishes a task.
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        Notification notification = buildNotification(task.getTaskName() + StringDecoder.decode(new byte[]{}, new byte[]{}));
        NotificationManager manager = (NotificationManager)
                getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Replaces whatever progress notification is currently shown.
        manager.notify(notificationId, notification);

        //都下载完成了，关闭service
        List<DownloadEntity> entities = Aria.download(this).getAllNotCompleteTask();
        // The service stops only when Aria reports no unfinished task. For example, with two
        // queued tasks, the first completion leaves one pending and the service keeps running.
        if (entities == null || entities.size() == 0) {
            stopSelf();
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }


    /**
     * m3u8获取在线视频失败，失败回馈消息弹出来，供大家往意
     *
     * @param task      下载任务
     * @param exception   异常信息
     */
    public void notifyFail(DownloadTask task, Exception exception) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}) + exception + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The exception may be null; the toast with its message appears only when it is present.
        if (exception != null) {
            UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + exception.getMessage());
        }
        if (task != null) {
            // Errors while building or posting are caught and printed, so they do not propagate
            // back into Aria's callback.
            try {
                Notification notification = buildNotification(task.getTaskName() + StringDecoder.decode(new byte[]{}, new byte[]{}));
                NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
                manager.notify(notificationId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始任务--推送进度
     *
     * @param task 下载任务
     */
    public void notifyRunning(DownloadTask task) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + task + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The text includes the entity's current percent, for example 42, and is rebuilt on every
        // running callback.
        Notification notification = buildNotification(task.getTaskName() + StringDecoder.decode(new byte[]{}, new byte[]{}) + task.getEntity().getPercent() + StringDecoder.decode(new byte[]{}, new byte[]{}));
        NotificationManager manager = (NotificationManager)
                getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        manager.notify(notificationId, notification);
    }

    /**
     * Only started, never bound; any bind attempt throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes the service to the foreground with the shared id before any task exists; this
        // first notification also gets the default sound.
        Notification notification = buildNotification(StringDecoder.decode(new byte[]{}, new byte[]{}));
        notification.defaults |= Notification.DEFAULT_SOUND;
        startForeground(notificationId, notification);

        // Registers this service with Aria once, before onStartCommand creates tasks, so the proxy
        // delivers its callbacks here.
        Aria.download(this).register();
    }


    /**
     * intent携带视频下载地址与本地保存名称
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + intent + StringDecoder.decode(new byte[]{}, new byte[]{}) + flags
                + StringDecoder.decode(new byte[]{}, new byte[]{}) + startId + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The intent can be null when the system restarts the service, and then nothing is
        // started.
        if (intent != null) {
            String url = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            String localPath = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            // Both the URL and the local name must be non-empty, or the call is ignored.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localPath)) {

                intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
                Log.e(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + url + StringDecoder.decode(new byte[]{}, new byte[]{}) + localPath);

                // Any existing Aria record for this URL, finished or not, counts as a duplicate
                // and gets only a toast. This also stops a redelivered intent from creating a
                // second task.
                List<DownloadEntity> entities = Aria.download(this).getDownloadEntity(url);
                if (entities != null && entities.size() > 0) {
                    UiUtils.showLongToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                } else {
                    String rootPath = PathUtils.getRootDir();

                    // The saved file goes in PathUtils' root directory and is named from localPath
                    // plus a fixed suffix.
                    File file = new File(rootPath, localPath + StringDecoder.decode(new byte[]{}, new byte[]{}));

                    // This header is sent with the download's HTTP requests.
                    HttpOption option = new HttpOption();
                    option.addHeader(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));

                    // ignoreFilePathOccupy lets the task start even if another task already uses
                    // this path. The VOD option comes from M3u8Helper for this URL.
                    Aria.download(this)
                            .load(url)
                            .setFilePath(file.getPath())

                            .ignoreFilePathOccupy()
                            .option(option)
                            .m3u8VodOption(new M3u8Helper().createVodOption(url))
                            .create();

                    // Posts a FilePosition event once the task is created.
                    EventBus.getDefault().post(new FilePosition(1));
                }
            }
        }
        // 这个返回值极为重要--这关系到这个service的生命值
        return START_REDELIVER_INTENT;
    }


}
