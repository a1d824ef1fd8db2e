/*
 * Keeps the application context for the cast code and starts a Jetty server on a fixed port, with
 * M3u8ResourceServlet handling every path. init must run before getInstance or getFilesDir is
 * used. Later init calls replace the holder but reuse the server.
 */
package lib.cast.core;

import android.content.Context;
import android.util.Log;

import com.melvinor.lib_screen.service.upnp.M3u8ResourceServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.io.File;

/**
 * Holds the application context for the cast library (its servlets serve files from the app's files folder),
 * and starts, once per process, the local server on port 55612 that serves those files to the player
 * (XTActivity.showPlay plays a sniffed playlist from it).
 */
public class AppHolder {

    private static AppHolder instance;
    private static Server playlistServer;
    private final Context context;

    private AppHolder(Context context) {
        // The application context is kept when there is one, so a holder that lives for the whole
        // process does not keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void init(Context context) {
        instance = new AppHolder(context);
        // The field is static and checked under the class lock, so repeated init calls start at
        // most one server; a server whose start failed is still kept, so the start is not retried.
        if (playlistServer == null) {
            playlistServer = new Server(55612);
            ServletContextHandler handler = new ServletContextHandler();
            handler.addServlet(new ServletHolder(new M3u8ResourceServlet()), "/*");
            playlistServer.setHandler(handler);
            try {
                playlistServer.start();
            } catch (Exception e) {
                // A start failure, such as the port already being in use, is only logged, and init
                // returns normally.
                Log.e(AppHolder.class.getSimpleName(), "playlist server not started", e);
            }
        }
    }

    public static AppHolder getInstance() {
        return instance;
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }
}
