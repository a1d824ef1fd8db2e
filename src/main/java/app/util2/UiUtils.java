/*
 * Android UI helpers for hiding system bars by API level, starting activities with or without a
 * request code, and showing toasts. Every toast goes through one shared static field, so showing a
 * new message cancels the one currently displayed.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrovia.md5.APP;

public class UiUtils {
    /**
     * Holds the last toast shown from any caller, so the next call can cancel it.
     */
    public static Toast currentToast;

    public static void setImmersiveMode(Activity ac) {
        int sdk = Build.VERSION.SDK_INT;
        // On API 12 to 18 the value of View.GONE is passed as the decor view's system UI flags.
        // From API 19 on, immersive mode with hidden navigation is set through the window's layout
        // params.
        if (sdk > 11 && sdk < 19) ac.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        else if (sdk >= 19) {
            Window w = ac.getWindow();
            WindowManager.LayoutParams attributes = w.getAttributes();
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            w.setAttributes(attributes);
        }
    }

    public static void startIntent(Activity activity, View v, Intent intent) {
        // A request code of -1 is the marker for "no result wanted", so plain startActivity is
        // used.
        startActivityWithCode(activity, v, intent, -1);
    }

    /**
     * The View argument is not read here; only the request code chooses between startActivity and
     * startActivityForResult.
     */
    public static void startActivityWithCode(final Activity activity, View v, final Intent intent, final int requestCode) {
        if (requestCode == -1) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startActivityOf(Activity activity, View v, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        startIntent(activity, v, intent);
    }

    public static void showToast(final Context context, final String message) {
        showToastFor(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastFor(final Context context, final String message, final int duration) {
        // Cancelling the previous toast stops messages from queuing up behind it. Because the
        // field is static, this applies across all callers.
        if (currentToast != null) currentToast.cancel();
        currentToast = Toast.makeText(context, message, duration);
        currentToast.setText(message);
        currentToast.show();
    }

    public static void showShortToast(final String message) {
        // Uses APP.context instead of a caller's context, so this can be called without an
        // Activity at hand.
        showToastFor(APP.context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(final String message) {
        showToastFor(APP.context, message, Toast.LENGTH_LONG);
    }
}
