package lib.cast.core;

import android.content.Context;

import java.io.File;

/**
 * Holds the application context for the cast library (its servlets serve files from the app's files folder).
 */
public class AppHolder {

    private static AppHolder instance;
    private final Context context;

    private AppHolder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void init(Context context) {
        instance = new AppHolder(context);
    }

    public static AppHolder getInstance() {
        return instance;
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }
}
