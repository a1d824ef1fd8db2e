package app.media.ffmpeg;

import app.StringDecoder;
import app.cache.store.JsonRecordStore;
import app.util2.LoadingDialog;
import app.util2.UiUtils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.ObservableEmitter;

import com.arthenica.mobileffmpeg.Config;
import com.cyrovia.md5.APP;
import com.cyrovia.md5.app.videoeditor.EditorResultActivity;

import java.text.DecimalFormat;

public class ProgressHandler {

    public static void observeProgress(ObservableEmitter<Bundle> emitter, Bundle bundle, long duration) {
        //当FFmpeg处理数据时，设置一个监控进度条
        Config.resetStatistics();
        Config.enableStatisticsCallback(
                statistics-> {
                    int currentTimeState = statistics.getTime();
                    if (currentTimeState < duration) {
                        DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode(new byte[]{}, new byte[]{}));
                        String progress = decimalFormat.format(currentTimeState * 100f / duration);
                        bundle.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), progress);
                        emitter.onNext(bundle);
                    }
                }
        );
    }

    public static void showResult(Bundle result) {
        if (null != result) {
            boolean isLogin = JsonRecordStore.isLoggedIn();
            int code = result.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}),-1);
            if (code!=-1&&isLogin){
                if (code == 0) {

                    Intent intent = new Intent(APP.context, EditorResultActivity.class);
                    intent.putExtras(result);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    APP.context.startActivity(intent);

                } else if (code == 255) {

                    UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));

                } else {

                    UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}) + code);

                }
            }else {
                //未登录或没有返回码
                ProgressDialog dialog = LoadingDialog.getProgressDialog();
                String errorMsg = result.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (null != dialog){
                    dialog.setMessage(StringDecoder.decode(new byte[]{}, new byte[]{}) + errorMsg +StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
            }
        } else {
            UiUtils.showShortToast(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }
}
