package app.util;

import app.StringDecoder;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

public class PackageUtils {

	/**
	 * 获取<meta-data>
	 */
	public static String getMetaData(Context ctx, String name) {

		try {
			PackageManager packageManager = ctx.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != applicationInfo.metaData) {
				for (String key : applicationInfo.metaData.keySet()) {
					if (key.equals(name)) {
						return applicationInfo.metaData.get(key).toString();
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/**
     * Get the package info of a package.
     *
     * @return null if the package is not installed
     */
	public static PackageInfo getPackageInfo2(Context ctx, String pkgName) {
		PackageManager pm = ctx.getPackageManager();
		try {
			return pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

    /**
     * Get version code of self package.
     *
     * @param ctx Context of the package
     * @return 0 if fail, other wise positive number is returned
     */
	public static int getVersionCode(Context ctx) {

		int code = 0;

		try {
			code = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return code;
	}

	/**
     * Get version code of an installed package.
     *
     * @return 0 if fail, other wise positive number is returned
     */
	public static int getVersionCodeOf(Context ctx, String packageName) {

		int code = 0;

		try {
			code = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return code;
	}

    /**
     * Get version name of self package.
     *
     * @return empty string if fail, other wise the version name string is returned
     */
    public static String getVersionName(Context ctx) {

        String versionName = "";

        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionName;
    }

    /**
     * Check if a package is installed.
     */
	public static boolean isPackageInstalled(Context ctx, String pkgName) {
		PackageManager pm = ctx.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

    /**
     * Check if a service is running.
     *
     * @param className The full name of the service class
     */
	public static boolean isServiceRunning(Context ctx, String className) {

        boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)ctx.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (className.equals(info.service.getClassName())) {
                isRunning = true;
            }
		}
		return isRunning;
	}

    /**
     * Start a service.
     *
     * @param cls Service class
     * @param extras The parameters to pass to service
     */
	public static void startService(Context ctx, Class<?> cls, Bundle extras) {

        Intent intent = null;

        try {
            intent = new Intent(ctx, cls);
            if (extras != null) {
                intent.putExtras(extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (intent != null) {
            ctx.startService(intent);
        }
    }

    /**
     * Stop service.
     *
     * @param cls Service class
     * @return True if service is stopped, or False if not
     */
	public static boolean stopService(Context ctx, Class<?> cls) {

		Intent intent = null;

		try {
			intent = new Intent(ctx, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (intent != null ? ctx.stopService(intent) : false);
	}
}
