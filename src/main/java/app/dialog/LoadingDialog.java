package app.dialog;

import app.resources.LayoutIds;
import app.resources.StyleIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * 加载动画对话
 *
 */
public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener {
    
    public static volatile LoadingDialog instance;
    public WeakReference<Context> contextRef = new WeakReference<>(null);

    public LoadingDialog(Context context, int themeId) {
        super(context, themeId);
        contextRef = new WeakReference<Context>(context);
        setOnCancelListener(this);
    }

    public static synchronized void showLoading(Context context) {
        showLoadingWithMessage(context, "");
    }

    public static synchronized void showLoadingWithMessage(Context context, CharSequence message) {
        showLoadingDialog(context, message, true);
    }

    public static synchronized void showLoadingDialog(Context context, CharSequence message, boolean cancelable) {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }

        if (context == null || !(context instanceof AppCompatActivity)) {
            return;
        }

        instance = new LoadingDialog(context, StyleIds.loadingTheme);
        instance.setContentView(LayoutIds.loadingLayout);
        instance.setCancelable(cancelable);
        instance.setCanceledOnTouchOutside(false);

        if(instance != null && !instance.isShowing() && !((AppCompatActivity) context).isFinishing()) {
            instance.show();
        }
    }

    /**
     * 关闭Loading对话框
     */
    public static synchronized void dismissLoading() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        instance = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
