/*
 * Returns the full physical display size in pixels, including areas under the system bars, by
 * calling getRealSize on the default display. The activity variant passes the activity through as
 * its Context.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import app.StringDecoder;

public class ScreenUtil {

    public static Point getRealScreenSize(Context context){
        //得到WindowManager
        WindowManager windowManager = (WindowManager) context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
        //得到屏幕信息
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    public static Point getActivityScreenSize(Activity activity){
       return getRealScreenSize(activity);
    }
}
