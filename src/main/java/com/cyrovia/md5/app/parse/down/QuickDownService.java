/*
 * Runs as a foreground service that queues media links for download from two sources: an in-app
 * broadcast carrying a link extra, and clipboard changes matched against a pattern. Both paths
 * share seenLinks to drop repeats, and they hand each new link to a five-thread pool as a
 * DownloadTask2 job. Finished downloads arrive as DownloadResult events on the main thread, which
 * update the success and failure lists and refresh one notification with pending, succeeded and
 * failed counts. onCreate wires up the receiver, the event bus and the clipboard listener,
 * onStartCommand moves the service to the foreground, and onDestroy undoes all three
 * registrations.
 */
package com.cyrovia.md5.app.parse.down;

import app.activity.ActivityStack;
import app.StringDecoder;
import app.download.DownloadResult;
import app.download.DownloadTask2;
import app.util2.AppSignature;
import app.util2.ClipboardReader;
import app.util2.UiUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cyrovia.md5.app.ParseVideoActivity;
import com.cyrovia.md5.app.home.HomeActivity;
import com.cyrovia.md5.app.parse.shortvideo.ParseShortVideoActivity;
import com.szn.xmt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuickDownService extends Service {
    /**
     * Used by startForeground and by every later notify call, so count updates replace the
     * foreground notification rather than adding new ones.
     */
    public final int notificationId = 0x17b;
    public static final String logTag = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String channelId = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String channelName = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * At most five downloads run at once; any further submitted tasks wait in the pool's queue.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Holds every link queued from either source, and its size is the request total used in
     * downRs. Entries are never removed, so a repeated link is refused for the life of this
     * service instance.
     */
    public List<String> seenLinks = new ArrayList<String>();
    /**
     * Holds paths reported by DownloadResult events, not the original links; downRs uses only the
     * count.
     */
    public List<String> succeededLinks = new ArrayList<String>();
    public List<String> failedLinks = new ArrayList<String>();
    /**
     * Kept so that the same listener object can be removed from the clipboard manager in
     * onDestroy.
     */
    public ClipboardManager.OnPrimaryClipChangedListener clipListener;
    // Queues links sent by broadcast, skipping ones already seen.
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or empty extra makes the broadcast a no-op.
            String link = intent.getStringExtra(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (TextUtils.isEmpty(link))
                return;
            // A repeated link only raises a toast and is not queued a second time.
            if (seenLinks.contains(link)) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            seenLinks.add(link);
            executor.submit(new DownloadTask2(link));
        }
    };

    // Takes the first matching link from the clipboard and queues it for download.
    private void checkClipboard() {
        try {
            Log.d(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}));
            String content = ClipboardReader.getClipboardText();
            if (TextUtils.isEmpty(content))
                return;
            Pattern pattern = Pattern.compile(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Matcher matcher = pattern.matcher(content);
            if (!matcher.find())
                return;
            // Only the first match in the clipboard text is taken; later links in the same text
            // are ignored.
            String link = matcher.group();
            if (seenLinks.contains(link)) {
                UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
                return;
            }
            seenLinks.add(link);
            executor.submit(new DownloadTask2(link));
            Log.w(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}) + link);
        } catch (Exception e) {
            // Any failure while reading or matching is printed and swallowed, so the clipboard
            // callback never throws.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter(StringDecoder.decode(new byte[]{}, new byte[]{}));
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within this app.
        registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        // Registration lets downRs receive DownloadResult events, and onDestroy removes it.
        EventBus.getDefault().register(this);

        ClipboardManager cbm = (ClipboardManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        if (this.clipListener != null) {
            cbm.removePrimaryClipChangedListener(this.clipListener);
        }
        // The lambda runs on each primary clip change, and that is what drives checkClipboard.
        this.clipListener = () -> checkClipboard();
        cbm.addPrimaryClipChangedListener(this.clipListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSignature.trackOne(logTag, StringDecoder.decode(new byte[]{}, new byte[]{}));
        stopForeground(true);
        // Any open ParseVideoActivity screens are finished together with the service.
        ActivityStack.getInstance().finishActivitiesOfClass(ParseVideoActivity.class);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (clipListener != null) {
            getSystemService(ClipboardManager.class).removePrimaryClipChangedListener(clipListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logs the intent, flags and start id of each start request.
        AppSignature.trackOne(logTag, new StringBuilder(StringDecoder.decode(new byte[]{}, new byte[]{})).append(intent).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(flags).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(startId).append(StringDecoder.decode(new byte[]{}, new byte[]{})).toString());
        Notification notification = null;
        try {
            // Without an intent or a running home screen there is nothing to serve.
            if (intent == null || ActivityStack.getInstance().getActivityOfClass(HomeActivity.class) == null) {
                // stopSelf ends the service here, before startForeground is reached.
                stopSelf();
                return START_NOT_STICKY;
            }
            notification = buildNotification(StringDecoder.decode(new byte[]{}, new byte[]{}));
            startForeground(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This line is reached on success and also after a caught exception;
        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if it
        // is killed.
        return START_REDELIVER_INTENT;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downRs(DownloadResult downloadResult) {
        // Each result goes into exactly one of the two lists, recorded by its path.
        if (downloadResult.isSuccess()) {
            succeededLinks.add(downloadResult.getPath());
        } else {
            failedLinks.add(downloadResult.getPath());
        }
        // Pending is worked out as requests minus finished. With 5 seen links, 2 successes and 1
        // failure, the first formatted count is 5 - 2 - 1 = 2.
        int reqNum = seenLinks.size();
        int successNum = succeededLinks.size();
        int failedNum = failedLinks.size();
        String downloadResult2 = String.format(StringDecoder.decode(new byte[]{}, new byte[]{}), Integer.valueOf(reqNum - successNum - failedNum), Integer.valueOf(successNum), Integer.valueOf(failedNum));
        UiUtils.showShortToast(downloadResult2);
        // The same text is used for the toast and for the notification body.
        Notification notification = buildNotification(downloadResult2);
        ((NotificationManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}))).notify(notificationId, notification);
    }

    /**
     * Builds the service notification with downloadResult as its body. Tapping it opens
     * ParseShortVideoActivity in a new task with one extra set.
     */
    public final Notification buildNotification(String downloadResult) {
        Notification notification;
        Intent pendingIntent = new Intent(this, ParseShortVideoActivity.class);
        pendingIntent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String title = StringDecoder.decode(new byte[]{}, new byte[]{});
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later a notification needs a channel; calling create again with the
            // same id leaves a single channel.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // The channel itself makes no sound.
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this, channelId);
            // FLAG_UPDATE_CURRENT makes each rebuild update the extras of the existing pending
            // intent for request code 0.
            notification = builder.setContentIntent(PendingIntent.getActivity(this, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(title)
                    .setContentText(downloadResult)
                    .setSmallIcon(R.mipmap.icon)
                    .setStyle(new Notification.BigTextStyle().setBigContentTitle(title).bigText(downloadResult))
                    .setNumber(1)
                    .setAutoCancel(true)
                    .build();
        } else {
            // Older versions have no channels, so the builder takes only a context and the
            // timestamp is set explicitly.
            Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
            builder.setContentIntent(PendingIntent.getActivity(this, 0, pendingIntent, 0));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon));
            builder.setContentTitle(title);
            builder.setSmallIcon(R.mipmap.icon);
            builder.setContentText(downloadResult);
            builder.setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        // This is applied after either branch, so both paths request the default sound.
        notification.defaults = Notification.DEFAULT_SOUND;
        return notification;

    }

}
