/*
 * Foreground service that records a stream into a file under the app's media root. onStartCommand
 * reads the input address and the file name from the Intent extras, posts a notification whose tap
 * opens DeepParseActivity with that input, and calls startDown. startDown runs downloadFile on an
 * RxJava io thread; downloadFile builds a command with MediaCommandBuilder and hands it to
 * CommandRunner. The marker string it emits reaches onDownloadFinished on the main thread, which
 * has the media scanner index the file, shows a toast and stops the service. Destroying the
 * service cancels CommandRunner.
 */
package com.cyrovia.md5.app.live;

import app.ffmpeg.runner.CommandRunner;
import app.StringDecoder;
import app.media.ffmpeg.MediaCommandBuilder;
import app.media.ffmpeg.PathUtils;
import app.util2.UiUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.cyrovia.md5.app.parse.DeepParseActivity;
import com.szn.xmt.R;

import java.io.File;

public class LiveDownService extends Service {
    public static final String TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Receives the Rx subscription through setSubscription as soon as startDown subscribes.
     */
    public Disposable subscribe;
    public int progress = 0;
    public String input;
    public String fileName;
    public static final String NOTIFICATION_CHANNEL_NAME = StringDecoder.decode(new byte[]{}, new byte[]{});
    public static final String CHANNEL_ID = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Notification id 0x13D, which is 317; startForeground requires a non-zero id.
     */
    public final int NOTIFICATION_ID = 0x13D;
    /**
     * Assigned in downloadFile on the io thread and read by scanFile on the main thread only after
     * onNext has arrived.
     */
    public File mOutFile;

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommandRunner.cancel();
        stopForeground(true);
        stopSelf();
    }

    public LiveDownService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null Intent or missing extras throw here; the catch prints the error, and the
            // service never goes to the foreground or starts recording.
            Bundle bundl1e = intent.getExtras();
            // A missing input becomes an empty string, and a missing file name falls back to the
            // current time in milliseconds.
            input = bundl1e.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
            fileName = bundl1e.getString(StringDecoder.decode(new byte[]{}, new byte[]{}), "" + System.currentTimeMillis());
            startForeground(NOTIFICATION_ID, buildNotification(StringDecoder.decode(new byte[]{}, new byte[]{})));
            startDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_REDELIVER_INTENT asks the system to restart the service with this same Intent if
        // the process is killed.
        return Service.START_REDELIVER_INTENT;
    }

    public final void startDown() {
        // subscribeOn moves downloadFile off the main thread and observeOn returns its result
        // there, so the toast and stopSelf run on the UI thread; errors are only printed, and
        // onDownloadFinished is then skipped.
        Observable.create(this::downloadFile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::setSubscription)
                .subscribe(this::onDownloadFinished,
                        throwable -> throwable.printStackTrace());
    }

    // Runs the recording command for the stream into the output file, off the main thread
    private void downloadFile(ObservableEmitter<String> sub) throws Exception {
        String mediaRoot = PathUtils.getRootDir();
        mOutFile = new File(mediaRoot, fileName + StringDecoder.decode(new byte[]{}, new byte[]{}));
        // The marker is emitted only after CommandRunner.execute returns.
        CommandRunner.execute(MediaCommandBuilder.buildReplacedInputCommand(input, mOutFile.getPath()));
        sub.onNext(StringDecoder.decode(new byte[]{}, new byte[]{}));
        sub.onComplete();
    }

    private void setSubscription(Disposable sub) throws Exception {
        subscribe = sub;
    }

    private void onDownloadFinished(String data) throws Exception {
        // Only the exact marker emitted by downloadFile triggers the scan and the toast; stopSelf
        // runs for any value.
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(data)) {
            Context context = getApplicationContext();
            scanFile(context);
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        stopSelf();
    }

    private void scanFile(Context context) {
        // Passing null MIME types lets the scanner infer the type from the file, and the null
        // callback means no completion notice is received.
        MediaScannerConnection.scanFile(context, new String[]{mOutFile.getPath()}, null, null);
    }

    public final Notification buildNotification(String contentText) {
        final String NOTIFICATION_CHANNEL_NAME = LiveDownService.NOTIFICATION_CHANNEL_NAME;
        final Intent intent = new Intent(this, DeepParseActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), StringDecoder.decode(new byte[]{}, new byte[]{}));
        intent.putExtra(StringDecoder.decode(new byte[]{}, new byte[]{}), input);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification notification;
        // Android O and later need a notification channel, so one is created here with its sound
        // cleared; creating a channel whose id already exists is allowed. Older versions use the
        // plain builder with a large icon and a timestamp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
            notificationManager.createNotificationChannel(channel);
            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(NOTIFICATION_CHANNEL_NAME)
                    .setContentText(contentText)
                    .setSmallIcon(R.mipmap.icon)
                    .setStyle(new Notification.BigTextStyle().setBigContentTitle(NOTIFICATION_CHANNEL_NAME).bigText(contentText))
                    .setNumber(1)
                    .setAutoCancel(true).build();
        } else {
            Notification.Builder notification2 = new Notification.Builder(getApplicationContext());
            notification2.setContentIntent(PendingIntent.getActivity(this, 0,
                    intent, 0))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.icon))
                    .setContentTitle(NOTIFICATION_CHANNEL_NAME)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis());
            notification = notification2.build();
        }
        // Set after build, so it applies on both branches; on O and later the channel settings
        // decide the sound instead.
        notification.defaults = Notification.DEFAULT_SOUND;
        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
