/*
 * Maps each request path to a file in the app's internal files directory using only the text after
 * the last "/", so "/hls/seg1.ts" becomes files/seg1.ts; null is returned when that file does not
 * exist or the lookup throws.
 */
package com.melvinor.lib_screen.service.upnp;

import lib.cast.core.AppHolder;

import android.util.Log;

import org.eclipse.jetty.util.resource.Resource;

import java.io.File;

import org.eclipse.jetty.servlet.DefaultServlet;

public class M3u8ResourceServlet extends DefaultServlet {
    @Override
    public Resource getResource(String pathInContext) {
        Log.i(M3u8ResourceServlet.class.getSimpleName(), "Path:" + pathInContext);
        Resource resource = null;
        try {
            AppHolder.getInstance().getFilesDir();
            File file = new File(AppHolder.getInstance().getFilesDir(),
                    pathInContext.substring(pathInContext.lastIndexOf("/") + 1));
            if (file.exists()) {
                resource = Resource.newResource(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resource;
    }
}
