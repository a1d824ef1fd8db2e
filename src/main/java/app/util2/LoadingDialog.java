/*
 * Keeps at most one progress dialog in a static field: showing a new one dismisses the previous
 * one, and dismissDialog closes whichever is current.
 */
package app.util2;

import android.app.ProgressDialog;
import android.content.Context;

import app.StringDecoder;

public class LoadingDialog {

    public static ProgressDialog progressDialog = null;

    public static ProgressDialog showLoading(Context context) {
        return showLoadingWithMessage(context,
                StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public static ProgressDialog showLoadingWithMessage(Context context, String msg) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false); // 点击屏幕时是否取消
        progressDialog.setMessage(msg);
        progressDialog.show();

        return progressDialog;
    }

    public static void dismissDialog() {
        // The field is not cleared, so getProgressDialog still returns the dismissed dialog, and a
        // second dismissDialog call dismisses it again.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    public static ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
