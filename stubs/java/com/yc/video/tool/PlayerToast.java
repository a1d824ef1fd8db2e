// Stand-in for the YC player's toast helper (com.yc.video.tool, not served by Maven Central): shows
// a short message over the player.
package com.yc.video.tool;

import android.content.Context;
import android.widget.Toast;

import com.yc.video.player.VideoViewManager;

public final class PlayerToast {
    private PlayerToast() {
    }

    public static void showToast(String message) {
        Context context = VideoViewManager.getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
