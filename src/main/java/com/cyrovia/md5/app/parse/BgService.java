/*
 * Runs a started, unbound service that keeps a video sniffing task alive in the foreground and
 * shows its progress in a notification. onStartCommand checks that HomeActivity is on the activity
 * stack, reads the target URL and two tuning numbers from the intent extras, posts the foreground
 * notification, then starts a VideoSniffer. While the service lives it is registered on the
 * default EventBus, so each IntResult event rewrites the same notification with a new count.
 * onDestroy removes the notification, closes ParseVideoActivity screens, unregisters and releases
 * the sniffer.
 */
package com.cyrovia.md5.app.parse;

import app.StringDecoder;
import app.activity.ActivityStack;
import app.cache.result.IntResult;
import app.util2.AppSignature;
import app.video.parse.VideoSniffer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.qunxun.baselib.utils.SPUtil;
import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.szn.xmt.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BgService extends Service {
    public static final String LOG_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * One ID is shared by the foreground notification and every later count update, so each update
     * replaces the previous notification.
     */
    public final int NOTIFICATION_ID = 117;
    public static final String CHANNEL_ID = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CHANNEL_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});
    public int counter = 0;
    /**
     * Set from the start intent and read by buildNotification, so a notification built before the
     * first start carries a null URL.
     */
    public String parseUrl;
    public VideoSniffer downloadTask;

    public BgService() {
    }

    /**
     * Runs on the main thread for each IntResult posted while registered, formatting result.count
     * into the notification text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNum(IntResult result) {
        String content = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), result.count);
        Notification notification = buildNotification(content);
        NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        notificationManager.notify(NOTIFICATION_ID, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here pairs with the guarded unregister in onDestroy; without it updateNum
        // would never receive counts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSignature.trackOne(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        // Passing true also removes the notification that startForeground posted.
        stopForeground(true);
        ActivityStack.getInstance().finishActivitiesOfClass(ParseVideoActivity.class);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Null when the service was stopped before any successful start.
        if (downloadTask != null) {
            downloadTask.release();
        }
    }

    /**
     * If the intent is null or HomeActivity is not on the stack, the service stops itself and asks
     * not to be restarted. The worker and maxCreate extras default to 1 and 2000 when absent.
     * Exceptions, including a missing extras bundle, are caught and printed. Every other path
     * returns START_REDELIVER_INTENT, so if the system kills the process it restarts the service
     * with the same intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppSignature.trackOne(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}) + intent + StringDecoder.decode(new byte[]{}, new byte[]{}) + flags + StringDecoder.decode(new byte[]{}, new byte[]{}) + startId + StringDecoder.decode(new byte[]{}, new byte[]{}));
        try {
            if (intent != null && ActivityStack.getInstance().getActivityOfClass(HomeActivity.class) != null) {
                Bundle extras = intent.getExtras();
                parseUrl = extras.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
                int worker = extras.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 1);
                int maxCreate = extras.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 2000);
                String inAppText = StringDecoder.decode(new byte[]{}, new byte[]{});
                Notification notification = buildNotification(inAppText);
                // Must come before the sniffer starts, so the service is already in the foreground
                // while the long task runs.
                startForeground(NOTIFICATION_ID, notification);
                downloadTask = new VideoSniffer();
                downloadTask.start(parseUrl, worker, maxCreate);
                // Saves the URL into shared preferences under a fixed key, overwriting the
                // previous one.
                SPUtil.put(StringDecoder.decode(new byte[]{}, new byte[]{}), parseUrl);
            } else {
                stopSelf();
                return START_NOT_STICKY;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Builds the notification for both the start and the count updates; tapping it opens
     * DeepParseActivity with the current parseUrl.
     */
    public final Notification buildNotification(String content) {
        Intent ntIntent = new Intent(this, DeepParseActivity.class);
        ntIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        ntIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), parseUrl);
        ntIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String packageName = StringDecoder.decode(new byte[]{}, new byte[]{});
        Notification notification;
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId;
            // Runs on every build; creating a channel that already exists keeps the user's
            // settings for it.
            NotificationChannel channel = new NotificationChannel(channelId = CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);

            ((NotificationManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}))).createNotificationChannel(channel);


            final Notification.Builder builder = new Notification.Builder(this, channelId)
                    .setContentIntent(
                            PendingIntent.getActivity(this, 0, ntIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(packageName)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.icon)
                    .setStyle(new Notification.BigTextStyle().setBigContentTitle(packageName).bigText(content))
                    .setNumber(1)
                    .setAutoCancel(true);
            notification = builder.build();
        } else {
            final Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
            builder.setContentIntent(PendingIntent.getActivity(this, 0, ntIntent, 0))
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon))
                    .setContentTitle(packageName)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        // Net effect is defaults equal to DEFAULT_SOUND alone, replacing whatever the builder set.
        int defaults = 0;
        notification.defaults = defaults;
        defaults |= Notification.DEFAULT_SOUND;
        notification.defaults = defaults;
        return notification;
    }


}
